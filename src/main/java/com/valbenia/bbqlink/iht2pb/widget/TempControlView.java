/*
 * Draws a rotary temperature knob made of a scaled shadow, a knob bitmap (the enabled or disabled
 * variant) rotated by rotateAngle, and above them a background bitmap carrying the current
 * temperature and unit. Dragging around the view center turns the change in touch angle into
 * rotation, and every 6 degrees of accumulated rotation changes the temperature by one, clamped to
 * [minTemp, maxTemp]. A tap that starts and ends on the temperature background reports onClick;
 * other gestures report onDown and onUp through OnTempTouchListener when the view is enabled.
 * initTempView and setTemp set the range and value and rebuild the rotation from them, and a
 * listener must be registered before touch input arrives because the touch handler calls it
 * directly.
 */
package com.valbenia.bbqlink.iht2pb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.Utils;

public class TempControlView extends View {

    private Paint buttonPaint;
    private Paint tempPaint;
    private Paint unitPaint;
    private int height;
    private int width;
    private int buttonImageWidth;
    /**
     * The shown value; IncreaseAngle keeps it within [minTemp, maxTemp], and setTemp raises it to
     * at least minTemp.
     */
    private int temperature = 32;
    //最低温
    private int minTemp = 32;
    //最高温
    private int maxTemp = 590;
    /**
     * Degrees of knob rotation per degree of temperature.
     */
    private int angleRate = 6;
    /**
     * Total knob rotation in degrees counted from minTemp. It is not reduced modulo 360, so 1080
     * means 180 degrees above minTemp.
     */
    private float rotateAngle;
    /**
     * Divisor applied to each rotation step before the rate; at 1.0 it leaves steps unchanged.
     */
    private float angleOne = 1.0f;
    //按下时候的角度位置
    private float currentAngle;

    private Bitmap buttonImage = Utils.decodeBitmapResource(getResources(),R.mipmap.icon_bbq_max_value_enable);
    private Bitmap disableImage = Utils.decodeBitmapResource(getResources(),R.mipmap.icon_bbq_max_value_disable);
    private Bitmap buttonImageShadow = Utils.decodeBitmapResource(getResources(),R.mipmap.icon_bbq_temp_shadow);
    private Bitmap tempBgImage = Utils.decodeBitmapResource(getResources(),R.mipmap.icon_bbq_preset_temp_bg);

    /**
     * zoom is computed in drawButton and reused by drawTemp to place the background relative to
     * the scaled shadow.
     */
    private float downX,downY,zoom;
    private OnTempTouchListener onTempTouchListener;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private String unit;
    private boolean isEnable;
    /**
     * Screen width in pixels, read once in the constructor; it drives both the measured size and
     * the zoom, whatever the parent layout offers.
     */
    private int displayWidth;

    public interface OnTempTouchListener{
         void onClick(int temp);
         void onDown();
         void onUp(int temp);
    }

    public TempControlView(Context context) {
        this(context,null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取当前屏幕的宽度
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // 获得屏幕的宽
        displayWidth = metrics.widthPixels;
        init();
    }

    private void init() {
        Paint charPaint = new Paint();
        charPaint.setAntiAlias(true);
        charPaint.setTextSize(sp2px(15));
        charPaint.setColor(Color.parseColor("#3B434E"));
        charPaint.setStyle(Paint.Style.STROKE);

        Paint charPaint2 = new Paint();
        charPaint2.setAntiAlias(true);
        charPaint2.setTextSize(sp2px(25));
        charPaint2.setColor(Color.parseColor("#E4A07E"));
        charPaint2.setStyle(Paint.Style.STROKE);

        //抗锯齿
        buttonPaint = new Paint();
        charPaint2.setAntiAlias(true);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        //修改后的温度值
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp2px(30));
        tempPaint.setColor(Color.parseColor("#ff944D"));
        tempPaint.setStyle(Paint.Style.FILL);

        //单位画笔
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp2px(14));
        unitPaint.setColor(Color.parseColor("#ff944D"));
        unitPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A fixed size that ignores the measure specs: on a 1080 px screen at density 3 the width
        // is 540 - 187 = 353 px, and the height is 540 px plus the background bitmap's height.
        setMeasuredDimension(displayWidth/2-dp2px(62.5f),displayWidth/2+tempBgImage.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are kept for the hit tests and the angle math in the touch handling.
        this.height = h ;
        this.width = w ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters because drawButton sets zoom before drawTemp reads it.
        drawButton(canvas);
        drawTemp(canvas);
    }

