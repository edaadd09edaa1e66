package com.valbenia.bbqlink.iht2pb.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The settings screen's ViewPager; its pages change by swiping or through setCurrentItem (the tab
 * titles of the settings screen).
 */
public class ControlScrollViewPager extends ViewPager {

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
