/*
 * Draws a scrollable, zoomable chart of food and stove temperature over time, with optional
 * high/low reference lines and a floating box for a tapped sample. setValue stores the samples and
 * settings, builds the x labels (one per intervalMin minutes across 1440 minutes) and six y
 * labels, then forces a relayout so onLayout can derive the axis origin, tick spacing and starting
 * scroll position. onDraw draws the grid, the curves, the reference lines, the selection box and
 * two zoom sliders, all placed from the shared xInit/yInit offsets. A touch either drags a slider,
 * which rebuilds the x or y labels and re-centres, pans or flings through the gesture listener and
 * OverScroller, or selects the nearest plotted sample on a tap.
 */
package com.valbenia.bbqlink.bgbt1w.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.ControlPoint;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every drawing position comes from xOri/yOri (the axis origin in pixels) and xInit/yInit (the
 * screen position of the first x and y tick), so panning changes only xInit/yInit and then calls
 * invalidate.
 */
public class Bbq1wTrendView extends View {
    private Paint xyPaint, xyTextPaint;
    private Paint maxPaint, minPaint;
    private Paint linePaint;
    private Paint selectPaint, selectTextPaint;
    private Paint slidePaint, slideTextPaint;
    private Paint bgPaint;
    private int bgcolor = 0XFFF7F7F7;
    private int xylinecolor = 0XFFE6E6E6;
    /**
     * These pixel sizes are computed during field initialisation, after the View constructor has
     * stored the context, so dpToPx and spToPx can read the display metrics.
     */
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0XFF9E9E9F;
    private int xytextsize = spToPx(10);
    private int maxlinecolor = 0XFFFFDED1;
    private int maxlinewidth = dpToPx(1);
    private int minlinecolor = 0XFFD1EAFF;
    private int minlinewidth = dpToPx(1);
    private int selectlinewidth = dpToPx(2);
    private int datalinewidth = dpToPx(2);
    private int foodlinecolor = 0XFFFF5A27;
    private int stovelinecolor = 0XFFF2BC18;
    /**
     * slideInterval is the gap between the x labels and the horizontal slider, slideHeight is the
     * track thickness, and slideBarSize is the thumb size and also the margin kept for the
     * vertical slider to the left of the y labels.
     */
    private int slideInterval = dpToPx(10);
    private int slideHeight = dpToPx(10);
    private int slideBarSize = dpToPx(25);

    /**
     * One thumb drawable is drawn twice per frame, once for each slider, by moving its bounds in
     * between.
     */
    private GradientDrawable slideBar;

    /**
     * Runs the fling animation; computeScroll copies its current position into xInit and yInit.
     */
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    /* X轴最长文字边框*/
    private Rect xValueRect;
    /*  温度，时间文字偏移量*/
    private int yOffTextLength = dpToPx(4);
    /**
     * Gap between the x axis and the x labels below it.
     */
    private int xOffTextLength = dpToPx(10);
    /* xy 坐标原点位置*/
    private int xOri, yOri;
    /* 坐标轴刻度值*/
    private List<String> xValue = new ArrayList<>();
    /**
     * Y labels in the display unit, evenly spaced; yValue.get(0) and get(1) give the degrees per
     * tick used by every temperature-to-pixel conversion, so the list needs at least two entries.
     */
    private List<Double> yValue = new ArrayList<>();
    /* x，y刻度间隔*/
    private int xInterval = dpToPx(60), yInterval = dpToPx(80);
    /* x、y轴第一个刻度位置*/
    private float xInit, yInit;
    /**
     * Clamp range for xInit: maxXInit is xOri, which puts the first tick on the axis, and minXInit
     * puts the last of the day's ticks at the right edge; width 1000, xInterval 150 and 288 labels
     * give 1000 - 43200 = -42200.
     */
    private float minXInit, maxXInit, minYInit, maxYInit;
    /**
     * Thumb offsets in pixels along the horizontal track (measured from its left end) and the
     * vertical track (measured up from its bottom end).
     */
    private float xSlideLength, ySlideLength;
    /**
     * Usable length of the horizontal slider track, from xOri to half a thumb short of the right
     * edge.
     */
    private int slideWidth;
    /**
     * Temperature held 3.5 tick spacings above the x axis while the vertical slider changes the
     * spacing; 0 means it has not been captured yet.
     */
    private double yOffset;
    /* 点击显示图标资源*/
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    /* x轴刻度间隔分割时间*/
    private long timeInterval;
    /**
     * Time drawn at x = xInit; a sample's x is xInit + (dateline - begin) * xInterval /
     * timeInterval, on the same millisecond scale as the sample datelines.
     */
    private long begin;
    /* y轴刻度结束为止值*/
    private int high, low;
    /* y轴刻度间隔值*/
    private double step;
    /**
     * Number of y labels set by initYValueList; onLayout divides the usable height by yCount - 1
     * to get yInterval.
     */
    private int yCount;
    /* 滑动位置*/
    private long time;
    /**
     * Degrees between y labels as chosen by the vertical slider; 0 until that slider is first
     * dragged.
     */
    private double s;
    /**
     * Minutes per x tick, taken from intervalMins according to where the horizontal slider thumb
     * sits.
     */
    private int intervalMin;
    /* 高低炉温值*/
    private int highTemp, lowTemp;
    /* 点击屏幕位置*/
    private float clickStartX, clickStartY;
    /* 控件宽高*/
    private int width, height;
    /* y轴距离上面间隔*/
    private int yOverLength = dpToPx(20);
    /* 温度单位*/
    private String unit = "";

