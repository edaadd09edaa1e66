/*
 * Draws a ring-shaped progress gauge. setProgress stores a percent and asks for a redraw; onDraw
 * fits a square ring into the view, sweeps an arc from the top in proportion to that percent and
 * prints the whole-number percent in the middle.
 */
package com.valbenia.bbqlink.base.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The round progress of Wi-Fi pairing: a grey ring, an arc over it for the percent done and the
 * whole percent in the middle.
 */
public class ApConfigRoundProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Starts at 0, so a new view shows no arc and "0%".
     */
    private float progress;

    public ApConfigRoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF7A1A"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    /**
     * @param percent progress in percent; 100 fills the ring
     */
    public void setProgress(float percent) {
        this.progress = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half a stroke on each
        // side to keep the ring inside the view; a 6 dp stroke at density 2 is 12 px, an inset of
        // 6 px.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, ringPaint);
        // -90 degrees is twelve o'clock and the sweep runs clockwise, so 25 percent gives a
        // 90-degree arc.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, arcPaint);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the text's middle sits on the view's centre line.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates, so 99.9 shows as "99%".
        canvas.drawText((int) progress + "%", getWidth() / 2f, y, textPaint);
    }
}
