// Stand-in for com.poovam.pinedittextfield's LinePinField (not served by a registry): the PinField the
// layouts use, drawn as one line per digit under the text.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Draws, after the text, one underline per digit box in the current text colour, two density units
 * thick, across the middle seventy percent of each box.
 */
public class LinePinField extends PinField {
    private final Paint linePaint = new Paint();

    public LinePinField(Context context) {
        super(context);
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(getCurrentTextColor());
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float box = width / NUMBER_OF_FIELDS;
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            float x = getPaddingLeft() + i * box;
            canvas.drawLine(x + box * 0.15f, y, x + box * 0.85f, y, linePaint);
        }
    }
}
