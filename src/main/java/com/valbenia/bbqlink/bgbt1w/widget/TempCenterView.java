/*
 * Draws a round temperature dial: 26 labelled ticks over a 240° sweep, a light arc with a darker
 * fill for the current temperature, and the value with its unit in the centre. When the view is
 * online and the target mode is above zero, it also draws a picture and one or two triangle
 * markers at the targets. setTemp, setUnit, setOnline and setTarget store state and call
 * invalidate, and onDraw repaints from those fields. onSizeChanged sets both radii, so drawing
 * relies on it having run. Temperatures are held in ℃, while setTarget values are read as ℉.
 */
package com.valbenia.bbqlink.bgbt1w.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valbenia.bbqlink.R;

/**
 * 温度表盘
 */
public class TempCenterView extends View {

    /**
     * 宽度
     */
    private int width;
    /**
     * 高度
     */
    private int height;
    /**
     * 表盘半径
     */
    private int dialRadius;

    /**
     * 刻度高度
     */
    private int scaleHeight = dp2px(8);
    /**
     * 浅色弧形半径
     */
    private int arcRadius;
    /**
     * 刻度温度值字体
     */
    private Paint tempFlagPaint;
    /**
     * 刻度的画笔
     */
    private Paint dialPaint;
    /**
     * 浅色弧形画笔
     */
    private Paint arcPaint;
    /**
     * 深色弧形画笔
     */
    private Paint tempArcPaint;
    /**
     * 温度字体画笔
     */
    private Paint tempPaint;
    /**
     * 温度单位字体画笔
     */
    private Paint unitPaint;
    /**
     * 目标温度画笔
     */
    private Paint targetPaint;
    /**
     * 目标高温
     */
    private int highTemp = 100;
    /**
     * 目标低温
     */
    private int lowTemp = -25;
    /**
     * 温度单位
     */
    private String unit = "℃";
    /**
     * 最小温度
     */
    private int minTemp = -25;

    /**
     * 最大温度
     */
    private int maxTemp = 100;
    /**
     * 弧形角度
     */
    private float arcAngle = 240;
    /**
     * 每个刻度的角度
     */
    private float angleOne = arcAngle * 5 / (maxTemp - minTemp);
    /**
     * 温度
     */
    private Integer temperature;