    private void drawButton(Canvas canvas){
        float width1 = buttonImageShadow.getWidth();
        float height1 = buttonImageShadow.getHeight();

        //画按钮阴影
        //画阴影的时候保持阴影的中心在控件的中心
        zoom = (displayWidth - dp2px(125))/2f /width1;
        // zoom scales the shadow to (displayWidth - 125 dp)/2 wide, which matches the measured
        // width: that is 352.5 px on a 1080 px screen at density 3, so a 300 px shadow gets a zoom
        // of 1.175.
        width1 *= zoom;
        height1 *= zoom;
        Matrix matrix = new Matrix();
        // The scale is applied about the translated top-left corner, so the scaled shadow ends up
        // centered horizontally and centered vertically 30 dp below the view center.
        matrix.setTranslate((width - width1) / 2,
                (height - height1) / 2 + dp2px(30));
        matrix.postScale(zoom,zoom,(width - width1) / 2,
                (height - height1) / 2 + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, matrix, buttonPaint);

        //画按钮
        if(isEnable){
            float width2 = buttonImage.getWidth();
            float height2 = buttonImage.getHeight();

            //中心点不发生改变,应用旋转
            matrix = new Matrix();
            matrix.setTranslate((width - width2) / 2,
                    (height - height2) / 2 + dp2px(30));

            // The knob is centered unscaled, rotated about the pivot 30 dp below the center, then
            // scaled about the same pivot, so it stays concentric with the shadow at any angle.
            matrix.postRotate(rotateAngle, width >> 1, (height >> 1) + dp2px(30));
            matrix.postScale(zoom,zoom,width >> 1,(height >> 1) + dp2px(30));

            // The draw filter turns on anti-aliasing and bitmap filtering for the rotated bitmap's
            // edges.
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, matrix, buttonPaint);

        }else {
            // The disabled state draws the alternate bitmap with the same rotation and scale, so
            // the knob keeps its position and angle.
            float width2 = disableImage.getWidth();
            float height2 = disableImage.getHeight();
            matrix = new Matrix();
            matrix.setTranslate((width - width2) / 2,
                    (height - height2) / 2 + dp2px(30));
            //中心点不发生改变,应用旋转
            matrix.postRotate(rotateAngle, width >> 1, (height >> 1) + dp2px(30));
            matrix.postScale(zoom,zoom,width >> 1,(height >> 1) + dp2px(30));

            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, matrix, buttonPaint);
        }
    }

    private void drawTemp(Canvas canvas) {
        // With the origin at the view center, the background is centered horizontally and
        // vertically centered on a line half the scaled shadow height above the center.
        canvas.save();
        //控件的中心店设置为画布起始位置
        canvas.translate(getWidth() >> 1, getHeight() >> 1);
        //绘制背景
        canvas.drawBitmap(tempBgImage,-tempBgImage.getWidth() >> 1,-buttonImageShadow.getHeight() * zoom / 2 - (tempBgImage.getHeight() >> 1),buttonPaint);
        //获取温度的宽度,基于画布的坐标(控件的中心点)
        float textWidth = tempPaint.measureText(String.valueOf(temperature));
        //文字baseline为中心线的偏移量
        float offset = (tempPaint.ascent() + tempPaint.descent()) / 2;
        //获取单位的宽度
        float unitTextWidth = 0;
        // The number and unit are laid out as one run centered on x = 0: the number starts at
        // -(number + unit)/2 and the unit follows it. With no unit, the number alone is centered.
        if(unit != null){
            unitTextWidth= unitPaint.measureText(unit);
            //画单位
            canvas.drawText(unit, textWidth / 2 - unitTextWidth / 2, -buttonImageShadow.getHeight() * zoom / 2, unitPaint);
        }
        // Subtracting the mean of ascent and descent puts the number's vertical middle on the
        // line, while the unit's baseline sits on that line.
        canvas.drawText(String.valueOf(temperature), -textWidth / 2 - unitTextWidth / 2, -offset - buttonImageShadow.getHeight() * zoom / 2, tempPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are handled, and every event is consumed by returning true.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Parent interception is turned off for the whole gesture so a scrolling parent
                // cannot take the drag; it is turned back on at up.
                downX = event.getX();
                downY = event.getY();
                //请求父控件不拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // The hit box spans the background's width, centered in the view, down to its
                // height from the top; with Java operator precedence the left edge is (width -
                // bgWidth) >> 1. A press there skips onDown and the angle capture so the gesture
                // can end as a tap.
                if(downX > width - tempBgImage.getWidth() >> 1 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth() >> 1) && downY < tempBgImage.getHeight()){
                    return true;
                }
                if(isEnable){
                    onTempTouchListener.onDown();;
                }
                // The starting angle becomes the reference that each move is measured against.
                currentAngle = calcAngle(downX,downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves in a gesture that began on the background never rotate the knob.
                if(downX > width - tempBgImage.getWidth() >> 1 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth() >> 1) && downY < tempBgImage.getHeight()){
                    return true;
                }
                if(isEnable){
                    float angle = calcAngle(event.getX(),event.getY());
                    float dAngle = angle - currentAngle;
                    // Crossing the 0/360 seam makes the raw difference jump by about 360, so a
                    // jump beyond ±300 is unwrapped: going from 355 to 5 gives -350, which is
                    // replaced by 360 - 355 + 5 = 10, and going from 5 to 355 gives 350, which is
                    // replaced by -10.
                    float d = 360 - angle + currentAngle;
                    if(dAngle > 300)
                        dAngle = -d;
                    else if(dAngle < -300)
                        dAngle = 360 - currentAngle + angle;
                    IncreaseAngle(dAngle);
                    // The reference is updated on every move, so each difference covers only the
                    // latest small step.
                    currentAngle = angle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 按下和抬起都在温度背景上时视为点击
                if(downX > width - tempBgImage.getWidth() >> 1 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth() >> 1) && downY < tempBgImage.getHeight()+dp2px(20)){
                    if(event.getX() > width - tempBgImage.getWidth() >> 1 && event.getX() < tempBgImage.getWidth() + (width - tempBgImage.getWidth() >> 1) && event.getY() < tempBgImage.getHeight()+dp2px(20)){
                        onTempTouchListener.onClick(temperature);
                    }else {
                        if(isEnable){
                            onTempTouchListener.onUp(temperature);
                        }
                    }
                }else {
                    if(isEnable){
                        onTempTouchListener.onUp(temperature);
                    }
                }
                //抬起时允许父控件拦截touch事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * 计算手势按下点实际的角度
     * 使用反三角计算获取角度
     */
    private float calcAngle(float x, float y){
        double angle;
        //横坐标偏移量
        x = x - (width >> 1);
        y = y - (height >> 1);
        // A touch straight below the center gives 90, and a touch straight above gives -90, the
        // one result below 0.
        if(x == 0)
            angle = y > 0 ? Math.PI / 2 : - Math.PI / 2;
        else {
            // atan of y/x gives the reference angle, and the sign checks place it in its quadrant,
            // giving 0 to 360 from the positive x axis, increasing clockwise on screen because y
            // grows downward. Example: x = -10 and y = 10 give 45, then 180 - 45 = 135.
            angle = Math.atan(y / x);
            angle = Math.abs(angle);
            if(x > 0){
                if(y < 0){
                    angle = 2 * Math.PI - angle;
                }
            }else {
                if(y >= 0){
                    angle = Math.PI - angle;
                }else {
                    angle = Math.PI + angle;
                }
            }
        }
        //转换为角度
        return (float) ((angle / Math.PI) * 180);
    }
    /**
     * 增加角度
     * @param angleAdd
     */
    private void IncreaseAngle(float angleAdd) {
        //通过角度的改变,原整型温度值+四舍五入后温度值增加的个数
        int a = (int) ((angleAdd / angleOne + rotateAngle) / angleRate + 0.5);
        //通过原始温度值+计算后得到的点击按下后的温度值
        temperature = minTemp + a;

        // The step is added to rotateAngle, divided by 6 and rounded: with rotateAngle 1080 and a
        // 30 degree step, 1110/6 + 0.5 = 185.5 truncates to 185, giving a temperature of 217 for a
        // minTemp of 32. A result out of range is clamped and rotateAngle is left unchanged, so
        // the knob stops turning at either limit.
        if (temperature < minTemp) {
            temperature = minTemp;
        } else if (temperature > maxTemp) {
            temperature = maxTemp;
        }else {
            // Only in-range steps accumulate, so rotateAngle stays within half a step of
            // (temperature - minTemp) * 6.
            rotateAngle = rotateAngle + angleAdd;
        }
    }

    public void setTemp(int temp){
        // Keeps the current range and rebuilds the rotation from temp.
        setTemp(minTemp,maxTemp,temp);
    }

    public void initTempView(boolean isEnable,String unit,int minTemp,int maxTemp,int setpoint,int drawable1,int drawable2){
        this.unit = unit;
        this.isEnable = isEnable;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        // The supplied drawable ids replace the default enabled and disabled knob bitmaps, and
        // setTemp then applies the new range and redraws.
        this.buttonImage = BitmapFactory.decodeResource(getResources(),drawable1);
        this.disableImage = BitmapFactory.decodeResource(getResources(),drawable2);
        setTemp(setpoint);

    }

    /**
     *
     * @param minTemp 最小温度
     * @param maxTemp 最大温度
     * @param setpoint 设置的温度
     */
    public void setTemp(int minTemp,int maxTemp,int setpoint){
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        // Only the lower bound is applied to the shown value, and rotateAngle is computed from
        // setpoint as passed: 212 with a minTemp of 32 gives 180 * 6 = 1080 degrees.
        this.temperature = Math.max(setpoint, minTemp);
        rotateAngle = ((setpoint-minTemp)* angleRate*angleOne);
        invalidate();
    }

    public void setOnTempViewTouchListener(OnTempTouchListener onTempTouchListener){
        this.onTempTouchListener = onTempTouchListener;
    }

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private int sp2px(float sp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getResources().getDisplayMetrics());
    }
}
