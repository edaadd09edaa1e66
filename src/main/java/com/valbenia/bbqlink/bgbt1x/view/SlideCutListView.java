/*
 * Touch handling is split between onInterceptTouchEvent and onTouchEvent. onInterceptTouchEvent
 * records the press and claims a sideways drag from the child views. onTouchEvent moves the
 * pressed row with the finger and decides what happens on release. startTouch captures the start
 * point, the row and a fresh VelocityTracker; isSideways decides when a drag counts as a swipe;
 * endTouch frees the tracker. Without a RemoveListener no gesture ever becomes a swipe, because
 * isSideways then returns false.
 */
package com.valbenia.bbqlink.bgbt1x.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways to remove them. A row that is dragged past half its
 * width, or flung, slides out and RemoveListener.removeItem gets the direction and the row's
 * position; a shorter drag springs back. The listener removes the entry from the adapter's data,
 * and the list then refreshes itself from the adapter.
 */
public class SlideCutListView extends ListView {

    /**
     * Fling speed, in dp per second, that removes a row whatever the distance.
     */
    private static final int SNAP_VELOCITY = 600;

    private RemoveListener removeListener;
    private VelocityTracker velocityTracker;
    /**
     * Child view under the press; null when the press lands outside any row, which turns swiping
     * off for that gesture.
     */
    private View itemView;
    /**
     * Adapter position of the pressed row, captured on press and handed to the listener once the
     * slide-out animation ends.
     */
    private int slidePosition = INVALID_POSITION;
    private float downX;
    private float downY;
    /**
     * True once the current gesture has been taken as a swipe; from then on moves drag the row
     * instead of scrolling the list.
     */
    private boolean isSlide;
    /**
     * Minimum horizontal travel, in pixels, before a move can count as a swipe.
     */
    private int touchSlop;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A sideways drag that starts on a child is taken from the children (e.g. clickable rows).
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The press is recorded here as well as in onTouchEvent, because when a child consumes
            // ACTION_DOWN the list's onTouchEvent never sees it.
            startTouch(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSideways(ev)) {
            // Returning true sends ACTION_CANCEL to the child and routes the rest of the gesture
            // to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                // The switch to swiping happens once per gesture; later moves skip the cancel.
                if (!isSlide && isSideways(ev)) {
                    isSlide = true;
                    // The list stops its own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isSlide) {
                    // The row follows the finger from its press point, e.g. a finger now 120 px
                    // right of downX shifts the row 120 px; returning true keeps the list from
                    // scrolling.
                    itemView.setTranslationX(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSlide) {
                    float deltaX = ev.getX() - downX;
                    float velocityX = 0;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second, the same unit as snap below.
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityX = velocityTracker.getXVelocity();
                    }
                    // SNAP_VELOCITY converted to pixels per second: at density 3, 600 dp/s becomes
                    // 1800 px/s.
                    float snap = SNAP_VELOCITY * getResources().getDisplayMetrics().density;
                    // Only a release can remove a row; a cancel always springs back. On a 1000 px
                    // row a 600 px drag removes it, while a 200 px drag removes it only if the
                    // fling beats snap and points the same way as the drag, so a flick back toward
                    // the start springs back.
                    boolean remove = ev.getAction() == MotionEvent.ACTION_UP
                            && (Math.abs(deltaX) > itemView.getWidth() / 2f
                            || (Math.abs(velocityX) > snap && Math.signum(velocityX) == Math.signum(deltaX)));
                    if (remove) {
                        slideOut(deltaX > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT);
                    } else {
                        itemView.animate().translationX(0).start();
                    }
                    // slideOut has already copied the view and position it needs, so the gesture
                    // state can be reset here.
                    endTouch();
                    return true;
                }
                // A gesture that never became a swipe still frees its tracker before the list
                // handles the release normally.
                endTouch();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One tracker serves a gesture; a leftover one is cleared of earlier samples. pointToPosition
     * returns an adapter position, so subtracting the first visible position gives the child
     * index, e.g. position 12 with 10 first visible is child 2.
     */
    private void startTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
        downX = ev.getX();
        downY = ev.getY();
        isSlide = false;
        slidePosition = pointToPosition((int) downX, (int) downY);
        itemView = slidePosition == INVALID_POSITION ? null : getChildAt(slidePosition - getFirstVisiblePosition());
    }

    /**
     * A move counts as a swipe only past the touch slop and when more horizontal than vertical:
     * with slop 8, dx 20 and dy 5 qualifies, while dx 20 and dy 30 leaves the list to scroll.
     */
    private boolean isSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return itemView != null && removeListener != null && dx > touchSlop && dx > dy;
    }

    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        isSlide = false;
    }

    /**
     * Animates the row a full width off the side it was dragged toward, then reports the position
     * captured on press.
     */
    private void slideOut(final RemoveDirection direction) {
        final View view = itemView;
        final int position = slidePosition;
        float end = direction == RemoveDirection.RIGHT ? view.getWidth() : -view.getWidth();
        view.animate().translationX(end).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Rows are recycled, so the view is put back before the data changes.
                view.setTranslationX(0);
                removeListener.removeItem(direction, position);
                ListAdapter adapter = getAdapter();
                // Only a BaseAdapter gets a refresh call from this view; other adapter types get
                // none here.
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }).start();
    }

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        /**
         * Called from the animation's end action on the UI thread; position is the adapter
         * position of the swiped row.
         */
        void removeItem(RemoveDirection direction, int position);
    }
}