    private Paint imagePaint;
    private Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bull_2pb);
    /**
     * 目标模式
     */
    private int mode = 0;
    /**
     * 在线状态
     */
    private boolean isOnline = false;

    public TempCenterView(Context context) {
        this(context, null);
    }

    public TempCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every Paint is created once here. The draw methods only reset the colours that depend on the
     * online state, so the sizes, widths and caps set here stay fixed.
     */
    private void init() {
        tempFlagPaint = new Paint();
        tempFlagPaint.setTextSize(sp2px(8));
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setColor(Color.parseColor("#808080"));
        tempFlagPaint.setStyle(Paint.Style.FILL);

        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setStrokeWidth(dp2px(2));
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeCap(Paint.Cap.ROUND);
        dialPaint.setColor(Color.parseColor("#E6E6E6"));

        arcPaint = new Paint();
        arcPaint.setColor(Color.parseColor("#FEE0B2"));
        arcPaint.setStrokeWidth(dp2px(20));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);

        tempArcPaint = new Paint();
        tempArcPaint.setColor(Color.parseColor("#FFAA00"));
        tempArcPaint.setStrokeWidth(dp2px(10));
        tempArcPaint.setStyle(Paint.Style.STROKE);
        tempArcPaint.setStrokeCap(Paint.Cap.ROUND);
        tempArcPaint.setAntiAlias(true);

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp2px(40));
        tempPaint.setColor(Color.parseColor("#1A1A1A"));
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setFakeBoldText(true);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp2px(22));
        unitPaint.setColor(Color.parseColor("#FFD28D"));
        unitPaint.setStyle(Paint.Style.FILL);

        targetPaint = new Paint();
        targetPaint.setAntiAlias(true);
        targetPaint.setColor(Color.parseColor("#FFC833"));
        targetPaint.setStrokeCap(Paint.Cap.ROUND);
        targetPaint.setStyle(Paint.Style.FILL);

        imagePaint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii come from the shorter side, so a non-square view still gets a round dial. For
        // example, a 300px square at density 1 gives dialRadius 150-40 = 110 and arcRadius 110-25
        // = 85. The 40dp margin holds the labels drawn outside the ticks.
        int min = Math.min(h, w);
        this.height = min;
        this.width = min;
        dialRadius = min / 2 - dp2px(40);
        arcRadius = dialRadius - dp2px(25);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画刻度
        drawScale(canvas);
        // 画弧形
        drawArc(canvas);
        // 画温度
        drawTemp(canvas);


        // Mode 0 shows the dial alone, and offline hides the picture and markers too.
        if (isOnline && mode > 0) {
            drawImage(canvas);
            drawTarget(canvas);
        }
    }

    /**
     * 画刻度
     *
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        // The centre comes from getWidth/getHeight, while the radius comes from the shorter side.
        canvas.translate(getWidth() >> 1, getHeight() >> 1);
        // Turning 180-(360-240)/2 = 120° puts the first tick (maxTemp) at lower right. Each loop
        // then turns back angleOne. angleOne is fixed from the default range: 240*5/125 = 9.6°. So
        // 26 ticks span 240° and end at lower left with minTemp. Labels step by a 25th of the
        // range, so any range keeps these 26 ticks.
        canvas.rotate(180 - (360 - arcAngle) / 2);
        // Colours are set on every draw because the same Paint objects serve both the online and
        // offline states.
        if (isOnline) {
            dialPaint.setColor(Color.parseColor("#E6E6E6"));
            tempFlagPaint.setColor(Color.parseColor("#808080"));
        } else {
            dialPaint.setColor(Color.parseColor("#CCCCCC"));
            tempFlagPaint.setColor(Color.parseColor("#C7C7C7"));
        }

        // Each label is maxTemp minus i steps of a 25th of the range, using integer division. On
        // the default range that gives 100, 95, … down to -25. On 0..260 the second label
        // truncates 10.4 to give 250, and i=25 always lands exactly on minTemp.
        for (int i = 0; i < 26; i++) {
            canvas.drawLine(0, -dialRadius, 0, -dialRadius + scaleHeight, dialPaint);
            String text = String.valueOf(maxTemp - i * (maxTemp - minTemp) / 25);
            if (unit.equals("℉")) {
                // The ℉ labels convert maxTemp once and then step down 1.8 times the ℃ step per
                // tick, truncated to int. For example, 100℃ on the default range gives 212, then
                // 203, then 194.
                text = String.valueOf((int) ((int) (maxTemp * 1.8 + 32) - i * 1.8 * ((maxTemp - minTemp) / 25.0)));
            }
            Rect textBound = getTextBounds(text, tempFlagPaint);
            float textHeight = textBound.height();
            // The label is centred on the tick. Since scaleHeight and the 6dp gap leave a net 2dp,
            // its baseline sits textHeight minus 2dp outside the tick's outer end.
            canvas.drawText(text, -(float) textBound.width() / 2, -dialRadius + scaleHeight - textHeight - dp2px(6), tempFlagPaint);
            canvas.rotate(-angleOne);
        }
        canvas.restore();
    }

    /**
     * 画弧形
     *
     * @param canvas
     */
    private void drawArc(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() >> 1, getHeight() >> 1);
        // Canvas arcs start at 3 o'clock and sweep clockwise. Turning 150° starts the arc at lower
        // left, the minTemp end, and the 240° sweep ends at lower right, matching the ticks.
        canvas.rotate(90 + (360 - arcAngle) / 2);
        if (isOnline) {
            //浅色弧形
            arcPaint.setColor(Color.parseColor("#FEE0B2"));
            //深色弧形画笔
            tempArcPaint.setColor(Color.parseColor("#FFAA00"));
        } else {
            //浅色弧形
            arcPaint.setColor(Color.parseColor("#CCCCCC"));
            //深色弧形画笔
            tempArcPaint.setColor(Color.parseColor("#CCCCCC"));
        }
        // The light 20dp track always covers the full sweep, and the 10dp fill is drawn on top of
        // it.
        canvas.drawArc(new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius), 0, arcAngle, false, arcPaint);
        // 画深色弧形
        if (temperature != null) {
            // The fill grows in proportion to the temperature. For example, 50 on -25..100 gives
            // 240*75/125 = 144°. Values above maxTemp fill the full 240°.
            canvas.drawArc(new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius), 0, arcAngle * (Math.min(temperature, maxTemp) - minTemp) / (maxTemp - minTemp), false, tempArcPaint);
        }

        canvas.restore();
    }

    private void drawImage(Canvas canvas) {

        // 图片宽高
        int w = imageBitmap.getWidth();
        int h = imageBitmap.getHeight();

        // 图片缩放比例
        float scale = 0.8F;

        // 缩放图片动作
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // A new 80% scaled copy of the bitmap is made on every draw.
        Bitmap imgBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, w, h, matrix, true);

        // Subtraction binds tighter than >>, so x is (width - bitmapWidth)/2, centred in the
        // view. The top edge sits 30dp below centre.
        canvas.drawBitmap(imgBitmap, getWidth() - imgBitmap.getWidth() >> 1, (getHeight() >> 1) + dp2px(30), imagePaint);
    }

    /**
     * 画温度
     *
     * @param canvas
     */
    private void drawTemp(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() >> 1, getHeight() >> 1);
        String tempStr = temperature == null ? "- - -" : String.valueOf(temperature);
        if (unit.equals("℉")) {
            // Math.round gives the nearest degree. For example, 21℃ is 69.8℉, which rounds to
            // 70.
            tempStr = temperature == null ? "- - -" : String.valueOf(Math.round(temperature * 1.8 + 32));
        }

        if (isOnline) {
            unitPaint.setColor(Color.parseColor("#FFD28D"));
        } else {
            // Offline shows dashes even when a temperature has been set.
            tempStr = "- - -";
            unitPaint.setColor(Color.parseColor("#E6E6E6"));
        }

        Rect textBound = getTextBounds(tempStr, tempPaint);
        // 画温度
        float tempWidth = textBound.width();
        float tempHeight = textBound.height();
        canvas.drawText(tempStr, -tempWidth / 2 - dp2px(5), dp2px(5), tempPaint);

        // 画单位
        float unitWidth = getTextBounds(unit, unitPaint).width();
        // The unit starts unitWidth minus 15dp past the number's right half-width. Its baseline
        // sits half the number's height above centre, lowered by 8dp.
        canvas.drawText(unit, tempWidth / 2 + unitWidth - dp2px(15), -tempHeight / 2 + dp2px(8), unitPaint);
        canvas.restore();

    }

    /**
     * 画目标
     *
     * @param canvas
     */
    private void drawTarget(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() >> 1, getHeight() >> 1);

        Rect textBound = getTextBounds("0", tempFlagPaint);
        float height = textBound.height();
        // highTemp is read as ℉ and turned into ℃. Adding 0.5 before the int cast rounds
        // non-negative results to the nearest degree, so 212 gives 180/1.8+0.5 = 100.5 and c =
        // 100.
        int c = (int) ((highTemp - 32) / 1.8 + 0.5);
        Path path = new Path();
        // The turn is the 120° of the maxTemp tick minus the share of the sweep between c and
        // maxTemp. On -25..100, c = 100 gives 120°, the top tick, and c = 0 gives 120 -
        // 240*100/125 = -72°.
        canvas.rotate(180 - (360 - arcAngle) / 2 - arcAngle * (maxTemp - c) / (maxTemp - minTemp));
        // scaleHeight and dp2px(8) cancel, so the apex sits two label heights outside dialRadius
        // and points at the centre. The base lies 30px further out and is 20px wide, in raw pixels
        // rather than dp.
        path.moveTo(0, -dialRadius + scaleHeight - height - dp2px(8) - height);
        path.lineTo(10, -dialRadius + scaleHeight - height - dp2px(8) - height - 30);
        path.lineTo(-10, -dialRadius + scaleHeight - height - dp2px(8) - height - 30);
        path.close();

        canvas.drawPath(path, targetPaint);
        // Mode 2 adds a low marker. Its turn is relative to the high marker and steps back by the
        // share of the sweep from minC to c. For high 212 and low 32, minC = 0 and the turn is
        // -192°, which lands at -72°, the 0℃ position.
        if (mode == 2) {
            int minC = (int) ((lowTemp - 32) / 1.8 + 0.5);
            canvas.rotate(-(arcAngle * (c - minC) / (maxTemp - minTemp)));
            path.moveTo(0, -dialRadius + scaleHeight - height - dp2px(8) - height);
            path.lineTo(10, -dialRadius + scaleHeight - height - dp2px(8) - height - 30);
            path.lineTo(-10, -dialRadius + scaleHeight - height - dp2px(8) - height - 30);
            path.close();
            canvas.drawPath(path, targetPaint);
        }

        canvas.restore();
    }

    public void setOnline(boolean online) {
        isOnline = online;
        invalidate();
    }

    /**
     * 设置目标
     *
     * @param mode
     * @param highTemp      高温
     * @param lowTemp       低温
     * @param imageBitmapId 图片id
     */
    public void setTarget(int mode, int highTemp, int lowTemp, int imageBitmapId) {
        // Any mode above 0 shows the picture and the high marker, and only mode 2 adds the low
        // one. The bitmap is decoded again from the resource on each call.
        this.mode = mode;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.imageBitmap = BitmapFactory.decodeResource(getResources(), imageBitmapId);
        invalidate();
    }

    /**
     * 设置温度
     *
     * @param temp 温度
     */
    public void setTemp(int temp) {
        // Keeps the current range, which is -25..100 until the three-argument form changes it.
        setTemp(minTemp, maxTemp, temp);
    }

    /**
     * 设置温度
     *
     * @param min  最小温度
     * @param max  最大温度
     * @param temp 温度
     */
    public void setTemp(int min, int max, int temp) {
        minTemp = min;
        maxTemp = max;
        // Values below min are raised to min here. Values above max are kept, so the text still
        // shows them, and are only capped when the fill arc is drawn.
        temperature = Math.max(temp, min);
        invalidate();
    }

    /**
     * 设置温度单位
     *
     * @param u 温度单位
     */
    public void setUnit(String u) {
        // A null unit keeps the previous one. Only the exact string ℉ triggers conversion, and any
        // other string is shown beside the ℃ values.
        if (u != null) {
            unit = u;
            invalidate();
        }
    }


    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        // Gives the tight pixel bounds of the glyphs, which the draw methods use to centre and
        // offset text.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    private int sp2px(float size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }
}
