package com.valbenia.bbqlink.ibt4r.bean;

/**
 * @类描述：每个探针的信息 (IBT-4RT / IBT-24S): the BBQ-4BW probe, plus the IBT-24S device-side timer.
 * Passed to the preset screen as a Serializable extra.
 */
public class ProbeBean extends com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean {
    // IBT-24S device-side timer; start and end are epoch seconds.
    private boolean timerSwitch; //定时器开关
    private boolean timerAlarm; //定时器到时报警
    private long timerStart;
    private long timerEnd;

    public ProbeBean(int probeNum) {
        super(probeNum);
    }

    public boolean isTimerSwitch() {
        return timerSwitch;
    }

    public void setTimerSwitch(boolean timerSwitch) {
        this.timerSwitch = timerSwitch;
    }

    public boolean isTimerAlarm() {
        return timerAlarm;
    }

    public void setTimerAlarm(boolean timerAlarm) {
        this.timerAlarm = timerAlarm;
    }

    public long getTimerStart() {
        return timerStart;
    }

    public void setTimerStart(long timerStart) {
        this.timerStart = timerStart;
    }

    public long getTimerEnd() {
        return timerEnd;
    }

    public void setTimerEnd(long timerEnd) {
        this.timerEnd = timerEnd;
    }
}
