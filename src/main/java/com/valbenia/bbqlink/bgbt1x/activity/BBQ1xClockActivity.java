package com.valbenia.bbqlink.bgbt1x.activity;

import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwClockActivity;

/**
 * Countdown timer with a note for one probe: the BBQ-4BW clock screen as it is. It stores the
 * timer under address + number + "clock_time" (end time, epoch ms), "clock_interval_time"
 * (length, ms) and "clock_content", which Bbq1xProbeAdapter shows, and returns RESULT_OK with
 * remove, number, time and content, from which BBQ1xActivity schedules or cancels the alarm.
 */
public class BBQ1xClockActivity extends BBQ4tBwClockActivity {
}
