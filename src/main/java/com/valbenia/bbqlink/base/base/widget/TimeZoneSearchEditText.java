package com.valbenia.bbqlink.base.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search field of the time-zone list. Its look (hint, single line) comes from the layout; the
 * screen filters the list through the inherited text watcher.
 */
public class TimeZoneSearchEditText extends EditText {

    public TimeZoneSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
