// Stand-in for the pin entry field of com.poovam.pinedittextfield (not served by a registry): an EditText
// for a fixed number of digits (6, no layout attribute) that tells its listener once every box is filled.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinField extends EditText {
    protected static final int NUMBER_OF_FIELDS = 6;
    private OnTextCompleteListener onTextCompleteListener;

    public interface OnTextCompleteListener {
        /** Called with the whole entry once all fields are filled. */
        boolean onTextComplete(String enteredText);
    }

    public PinField(Context context) {
        super(context);
        init();
    }

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER_OF_FIELDS)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.onTextCompleteListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onTextCompleteListener != null && text.length() == NUMBER_OF_FIELDS && lengthAfter > 0) {
            onTextCompleteListener.onTextComplete(text.toString());
        }
    }
}
