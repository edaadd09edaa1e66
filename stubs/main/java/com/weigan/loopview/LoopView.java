// Stand-in for com.weigan.loopview's LoopView (not served by a registry): a wheel of text items that
// wraps around. It shows the selected item in the middle with two neighbours above and below; dragging
// up or down moves the selection one item per row height, and a tap above or below the middle row steps
// one item that way.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection lives only in selectedItem, which changes only through step and setItems, and no
 * listener is told of either, so callers must read getSelectedItem themselves. The double modulo
 * in step and onDraw keeps indices in range for negative moves: with 5 items at index 0, stepping
 * -1 gives ((0-1)%5+5)%5 = 4. Drag distance left over after each whole row carries into the next
 * move event.
 */
public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedItem;
    private float downY;
    private float lastY;
    private float dragged;
    private boolean moved;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        if (selectedItem >= items.size()) {
            selectedItem = 0;
        }
        requestLayout();
        invalidate();
    }

    /** The index of the item in the middle row. */
    public int getSelectedItem() {
        return selectedItem;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    private void step(int rows) {
        if (items.isEmpty()) {
            return;
        }
        selectedItem = ((selectedItem + rows) % items.size() + items.size()) % items.size();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, paint.measureText(item));
        }
        int width = resolveSize((int) (widest + paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int row = -VISIBLE_ROWS / 2; row <= VISIBLE_ROWS / 2; row++) {
            int index = ((selectedItem + row) % items.size() + items.size()) % items.size();
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + row * rowHeight() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(index), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragged = 0;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                while (Math.abs(dragged) >= rowHeight()) {
                    int rows = dragged > 0 ? 1 : -1;
                    step(rows);
                    dragged -= rows * rowHeight();
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && Math.abs(event.getY() - downY) < rowHeight() / 2) {
                    float offset = event.getY() - getHeight() / 2f;
                    if (Math.abs(offset) > rowHeight() / 2) {
                        step(offset > 0 ? 1 : -1);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
