/*
 * Animates a fling of a WheelView. The task runs repeatedly on a timer. Each run moves the wheel's
 * total scroll offset by a step taken from the current velocity, cuts that velocity by 20 toward
 * zero, and asks the view's handler to redraw. When the wheel does not loop, the offset is kept
 * between the first and last item.
 */
package com.valbenia.bbqlink.base.base.widget.wheelview.timer;

import com.valbenia.bbqlink.base.base.widget.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    private final WheelView mWheelView;
    private final float mFirstVelocityY;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that run has not yet taken up the starting velocity.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // Clamps the start to ±2000; for example, -3500 becomes -2000, and smaller values are
            // used as given.
            if (Math.abs(mFirstVelocityY) > 2000F)
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            else
                mCurrentVelocityY = mFirstVelocityY;
        }
        // Once the speed drops to 20 or less, the fling ends. The future is cancelled and
        // MSG_SETTLE is sent instead of the per-step MSG_INVALIDATE.
        if (Math.abs(mCurrentVelocityY) >= 0.0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_SETTLE);
            return;
        }
        // The step is velocity/100 truncated toward zero: 2000 gives 20 and 150 gives 1.
        // Subtracting it means a positive velocity lowers the offset.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);  //这句话就是惯性的关键
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, that edge is reset to the offset held before this
            // step (the new offset plus dy).
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top)
                top = mWheelView.getTotalScrollY() + dy;
            else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom)
                bottom = mWheelView.getTotalScrollY() + dy;

            // Hitting an edge clamps the offset and sets velocity to ±40. After the decay of 20
            // below it is ±20, so the next run ends the fling.
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0.0F)
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        else
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }

}
