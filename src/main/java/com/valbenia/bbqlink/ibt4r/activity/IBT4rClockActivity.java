package com.valbenia.bbqlink.ibt4r.activity;

import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwClockActivity;

/**
 * Per-probe countdown with a note. The IBT screens use the BBQ-4BW clock screen as it is: it takes
 * "address" and "number", stores address + number + "clock_time" / "clock_interval_time" /
 * "clock_content", and returns RESULT_OK with "number", "remove" and, when set, "time" (epoch ms)
 * and "content", which IBT4rPresenter.onActivityResult reads.
 */
public class IBT4rClockActivity extends BBQ4tBwClockActivity {
}
