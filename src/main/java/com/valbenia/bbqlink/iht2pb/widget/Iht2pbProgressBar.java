/*
 * Draws a countdown bar: a rounded outline track, an orange fill whose length shrinks with
 * remainTime/totalTime, and a bubble bitmap above it. The bubble carries the remaining time as
 * HH:MM:SS and slides along with the end of the fill. setTimer stores the total and remaining
 * milliseconds and starts a CountDownTimer that rewrites remainTime every second and redraws. When
 * the timer finishes it calls the ProgressListener and then zeroes the time, while stopTimer
 * cancels the countdown and leaves the last drawn state. onSizeChanged subtracts the bubble's
 * width from the track width so the bubble can overhang both ends.
 */
package com.valbenia.bbqlink.iht2pb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;

import java.text.MessageFormat;

public class Iht2pbProgressBar  extends View {
    /**
     * Height in pixels of the bar band under the bubble; it is also the rounded corner diameter
     * and the amount trimmed from the fill length.
     */
    private int height = dp2px(20);
    private int outLineHeight = dp2px(2);
    private int progressHeight = dp2px(10);
    private int bubbleOffsetY = dp2px(5);
    private int outLineColor = Color.LTGRAY;
    private int progressColor = 0xffff944D;
    private int timerTextColor = 0xff1a1a1a;
    private int timerTextSize =  sp2px(20);

    private Paint outLinePaint;
    private Paint progressPaint;
    private Paint bubblePaint;
    private Bitmap bubbleBitmap ;
    private Paint timerTextPaint;

    /**
     * totalTime and remainTime are in milliseconds, and every draw scales positions by
     * remainTime/totalTime, so setTimer should run before the view is drawn.
     */
    private long totalTime;
    private long remainTime;
    /**
     * Track width, which is the view width minus the bubble bitmap width, set in onSizeChanged.
     */
    private int width;
    private CountDownTimer countDownTimer;
    /**
     * Tick interval in milliseconds for the CountDownTimer.
     */
    private long speed = 1000;
    private ProgressListener progressListener;
    public interface ProgressListener {
        /**
         * 进度条完成时回调
         */
        void progressComplete();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public Iht2pbProgressBar(Context context) {
        this(context,null);
    }

    public Iht2pbProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Iht2pbProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_progress_bubble);
        init();
    }

    private void init() {
        //初始化画笔
        outLinePaint = new Paint();
        outLinePaint.setAntiAlias(true);
        outLinePaint.setColor(outLineColor);
        outLinePaint.setStrokeWidth(outLineHeight);
        outLinePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressHeight);
        progressPaint.setStyle(Paint.Style.STROKE);

        timerTextPaint = new Paint();
        timerTextPaint.setAntiAlias(true);
        timerTextPaint.setColor(timerTextColor);
        timerTextPaint.setTextSize(timerTextSize);
        timerTextPaint.setStyle(Paint.Style.FILL);


        bubblePaint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Subtracting the bubble width leaves half a bubble of room at each side for it to hang
        // over the track ends.
        width = w - bubbleBitmap.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is the bubble bitmap stacked on the 20 dp bar band.
        setMeasuredDimension(widthMeasureSpec, bubbleBitmap.getHeight() + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bubble and its text are drawn first, then the outline and the fill on top of them.
        drawBubble(canvas);
        drawOutLine(canvas);
        drawProgress(canvas);
    }

    private void drawBubble(Canvas canvas){
        canvas.save();
        canvas.translate(bubbleBitmap.getWidth() / 2 + dp2px(10), 0);
        // The bubble's center follows the fill end: with a 900 px track, a 60 px band and half the
        // time left, it sits 420 px from the shifted origin.
        canvas.drawBitmap(bubbleBitmap,(width - height)* ((float)remainTime/totalTime)- bubbleBitmap.getWidth() / 2,0,bubblePaint);
        //格式化时间
        long secs = Math.max(0, (long) Math.ceil(remainTime/1000.0) - 1);
        // Hours are not wrapped, so 90,000 s left shows an hour field of 25.
        int hour = (int) (secs/3600);
        int min = (int) (secs/60%60);
        int sec = (int) (secs%60);
        String text = MessageFormat.format("{0}:{1}:{2}",StringUtils.intToLen(hour,2),StringUtils.intToLen(min,2),StringUtils.intToLen(sec,2));
        // Moves the text a further 22 dp right of the bubble's left edge; its baseline sits at
        // half the bubble's height.
        canvas.translate(dp2px(22), 0);
        canvas.drawText(text,(width - height)* ((float)remainTime/totalTime)- bubbleBitmap.getWidth() / 2,bubbleBitmap.getHeight() / 2,timerTextPaint);
        canvas.restore();
    }

    private void drawOutLine(Canvas canvas){
        canvas.save();
        //translate: 画布向右下角平移
        canvas.translate(bubbleBitmap.getWidth() / 2, bubbleBitmap.getHeight() - bubbleOffsetY);

        //偏移量是outLineHeight/2,这样画线的时候,线是外切圆弧的
        RectF rectF = new RectF(outLineHeight / 2, outLineHeight / 2,
                width - outLineHeight / 2,height);
        // A corner radius of half the band height makes the ends fully round, and the rectangle is
        // inset by half the stroke so the stroke is not clipped at the top and left.
        canvas.drawRoundRect(rectF, height / 2,height / 2,outLinePaint);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas){
        // Nothing is drawn once remainTime reaches 0, which leaves only the empty outline.
        if(remainTime > 0){
            canvas.save();
            //translate: 画布向右下角平移
            canvas.translate(bubbleBitmap.getWidth() / 2 + height / 2, bubbleBitmap.getHeight() + outLineHeight / 4 - bubbleOffsetY);
            canvas.drawLine(0, height / 2 , (width - height)* ((float)remainTime/totalTime), height / 2,progressPaint);
            canvas.restore();
        }
    }

    private void startTimer(long endTime){
        // Redraws right away so the new remainTime shows even when no countdown starts.
        invalidate();
        //判断当前是否有时钟
        if(countDownTimer != null){
            // Cancelling the old timer first means only one timer writes remainTime, and the new
            // one counts down from endTime in steps of speed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //当前时钟剩余时间大于0,才开始倒计时
        if(remainTime > 0){
            //重新开启时钟
            countDownTimer = new CountDownTimer(endTime,speed) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished counts down from endTime, so the fill and the bubble
                    // move left a little on each tick.
                    remainTime = millisUntilFinished;
                    postInvalidate();
                }

                @Override
                public void onFinish() {
                    // The listener is optional. The time is then forced to 0 so the final frame
                    // shows an empty bar and 00:00:00.
                    if (progressListener != null) {
                        progressListener.progressComplete();
                    }
                    remainTime = 0;
                    postInvalidate();
                }
            }.start();
        }
    }

    /**
     * 停止时钟
     */
    public void stopTimer(){
        // remainTime is not reset, so the bar freezes at its last position.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 开启进度条(倒计时动画)
     */
    public void setTimer(long totalTime,long totalRemainTime){
        // Example: a total of 3,600,000 ms with 1,800,000 ms remaining draws a half-full bar and
        // counts down from 00:29:59.
        this.totalTime = totalTime;
        this.remainTime = totalRemainTime;
        startTimer(totalRemainTime);
    }

    private int dp2px(float dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    private int sp2px(float sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getResources().getDisplayMetrics());
    }
}
