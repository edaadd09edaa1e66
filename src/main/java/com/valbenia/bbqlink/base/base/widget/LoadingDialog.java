package com.valbenia.bbqlink.base.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valbenia.bbqlink.R;

/**
 * A small dialog with a spinner and a line of text, shown while a cloud or device request runs.
 */
public class LoadingDialog extends Dialog {

    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.NormalDialog);
        setContentView(R.layout.dialog_loading);
        loadingText = findViewById(R.id.tv_loading_text);
    }

    /**
     * Replaces the text under the spinner, e.g. a download progress.
     */
    public void setDialogText(String text) {
        loadingText.setText(text);
    }
}
