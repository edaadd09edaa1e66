package com.valbenia.bbqlink.bgbt1x.bean;

/**
 * @类描述：日历中的一天
 * num is the day of month; current marks a day of the shown month; check marks the picked day;
 * enable marks a day that has history (set only by the bgbt1x dialog).
 */
public class BbqDateTimeBean {
    private int num;
    private boolean check;
    private boolean current;
    private boolean enable;

    public BbqDateTimeBean() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
