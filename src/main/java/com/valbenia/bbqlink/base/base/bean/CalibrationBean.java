/*
 * Groups the views of one probe's calibration row, a container, two text views and two image
 * views, so that a screen can keep a single object per probe instead of five separate references.
 */
package com.valbenia.bbqlink.base.base.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one probe's temperature-calibration row on a settings screen.
 */
public class CalibrationBean {

    private RelativeLayout layout;
    private TextView unitText;
    private TextView compenText;
    private ImageView subImage;
    private ImageView addImage;

    /**
     * Stores the given views as they are, with no setters, so each object stays tied to the views
     * it was built with.
     */
    public CalibrationBean(RelativeLayout layout, TextView unitText, TextView compenText, ImageView subImage, ImageView addImage) {
        this.layout = layout;
        this.unitText = unitText;
        this.compenText = compenText;
        this.subImage = subImage;
        this.addImage = addImage;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public TextView getUnitText() {
        return unitText;
    }

    public TextView getCompenText() {
        return compenText;
    }

    public ImageView getSubImage() {
        return subImage;
    }

    public ImageView getAddImage() {
        return addImage;
    }
}
