package com.valbenia.bbqlink.base.base.widget.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valbenia.bbqlink.base.base.widget.wheelview.adapter.WheelAdapter;
import com.valbenia.bbqlink.base.base.widget.wheelview.timer.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical picker wheel. Five rows are visible; the middle one is the current item and carries
 * the label (e.g. "H") beside it. Dragging moves the wheel, a fling goes on through
 * InertiaTimerTask, and when it stops the wheel settles on the nearest item.
 * <p>
 * totalScrollY is the offset in pixels from the initial item: the current item is
 * initPosition + round(totalScrollY / itemHeight), wrapped round when the wheel is cyclic.
 * InertiaTimerTask runs on a timer thread and talks to the wheel through getHandler(), which is
 * the wheel's own main-thread handler: 1000 redraws a fling step, 2000 settles.
 */
public class WheelView extends View {

    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_SETTLE = 2000;

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Period of the fling steps in milliseconds.
     */
    private static final long FLING_PERIOD = 5;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };

    /**
     * One daemon thread runs the fling steps of every wheel.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WheelView");
        thread.setDaemon(true);
        return thread;
    });
    private volatile ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private String label;
    private boolean isLoop;
    private int initPosition;
    private volatile int totalScrollY;
    private final float itemHeight;
    private float previousY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#222222"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize * 0.7f);
        labelPaint.setColor(Color.parseColor("#222222"));
        dividerPaint.setColor(Color.parseColor("#DDDDDD"));
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // Row height: the text height with 80% line spacing.
        itemHeight = (metrics.descent - metrics.ascent) * 1.8f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollBy(velocityY);
                return true;
            }
        });
    }

    /**
     * The wheel's own handler (see the class comment), also while it is not attached.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    /**
     * @param adapter       the items
     * @param label         drawn beside the current item
     * @param initPosition  the item shown first
     */
    public void setAdapter(WheelAdapter adapter, String label, int initPosition) {
        this.adapter = adapter;
        this.label = label;
        this.initPosition = initPosition;
        this.totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Index of the item in the middle row.
     */
    public int getCurrentItem() {
        return indexAt(Math.round(totalScrollY / itemHeight));
    }

    public void cancelFuture() {
        ScheduledFuture<?> running = future;
        if (running != null) {
            running.cancel(true);
            future = null;
        }
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    /**
     * The item index {@code rows} rows below the initial item: wrapped round on a cyclic wheel,
     * held at the ends otherwise.
     */
    private int indexAt(int rows) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = initPosition + rows;
        if (isLoop) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        future = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), FLING_PERIOD, FLING_PERIOD, TimeUnit.MILLISECONDS);
    }

    /**
     * Moves to the nearest whole item, so the middle row is centred again.
     */
    private void settle() {
        cancelFuture();
        int rows = Math.round(totalScrollY / itemHeight);
        if (!isLoop) {
            rows = Math.max(-initPosition, Math.min(getItemsCount() - 1 - initPosition, rows));
        }
        totalScrollY = (int) (rows * itemHeight);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int baseRows = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - baseRows * itemHeight;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int rows = baseRows + i;
            int index = initPosition + rows;
            if (!isLoop && (index < 0 || index >= getItemsCount())) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(indexAt(rows)));
            float rowCenter = centerY + i * itemHeight - offset;
            boolean center = Math.abs(rowCenter - centerY) < itemHeight / 2;
            Paint paint = center ? centerPaint : outerPaint;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
        }
        if (label != null) {
            float textWidth = centerPaint.measureText(String.valueOf(adapter.getItem(getCurrentItem())));
            float baseline = centerY - (centerPaint.descent() + centerPaint.ascent()) / 2;
            canvas.drawText(label, centerX + textWidth / 2 + labelPaint.getTextSize() / 2, baseline, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                previousY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                totalScrollY += dy;
                if (!isLoop) {
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Up or cancel without a fling: settle at once.
                if (!fling) {
                    settle();
                }
                break;
        }
        return true;
    }
}