    // list of data points
    private List<PointF> dataPoints = new ArrayList<>();
    // list of control points
    private List<ControlPoint> controlPoints = new ArrayList<>();

    /* 是否显示点提示*/
    private boolean isShow, is24Hour, isShowFood;
    /* 选择的点*/
    private int selectIndex = -1;

    /**
     * Allowed minutes per x tick; the horizontal slider spreads these nine entries evenly along
     * its track, from left to right.
     */
    private int[] intervalMins = {5, 10, 15, 20, 30, 60, 120, 180, 240};
    /**
     * 1 draws only the high reference line, 2 draws both high and low, and any other value draws
     * neither.
     */
    private int mode;
    /**
     * Selects which curves are drawn and which temperatures set the y range in initYValueList.
     */
    public ShowMode showMode;
    /**
     * The code treats the last entry as the newest and compares each sample with the previous
     * plotted one, so it expects the samples in ascending dateline order.
     */
    private List<Bbq1wHistoryBean> historyBeans = new ArrayList<>();
    /**
     * 时间间隔
     */
    private long disInterval, offInterval;

    public Bbq1wTrendView(Context context) {
        this(context, null);
    }

    public Bbq1wTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Bbq1wTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Draws this view in software, which is the layer type the saveLayer and CLEAR erase in
        // drawBrokenLine run under.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
        scroller = new OverScroller(context);
        // Pan and fling go through this detector; onTouchEvent handles slider drags itself and
        // returns before the detector sees them.
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        // The resource has to inflate to a GradientDrawable, or this cast throws
        // ClassCastException.
        slideBar = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {

        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);

        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        minPaint = new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);

        // linePaint is reused: drawBrokenLine sets its colour for each curve, then switches it to
        // fill with a CLEAR xfermode for the erase, and resets the xfermode afterwards.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        // drawFloatTextBox sets selectPaint's colour and style again on every use, so these values
        // are only starting values.
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.WHITE);
        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Paint.Style.FILL);
        /*滑动画笔*/
        slidePaint = new Paint();
        slidePaint.setAntiAlias(true);
        slidePaint.setStrokeWidth(xylinewidth);
        slidePaint.setStrokeCap(Paint.Cap.ROUND);
        slidePaint.setColor(xylinecolor);
        slidePaint.setStyle(Paint.Style.FILL);
        slideTextPaint = new Paint();
        slideTextPaint.setAntiAlias(true);
        slideTextPaint.setTextSize(xytextsize);
        slideTextPaint.setStrokeCap(Paint.Cap.ROUND);
        slideTextPaint.setColor(xytextcolor);
        slideTextPaint.setStyle(Paint.Style.FILL);
        // Plain paint used only to draw the bubble bitmaps.
        bgPaint = new Paint();
    }

    /**
     * Computes the origin from label text sizes only when the size changes, but recomputes the
     * tick spacing and starting scroll on every layout, so the newest sample sits two spacings
     * right of the y axis.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();
            /* 通过坐标集合获取X，Y轴起始点*/
            Rect rect0 = getTextBounds("00000", xyTextPaint);
            // The y label area is as wide as the widest y label and never narrower than five
            // zeros; labels are Double strings such as 25.0.
            int heightY = rect0.width();
            for (int i = 0; i < yValue.size(); i++) {
                String str = String.valueOf(yValue.get(i));
                Rect rect = getTextBounds(str, xyTextPaint);
                if (rect.width() > heightY) heightY = rect.width();

            }
            /* 坐标x位置*/
            xOri = heightY + xylinewidth + yOffTextLength + slideBarSize;
            // Starting from three zeros, keep the tallest x label for the axis height and the
            // widest x label in xValueRect.
            xValueRect = getTextBounds("000", xyTextPaint);
            int heightX = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                String str = xValue.get(i);
                Rect rect = getTextBounds(str, xyTextPaint);
                if (rect.height() > heightX) heightX = rect.height();
                if (rect.width() > xValueRect.width()) xValueRect = rect;
            }
            /* y坐标位置*/
            yOri = height - heightX - xylinewidth - xOffTextLength - slideBarSize - slideInterval;
            // The slider track stops half a thumb short of the right edge, so the thumb stays
            // inside the view.
            slideWidth = width - slideBarSize / 2 - xOri;
        }
        /* y轴间距位置*/
        yInterval = (yOri - yOverLength) / (yCount - 1);
        /* x轴间距位置*/
        xInterval = (width - xOri) / 6;
        /* 相邻数据点超过该x距离时断开折线 */
        disInterval = offInterval * xInterval / 5 + 1;
        /* x轴间距范围*/
        xInit = xOri;
        // Six tick spacings fit across the plot, so width 1000 and xOri 100 give xInterval 150;
        // minXInit lets the last label reach the right edge.
        minXInit = width - xInterval * xValue.size();
        maxXInit = xInit;
        yInit = yOri;
        // minYInit uses the same rule for the y labels, allowing for yOverLength at the top.
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
        maxYInit = yInit;
        // Example: xOri 100, xInterval 150, 5-minute ticks (300000 ms) and a newest sample 30
        // minutes after begin give d * xInterval / timeInterval = 900 by long division, so xInit =
        // 100 - 900 + 300 = -500 and that sample lands at 400.
        if (!historyBeans.isEmpty() && timeInterval > 0) {
            long d = historyBeans.get(historyBeans.size() - 1).getDateline() - begin;
            xInit = (float) (xInit - Float.parseFloat(String.valueOf(d * xInterval / timeInterval)) + xInterval * 2);
            // Clamp so the chart can't scroll past either end of the day.
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Draw order matters: the grid goes first so that curves, reference lines and the box paint
     * over it, and the sliders go last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        /** 画X,Y轴*/
        drawXY(canvas);
        /* 画折线图*/
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    /**
     * 绘制滑块
     *
     * @param canvas 画布
     */
    private void drawSlide(Canvas canvas) {
        // Draws both zoom sliders. The horizontal track runs under the x labels with + on the left
        // and — on the right. The vertical track sits in the left margin with + at the top and —
        // at the bottom. Each thumb is the shared slideBar offset by xSlideLength or ySlideLength.
        Rect textBounds = getTextBounds("+", slideTextPaint);
        RectF rectF = new RectF(xOri, height - slideBarSize / 2f - slideHeight / 2f,
                width - slideBarSize / 2f, height - slideBarSize / 2f + slideHeight / 2f);
        canvas.drawRect(rectF, slidePaint);
        canvas.drawText("+", 0, 1, xOri + textBounds.width() / 2f, height - slideBarSize / 2f - slideHeight / 2f + textBounds.height() * 3 / 2f, slideTextPaint);
        canvas.drawText("—", 0, 1, width - slideBarSize / 2f - textBounds.width() * 2, height - slideBarSize / 2f - slideHeight / 2f + textBounds.height() * 3 / 2f, slideTextPaint);

        // The thumb centre is xOri + xSlideLength; onTouchEvent keeps xSlideLength within
        // 0..slideWidth.
        slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize,
                (int) (xOri + slideBarSize / 2 + xSlideLength), height));
        slideBar.draw(canvas);


        RectF rectF1 = new RectF(slideBarSize / 2f - slideHeight / 2f,
                slideBarSize / 2f,
                slideBarSize / 2f + slideHeight / 2f,
                yOri);
        canvas.drawRect(rectF1, slidePaint);
        canvas.drawText("+", 0, 1, slideBarSize / 2f - textBounds.width() / 2f, textBounds.height() * 3 / 2f + slideBarSize / 2f, slideTextPaint);
        canvas.drawText("—", 0, 1, slideBarSize / 2f - textBounds.width() / 2f - dpToPx(1), yOri - textBounds.height() / 2f, slideTextPaint);

        // The vertical thumb centre rises from yOri by ySlideLength.
        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);

    }

    /**
     * 绘制坐标轴及文本
     *
     * @param canvas 画布
     */
    private void drawXY(Canvas canvas) {
        // The y axis line runs from the x axis up to the top tick plus yOverLength, and follows
        // yInit so it moves with the labels when the chart scrolls vertically.
        canvas.drawLine(xOri - xylinewidth / 2f, yOri, xOri - xylinewidth / 2f, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        float y = 0;
        /* y轴坐标及文本*/
        xyTextPaint.setColor(xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            y = yInit - yInterval * i;
            // Only ticks at or above the x axis are drawn, so ticks scrolled below it are skipped;
            // each label is right-aligned against the axis and vertically centred on its grid
            // line.
            if (y <= yOri) {
                canvas.drawLine(xOri + xylinewidth, y + xylinewidth / 2f, xInit + xInterval * xValue.size(), y + xylinewidth / 2f, xyPaint);
                String str = String.valueOf(yValue.get(i));
                Rect rect1 = getTextBounds(str, xyTextPaint);
                canvas.drawText(str, 0, str.length(), xOri - xylinewidth - yOffTextLength - rect1.width(), y + rect1.height() / 2f, xyTextPaint);
            }
        }
        /* x轴坐标及文本*/
        canvas.drawLine(xOri, yOri + xylinewidth / 2f, xInit + xInterval * xValue.size(), yOri + xylinewidth / 2f, xyPaint);
        // Ticks scrolled left of the y axis are skipped; each label is centred under its vertical
        // grid line.
        float x;
        for (int i = 0; i < xValue.size(); i++) {
            x = xInit + xInterval * i;
            if (x >= xOri) {
                canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
                String str = xValue.get(i);
                Rect rect = getTextBounds(str, xyTextPaint);
                canvas.drawText(str, 0, str.length(), x - rect.width() / 2f, yOri + xylinewidth + xOffTextLength + rect.height(), xyTextPaint);
            }
        }
    }

    /**
     * 绘制最高最低温度线
     */
    private void drawMaxMin(Canvas c) {
        // highTemp and lowTemp are converted from Fahrenheit to whole Celsius degrees when the
        // unit is ℃ and used as they are otherwise, then placed with the labels' degrees per tick.
        // For example, highTemp 212 under ℃ gives (212 - 32) / 1.8 + 0.5 = 100.5, truncated to
        // 100.
        if (!historyBeans.isEmpty()) {
            if (mode == 1) {
                float highListY;
                if ("℃".equals(unit)) {
                    highListY = (float) (yInterval * (((int) ((highTemp - 32) / 1.8 + .5)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    highListY = yInit - Float.parseFloat(String.valueOf(highListY));
                } else {
                    highListY = (float) (yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    highListY = yInit - Float.parseFloat(String.valueOf(highListY));
                }
                // The lines run from the axis to the end of the day's grid; drawBrokenLine later
                // erases anything left of the axis.
                c.drawLine(xOri, highListY, xInit + xInterval * xValue.size(), highListY, maxPaint);
            } else if (mode == 2) {
                float highListY;
                float lowListY;
                if ("℃".equals(unit)) {
                    highListY = (float) (yInterval * (((int) ((highTemp - 32) / 1.8 + .5)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    highListY = yInit - Float.parseFloat(String.valueOf(highListY));
                    lowListY = (float) (yInterval * (((int) ((lowTemp - 32) / 1.8 + .5)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    lowListY = yInit - Float.parseFloat(String.valueOf(lowListY));
                } else {
                    highListY = (float) (yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    highListY = yInit - Float.parseFloat(String.valueOf(highListY));
                    lowListY = (float) (yInterval * (lowTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    lowListY = yInit - Float.parseFloat(String.valueOf(lowListY));
                }

                c.drawLine(xOri, highListY, xInit + xInterval * xValue.size(), highListY, maxPaint);
                c.drawLine(xOri, lowListY, xInit + xInterval * xValue.size(), lowListY, minPaint);
            }
        }
    }

    /**
     * Rebuilds dataPoints and controlPoints for one curve from historyBeans at the current zoom
     * and scroll; does nothing while timeInterval is still 0.
     */
    private void initPoint(boolean isFood) {
        if (timeInterval > 0) {
            dataPoints.clear();
            float x, y;
            long datePre = 0;
            for (int i = 0; i < historyBeans.size(); i++) {
                // Thinning: a sample is plotted only if it comes at least timeInterval / 5 after
                // the last plotted one. So 5-minute ticks allow one point a minute and 60-minute
                // ticks one every 12 minutes. datePre starts at 0, which lets the first sample
                // through.
                if (historyBeans.get(i).getDateline() - datePre >= timeInterval / 5) {
                    datePre = historyBeans.get(i).getDateline();
                    long d = historyBeans.get(i).getDateline() - begin;
                    // Long division truncates d * xInterval / timeInterval to whole pixels before
                    // it is added to xInit.
                    x = (float) (xInit + Float.parseFloat(String.valueOf(d * xInterval / timeInterval)));
                    /* 非摄氏单位时先把温度换算成华氏度*/
                    if (isFood) {
                        if (!"℃".equals(unit)) {
                            // (int)(t * 1.8 + 32.5) rounds a non-negative result to a whole
                            // Fahrenheit degree, so 63 gives 145.9, truncated to 145. With labels
                            // 58 and 65 and a yInterval of 80, a value of 72 lies (72 - 58) / 7 *
                            // 80 = 160 pixels above yInit.
                            y = (float) (yInterval * ((((int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y = yInit - Float.parseFloat(String.valueOf(y));
                        } else {
                            y = (float) (yInterval * ((historyBeans.get(i).getFoodTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y = yInit - Float.parseFloat(String.valueOf(y));
                        }
                    } else {
                        if (!"℃".equals(unit)) {
                            y = (float) (yInterval * ((((int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y = yInit - Float.parseFloat(String.valueOf(y));
                        } else {
                            y = (float) (yInterval * ((historyBeans.get(i).getStoveTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y = yInit - Float.parseFloat(String.valueOf(y));
                        }
                    }
                    PointF point = new PointF(x, y);
                    dataPoints.add(point);
                }
            }
            // The control points are derived from the finished point list, so they are rebuilt
            // every time dataPoints changes.
            controlPoints.clear();
            controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
        }
    }

    /**
     * 画折线图
     *
     * @param canvas 画布
     */
    private void drawBrokenLine(Canvas canvas) {
        // Draws into an offscreen layer bounded to the area above the x axis, so curves and the
        // box can't spill onto the x labels or the slider.
        int i = canvas.saveLayer(0, 0, width, yOri, null, Canvas.ALL_SAVE_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);
        // With both curves shown, the food curve is drawn first and the stove curve on top of it.
        if (showMode == ShowMode.SHOW_ALL) {

            linePaint.setColor(foodlinecolor);
            drawTempLine(canvas, true);

            linePaint.setColor(stovelinecolor);
            drawTempLine(canvas, false);

        } else if (showMode == ShowMode.SHOW_FOOD) {
            linePaint.setColor(foodlinecolor);
            drawTempLine(canvas, true);
        } else {
            linePaint.setColor(stovelinecolor);
            drawTempLine(canvas, false);

        }

        drawMaxMin(canvas);

        drawBox(canvas);

        /* 清除y轴左边的数据*/
        linePaint.setStyle(Paint.Style.FILL);
        // Clears the layer's strip left of the y axis with CLEAR, so scrolled-out data and lines
        // disappear behind the y labels before the layer is composited; the xfermode is then reset
        // so linePaint draws normally again.
        linePaint.setColor(bgcolor);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        linePaint.setXfermode(porterDuffXfermode);
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        // restoreToCount composites the offscreen layer back onto the canvas.
        canvas.restoreToCount(i);
    }

    /**
     * Builds one Path per curve. Neighbouring points up to disInterval pixels apart are joined by
     * a cubic segment that uses the control points at both ends. A wider gap starts a new run with
     * moveTo, or, if the point after the gap is also far from its own successor, draws that point
     * as a lone dot.
     */
    private void drawTempLine(Canvas canvas, boolean isFood) {
        initPoint(isFood);
        Path zPath = new Path();
        if (dataPoints.size() > 1) {
            zPath.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            // Walks the pairs (i, i + 1); the bound comes from controlPoints, which
            // getControlPointList builds from dataPoints.
            for (int i = 0; i < controlPoints.size() - 1; i++) {
                // Pixel x values are truncated before the comparison; offInterval 10 and xInterval
                // 150 give disInterval 10 * 150 / 5 + 1 = 301, so points up to 301 pixels apart
                // are still joined.
                if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) <= disInterval) {
                    zPath.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y, controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y, dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                } else {
                    // If this isn't the last point, look one point further ahead to choose between
                    // a dot and a new run.
                    if (i + 1 < dataPoints.size() - 1) {
                        if (Math.abs((int) dataPoints.get(i + 2).x - (int) dataPoints.get(i + 1).x) > disInterval) {
                            canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                        } else {
                            zPath.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                        }
                    } else {
                        // The last point after a gap has no successor, so it is shown as a dot.
                        canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                    }
                }
            }
            canvas.drawPath(zPath, linePaint);
        } else if (dataPoints.size() == 1) {
            // A single sample can't form a path, so it is drawn as a 1 dp circle.
            canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
        }
    }

    /**
     * 画浮动框
     *
     * @param c 画布
     */
    private void drawBox(Canvas c) {
        // Runs only while a sample is selected. It recomputes that sample's position for the
        // current curve, unit and scroll and then draws the box. The loop visits every sample but
        // draws only at selectIndex, which indexes historyBeans rather than dataPoints.
        if (isShow) {
            float x;
            double yShow;
            /* y 坐标显示*/
            float y;
            SimpleDateFormat formatter;
            // Times are formatted in the English locale, so the AM/PM markers are in English too.
            if (is24Hour) {
                formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            } else {
                // "hh" gives 12-hour hours, and "a" adds the AM/PM marker.
                formatter = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
            }
            if (!historyBeans.isEmpty()) {
                for (int i = 0; i < historyBeans.size(); i++) {
                    long d = historyBeans.get(i).getDateline() - begin;
                    // Uses the same x mapping as initPoint without the thinning; it still matches
                    // a plotted point because clickAction only selects samples that pass the
                    // thinning.
                    x = (float) (xInit + Float.parseFloat(String.valueOf(d * xInterval / timeInterval)));
                    // In SHOW_ALL, isShowFood, which clickAction sets, decides which curve's value
                    // goes in the box.
                    if (showMode == ShowMode.SHOW_ALL) {
                        if (isShowFood) {
                            if ("℃".equals(unit)) {
                                yShow = yInterval * ((historyBeans.get(i).getFoodTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                                y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                                if (selectIndex == i) {
                                    drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), historyBeans.get(i).getFoodTemp());
                                }
                            } else {
                                // The Fahrenheit value passed for display is the same rounded
                                // integer used for the y position, so the text matches the plotted
                                // point.
                                yShow = yInterval * (((int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                                y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                                if (selectIndex == i) {
                                    drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), (int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5));
                                }
                            }
                        } else {
                            if ("℃".equals(unit)) {
                                yShow = yInterval * ((historyBeans.get(i).getStoveTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                                y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                                if (selectIndex == i) {
                                    drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), historyBeans.get(i).getStoveTemp());
                                }
                            } else {
                                yShow = yInterval * (((int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                                y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                                if (selectIndex == i) {
                                    drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), (int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5));
                                }
                            }
                        }
                    } else if (showMode == ShowMode.SHOW_FOOD) {
                        if ("℃".equals(unit)) {
                            yShow = yInterval * ((historyBeans.get(i).getFoodTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                            y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                            if (selectIndex == i) {
                                drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), historyBeans.get(i).getFoodTemp());
                            }
                        } else {
                            yShow = yInterval * (((int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                            y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                            if (selectIndex == i) {
                                drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), (int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5));
                            }
                        }
                    } else {
                        if ("℃".equals(unit)) {
                            yShow = yInterval * ((historyBeans.get(i).getStoveTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                            y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                            if (selectIndex == i) {
                                drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), historyBeans.get(i).getStoveTemp());
                            }
                        } else {
                            yShow = yInterval * (((int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                            y = (float) (yInit - Float.parseFloat(String.valueOf(yShow)));
                            if (selectIndex == i) {
                                drawFloatTextBox(c, x, y, formatter.format(new Date(historyBeans.get(i).getDateline())), (int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制浮动框
     *
     * @param c  画布
     * @param xd x坐标
     * @param yd y坐标
     * @param ds 时间
     * @param t  温度
     */
    private void drawFloatTextBox(Canvas c, float xd, float yd, String ds, double t) {
        // Draws a vertical guide through the sample, a white dot with a grey ring, and a bubble
        // showing the temperature to one decimal with its unit and the time below it.
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.STROKE);
        c.drawLine(xd, yOri, xd, yInit - yInterval * (yValue.size() - 1), selectPaint);
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        c.drawCircle(xd, yd, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        c.drawCircle(xd, yd, dpToPx(2), selectPaint);
        // This local height hides the view's height field; here it is the height of the bubble
        // bitmap.
        int height = selectBg.getHeight();
        // A value below the second-highest label puts the bubble above the point, and a value near
        // the top puts it below so it stays inside the plot; labels 58 to 93 in steps of 7 give a
        // threshold of 86.
        if (t < yValue.get(yValue.size() - 2)) {
            Rect rect = getTextBounds("0", selectTextPaint);
            // A point within one tick spacing of the right edge gets its bubble on its left side.
            if (xd < width - xInterval) {
                c.drawBitmap(selectBg, xd + dpToPx(5), yd - height + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                c.drawText(String.format(Locale.ENGLISH, "%.1f", t) + unit, xd + rect.width() * 2 + dpToPx(8), yd - height / 2f, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                c.drawText(ds, xd + rect.width() * 2 + dpToPx(8), yd - height / 2f + rect.height() * 3 / 2f, selectTextPaint);
            } else {
                c.drawBitmap(leftSelectBg, xd - dpToPx(5) - leftSelectBg.getWidth(), yd - height + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                c.drawText(String.format(Locale.ENGLISH, "%.1f", t) + unit, xd - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2f, yd - height / 2f, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                c.drawText(ds, xd - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2f, yd - height / 2f + rect.height() * 3 / 2f, selectTextPaint);
            }
        } else {
            Rect rect = getTextBounds("0", selectTextPaint);
            if (xd < width - xInterval) {
                c.drawBitmap(leftSelectBg, xd + dpToPx(5), yd - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                c.drawText(String.format(Locale.ENGLISH, "%.1f", t) + " " + unit, xd + rect.width() * 2 + dpToPx(8), yd + height / 2f - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                c.drawText(ds, xd + rect.width() * 2 + dpToPx(8), yd + height / 2f + rect.height() * 3 / 2f - dpToPx(10), selectTextPaint);
            } else {
                c.drawBitmap(selectBg, xd - dpToPx(5) - leftSelectBg.getWidth(), yd - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                c.drawText(String.format(Locale.ENGLISH, "%.1f", t) + " " + unit, xd - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2f, yd + height / 2f - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                c.drawText(ds, xd - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2f, yd + height / 2f + rect.height() * 3 / 2f - dpToPx(10), selectTextPaint);
            }
        }
    }

    /**
     * DOWN records where the touch starts. A MOVE that started on the horizontal slider rezooms
     * time, and one that started left of the y axis rezooms temperature. Any other MOVE falls
     * through to the gesture detector for panning. An UP less than 5 pixels horizontally from the
     * start counts as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = (event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    clickAction(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The horizontal slider region is the strip below the x axis from half a thumb
                // left of xOri to the right edge; it is tested against where the gesture began,
                // not where the finger is now.
                if (clickStartX > xOri - slideBarSize / 2f && clickStartX < width && clickStartY > yOri && clickStartY < height) {
                    xSlideLength = event.getX() - xOri;
                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else if (xSlideLength > slideWidth) {
                        xSlideLength = slideWidth;
                    }
                    // Maps the thumb position onto the nine intervals: slideWidth 800 gives step
                    // 100, so xSlideLength 250 picks index 2 (15 minutes) and the far end reaches
                    // index 8.
                    float step = slideWidth / (intervalMins.length - 1f);
                    intervalMin = intervalMins[(int) (xSlideLength / step)];
                    // On the first move of a drag, capture the time currently shown two spacings
                    // right of the axis; each later move rescales around that same time, so
                    // zooming stays anchored there.
                    if (time == 0) {
                        time = (long) ((xOri - xInit + xInterval * 2) * timeInterval / xInterval) + begin;
                    }
                    // initXValueList changes timeInterval and the label count, so minXInit is
                    // recomputed and xInit is placed so the captured time again sits two spacings
                    // right of the axis.
                    initXValueList();
                    minXInit = width - xInterval * xValue.size();
                    xInit = xOri;
                    maxXInit = xInit;
                    xInit = (float) (xInit - Float.parseFloat(String.valueOf((time - begin) * xInterval / timeInterval)) + xInterval * 2);
                    if (xInit < minXInit) {
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }
                    invalidate();
                    // Returns before the gesture detector, so a slider drag never also pans the
                    // chart.
                    return true;
                } else if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2f) {
                    // The thumb offset is measured upward from the x axis and capped at the length
                    // of the track.
                    ySlideLength = yOri - event.getY();
                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else if (ySlideLength > yOri - slideBarSize / 2f) {
                        ySlideLength = yOri - slideBarSize / 2f;
                    }
                    // Below 10 degrees per tick, s shrinks from step toward 0.1 in steps of 0.1;
                    // otherwise it shrinks in whole degrees toward 1. Example: step 5 and a
                    // 500-pixel track give 50 notches of 10 pixels, so ySlideLength 120 gives s =
                    // 5 - 12 * 0.1 = 3.8.
                    if (step < 10) {
                        s = step - Math.floor(ySlideLength / ((yOri - slideBarSize / 2f) / (step / .1))) * .1;
                        if (s < .1) {
                            s = .1;
                        } else if (s > step) {
                            s = step;
                        }
                    } else {
                        s = step - Math.floor(ySlideLength / ((yOri - slideBarSize / 2f) / step));
                        if (s < 1) {
                            s = 1;
                        } else if (s > step) {
                            s = step;
                        }
                    }
                    // Relabels from low to high at spacing s, rounded to one decimal; low 58, high
                    // 93 and s 3.8 give floor(35 / 3.8) = 9, so ten labels from 58.0 to 92.2.
                    // yInterval stays fixed in pixels, so a smaller s stretches the scale.
                    int c = (int) Math.floor((high - low) / s);
                    yValue.clear();
                    for (int i = 0; i < c + 1; i++) {
                        double yd = (low + i * s);
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", yd)));
                    }
                    yInit = yOri;
                    maxYInit = yInit;
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
                    // The first vertical drag takes the middle of the original range as the
                    // temperature to hold in place.
                    if (yOffset == 0) {
                        yOffset = (high + low) / 2d;
                    }
                    // Shifts yInit so yOffset sits 3.5 spacings above the x axis; that label lies
                    // (yOffset - first label) / s spacings above yInit.
                    yInit = (float) (yInit + Float.parseFloat(String.valueOf(((yOffset - yValue.get(0)) / s - 3.5) * yInterval)));
                    if (yInit < maxYInit) {
                        yInit = maxYInit;
                    } else if (yInit > height - minYInit) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                } else {
                    // For a pan, record the temperature now 3.5 spacings above the axis by
                    // inverting the formula above, so the next vertical zoom keeps it. Also clear
                    // the captured time so the next horizontal zoom captures it afresh.
                    if (s != 0) {
                        yOffset = low + ((yInit - yOri) / yInterval + 3.5) * s;
                    }
                    time = 0;
                }
                break;
        }
        // DOWN, UP and non-slider MOVE events reach the detector, which turns them into scroll and
        // fling callbacks.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * While a fling is running, copy the scroller position into the scroll offsets and ask for
     * another frame; the fling bounds hold the offsets within the same limits as onScroll.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 点击屏幕时动作
     *
     * @param event 事件
     */
    private void clickAction(MotionEvent event) {
        // Finds the first plotted sample whose x lies within a tenth of a tick spacing of the tap
        // and toggles its selection; xInterval 150 gives a window of 15 pixels either side. The
        // thinning matches initPoint, so samples hidden by thinning can't be picked.
        float x = event.getX();
        float y = event.getY();
        float yd;
        long datePre = 0;
        float y1;
        for (int i = 0; i < historyBeans.size(); i++) {
            if (historyBeans.get(i).getDateline() - datePre >= timeInterval / 5) {
                datePre = historyBeans.get(i).getDateline();
                long d = historyBeans.get(i).getDateline() - begin;
                float xd = (float) (xInit + Float.parseFloat(String.valueOf(d * xInterval / timeInterval)));
                if (x >= xd - xInterval / 10d && x <= xd + xInterval / 10d) {
                    // Tapping the already selected sample clears the selection.
                    if (selectIndex == i) {
                        isShow = false;
                        selectIndex = -1;
                    } else {
                        selectIndex = i;
                        isShow = true;
                    }
                    // With both curves shown, the box follows whichever curve is vertically nearer
                    // the tap; y1 is the food point and yd the stove point.
                    if (showMode == ShowMode.SHOW_ALL) {
                        if ("℃".equals(unit)) {
                            float foodY = (float) (yInterval * ((historyBeans.get(i).getFoodTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y1 = (float) (yInit - Float.parseFloat(String.valueOf(foodY)));
                        } else {
                            float foodY = (float) (yInterval * (((int) (historyBeans.get(i).getFoodTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            y1 = (float) (yInit - Float.parseFloat(String.valueOf(foodY)));
                        }
                        if ("℃".equals(unit)) {
                            float stoveY = (float) (yInterval * ((historyBeans.get(i).getStoveTemp() - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            yd = (float) (yInit - Float.parseFloat(String.valueOf(stoveY)));
                        } else {
                            float stoveY = (float) (yInterval * (((int) (historyBeans.get(i).getStoveTemp() * 1.8 + 32.5) - yValue.get(0)) / (yValue.get(1) - yValue.get(0))));
                            yd = (float) (yInit - Float.parseFloat(String.valueOf(stoveY)));
                        }
                        isShowFood = Math.abs(yd - y) > Math.abs(y1 - y);
                    }
                    invalidate();
                    // Stops at the first hit, so where windows overlap the earlier sample is
                    // selected.
                    break;
                }
            }
        }
    }

    /**
     * Builds one label per intervalMin minutes across a 24-hour day and sets timeInterval to that
     * many milliseconds; 15 minutes gives 96 labels and 900000 ms.
     */
    private void initXValueList() {
        xValue.clear();
        timeInterval = intervalMin * 60 * 1000L;
        int count = 1440 / intervalMin;
        for (int i = 0; i < count; i++) {
            int time = intervalMin * i;
            // s is the minutes within the hour and m is the hour; each is zero-padded to two
            // digits.
            int s = time % 60;
            int m = time / 60;
            String sb = s < 10 ? MessageFormat.format("0{0}", s) : String.valueOf(s);
            String sb2 = m < 10 ? MessageFormat.format("0{0}", m) : String.valueOf(m);
            if (is24Hour) {
                xValue.add(sb2 + ":" + sb);
            } else {
                // 12-hour form: hour 0 shows as 12 AM, hour 12 stays 12 PM, and 13 to 23 become 1
                // to 11 PM; at 15-minute ticks, i = 50 is 750 minutes and gives 12:30 PM.
                if (m < 12) {
                    if (m == 0) sb2 = "12";
                    xValue.add(sb2 + ":" + sb + " AM");
                } else {
                    if (m > 12) m = m - 12;
                    sb2 = m < 10 ? MessageFormat.format("0{0}", m) : String.valueOf(m);
                    xValue.add(sb2 + ":" + sb + " PM");
                }
            }
        }
    }

    /**
     * Derives six evenly spaced y labels from the temperature range of the curves in view and
     * stores the outer labels as high and low. historyBeans must not be empty, since
     * Collections.max and min throw NoSuchElementException on an empty collection.
     */
    private void initYValueList() {
        yValue.clear();
        double min, max;
        if (showMode == ShowMode.SHOW_FOOD) {
            Bbq1wHistoryBean foodMax = Collections.max(historyBeans, (bean1, bean2) -> bean1.getFoodTemp() - bean2.getFoodTemp());
            Bbq1wHistoryBean foodMin = Collections.min(historyBeans, (bean1, bean2) -> bean1.getFoodTemp() - bean2.getFoodTemp());
            max = foodMax.getFoodTemp();
            min = foodMin.getFoodTemp();
        } else if (showMode == ShowMode.SHOW_STOVE) {
            Bbq1wHistoryBean stoveMax = Collections.max(historyBeans, (bean1, bean2) -> bean1.getStoveTemp() - bean2.getStoveTemp());
            Bbq1wHistoryBean stoveMin = Collections.min(historyBeans, (bean1, bean2) -> bean1.getStoveTemp() - bean2.getStoveTemp());
            max = stoveMax.getStoveTemp();
            min = stoveMin.getStoveTemp();
        } else {
            Bbq1wHistoryBean foodMax = Collections.max(historyBeans, (bean1, bean2) -> bean1.getFoodTemp() - bean2.getFoodTemp());
            Bbq1wHistoryBean foodMin = Collections.min(historyBeans, (bean1, bean2) -> bean1.getFoodTemp() - bean2.getFoodTemp());
            Bbq1wHistoryBean stoveMax = Collections.max(historyBeans, (bean1, bean2) -> bean1.getStoveTemp() - bean2.getStoveTemp());
            Bbq1wHistoryBean stoveMin = Collections.min(historyBeans, (bean1, bean2) -> bean1.getStoveTemp() - bean2.getStoveTemp());
            max = Math.max(foodMax.getFoodTemp(), stoveMax.getStoveTemp());
            min = Math.min(foodMin.getFoodTemp(), stoveMin.getStoveTemp());
        }

        double temp;
        double yd;
        // Bean temperatures are in Celsius; they are converted to Fahrenheit when the unit isn't ℃
        // and then widened outward to whole degrees.
        if ("℃".equals(unit)) {
            temp = Math.ceil(max);
            high = (int) temp;
            temp = Math.floor(min);
            low = (int) temp;
        } else {
            temp = Math.ceil(max * 1.8D + 32);
            high = (int) temp;
            temp = Math.floor(min * 1.8D + 32);
            low = (int) temp;
        }

        // The spacing is a quarter of the range, at least 1, with six labels centred on the
        // midpoint. Example: 62.3 to 88.7 ℃ gives high 89 and low 62, step round(6.75) = 7, start
        // floor(76 - 17.5) = 58, and labels 58 to 93.
        step = (int) Math.round((high - low) / 4d);
        if (step < 1) step = 1;
        int start = (int) Math.floor(Math.round((high + low) / 2d) - step * 2.5);
        yCount = 6;
        for (int i = 0; i < yCount; i++) {
            yd = start + i * step;
            yValue.add(yd);
        }
        // The outer labels replace high and low, which set the range the vertical slider relabels.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();
    }

    /**
     * Loads new data and settings and resets zoom, scroll and selection to the 5-minute scale.
     * drawMaxMin reads highTemp and lowTemp as Fahrenheit, and offInterval sets the gap at which
     * lines break.
     */
    public void setValue(String unit, long begin, ShowMode showMode, List<Bbq1wHistoryBean> bgbt1Beans, int mode, int highTemp, int lowTemp, long offInterval, boolean is24Hour) {
        // Stops any running fling so it can't overwrite the new scroll position.
        scroller.abortAnimation();
        this.unit = unit;
        this.begin = begin;
        this.showMode = showMode;
        this.mode = mode;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.offInterval = offInterval;
        this.is24Hour = is24Hour;
        historyBeans.clear();
        historyBeans.addAll(bgbt1Beans);
        xSlideLength = ySlideLength = 0;
        time = 0;
        yOffset = s = 0;
        selectIndex = -1;
        isShow = false;
        intervalMin = 5;
        initXValueList();
        initYValueList();
        // Toggling visibility requests a new layout, so onLayout recomputes the tick spacing and
        // starting scroll position for the new data.
        setVisibility(GONE);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Replaces the samples but keeps the current labels, zoom and scroll; readings outside the
     * current y labels plot beyond them, and selectIndex keeps its position in the new list.
     */
    public void refreshLine(List<Bbq1wHistoryBean> bgbt1Beans) {
        historyBeans.clear();
        historyBeans.addAll(bgbt1Beans);
        invalidate();
    }

    /**
     * Changes which curves are drawn without rebuilding the y labels, so the range still reflects
     * the mode passed to setValue.
     */
    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        invalidate();
    }

    /**
     * Curves to draw: food only, stove only, or both.
     */
    public enum ShowMode {
        SHOW_FOOD, SHOW_STOVE, SHOW_ALL
    }

    /**
     * 根据文字获取文字边框范围
     *
     * @param text  文字
     * @param paint 画笔
     * @return 文字边框范围
     */
    private Rect getTextBounds(String text, Paint paint) {
        // Returns the tight pixel bounds of the text at the paint's current size.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * 根据手机的分辨率从 dp 转成 px
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero; density 2.75 turns 10 dp into 27.5 + 0.5 = 28 pixels.
        float scale = getContext().getResources().getDisplayMetrics().density;
        int sign = dp >= 0 ? 1 : -1;
        return (int) (dp * scale + sign * 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 转成 px
     */
    private int spToPx(int sp) {
        // Same rounding, but scaledDensity makes text sizes follow the user's font scale.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        int sign = sp >= 0 ? 1 : -1;
        return (int) (scale * sp + sign * 0.5f);
    }

    /**
     * Pans and flings move both scroll offsets together, within the clamp range set by onLayout
     * and the sliders.
     */
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 手指第一次触摸到屏幕会调用该方法
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling so the finger takes over.
            scroller.abortAnimation();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so subtracting
         * them moves the chart with the finger; x is then clamped to minXInit..maxXInit and y to
         * maxYInit..height - minYInit.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            xInit -= distanceX;
            yInit -= distanceY;

            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }

            if (yInit < maxYInit) {
                yInit = maxYInit;
            } else if (yInit > height - minYInit) {
                yInit = height - minYInit;
            }

            invalidate();
            return true;
        }

        /**
         * Starts an inertial scroll from the current offsets within the same bounds as onScroll;
         * computeScroll applies it frame by frame.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 惯性滑动执行的操作底层使用Scroller类
            scroller.fling((int) xInit, (int) yInit, (int) velocityX, (int) velocityY,
                    (int) minXInit, (int) maxXInit, (int) maxYInit, (int) (height - minYInit));
            return true;
        }
    }
}
