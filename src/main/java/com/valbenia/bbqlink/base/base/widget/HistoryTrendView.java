/*
 * Draws a one-day temperature chart that can be panned and zoomed. setValue turns raw
 * tenths-of-a-degree readings (converted with the Fahrenheit-to-Celsius formula when the unit is
 * ℃) into per-series TreeMaps keyed by timestamp. It also builds the Y labels and the X time
 * labels, then forces a layout so onLayout can size the axes and scroll the latest reading into
 * view. onDraw paints the grid, the series as Bézier curves broken at wide gaps, and two sliders.
 * The fields xInit and yInit hold the screen position of the first X and Y tick. Panning, flinging
 * and both sliders change only these and the label lists, and the grid, series, selection box and
 * tap test all map times and temperatures through them.
 */
package com.valbenia.bbqlink.base.base.widget;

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
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.ControlPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * A View with no custom attributes: every size comes from the dp and sp field initialisers, which
 * are resolved against the display density when the instance is built.
 */
public class HistoryTrendView extends View {

    // views
    /**
     * 手势
     */
    private GestureDetector gestureDetector;

    /**
     * 滑动条上的滑块
     */
    private GradientDrawable slideBar;

    /**
     * 画XY轴
     */
    private Paint xyPaint;

    /**
     * 画XY轴文字
     */
    private Paint xyTextPaint;

    /**
     * 画最大值水平线
     */
    private Paint maxPaint;

    /**
     * 画最小值水平线
     */
    private Paint minPaint;

    /**
     * 画数据点和折线
     */
    private Paint linePaint;

    /**
     * 手势滚动
     */
    private OverScroller scroller;

    /**
     * 画选中状态的那个选中框的部分
     */
    private Paint selectPaint;

    /**
     * 画/选中的那个选中框的的文字
     */
    private Paint selectTextPaint;

    /**
     * 画滑动条的轨道
     */
    private Paint slidePaint;

    /**
     * 画滑动条上的那个+或者-的文字
     */
    private Paint slideTextPaint;

    /**
     * 选中框的背景图片
     */
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);

    /**
     * 选中框的左侧出现的框背景图片
     */
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);

    /**
     * 画选中框背景图片
     */
    private Paint bgPaint;

    // DIMENSION
    /**
     * View宽度
     */
    private int width;

    /**
     * View高度
     */
    private int height;

    // 坐标基础数据
    /**
     * 坐标原点x
     */
    private int xOri;

    /**
     * 坐标原点y
     */
    private int yOri;

    /**
     * X轴刻度间隔
     */
    private int xInterval = dpToPx(60);

    /**
     * Y轴刻度间隔
     */
    private int yInterval = dpToPx(80);

    /**
     * 第一个X刻度的x坐标，随滑动变化
     */
    private float xInit;

    /**
     * 第一个Y刻度的y坐标，随滑动变化
     */
    private float yInit;

    /**
     * 中间滑动范围x最小，用于辅助判断滑动数据的展示
     */
    private float minXInit;

    /**
     * 中间滑动范围y最小，用于辅助判断滑动数据的展示
     */
    private float minYInit;

    /**
     * 中间滑动范围x最大，用于辅助判断滑动数据的展示
     */
    private float maxXInit;

    /**
     * 中间滑动范围y最大，用于辅助判断滑动数据的展示
     */
    private float maxYInit;

    /**
     * 画点之间的连线之间的极限距离
     */
    private long disInterval;

    // 文字画布大小数据
    /**
     * X轴底部文字区域
     */
    private Rect xValueRect;

    /**
     * X轴滑动条可滑动的长度
     */
    private int slideWidth;

    /**
     * 相邻点超过该间隔时不连线，用于计算disInterval
     */
    private long offInterval;

    //滑动条数据
    /**
     * 滑动条轨道的粗细
     */
    private int slideHeight = dpToPx(10);

    /**
     * 滑块的大小
     */
    private int slideBarSize = dpToPx(25);

    /**
     * Y轴滑动条的滑动距离
     */
    private float ySlideLength = 0;

    /**
     * X轴滑动条的滑动距离
     */
    private float xSlideLength = 0;

    /**
     * Y轴的数据字体，距离Y轴的距离
     */
    private int yOffTextLength = dpToPx(4);

    /**
     * X轴的数据字体，距离X轴的距离
     */
    private int xOffTextLength = dpToPx(10);

    /**
     * 当前显示的数据序号，0表示显示全部
     */
    private int number;

    // Y轴数据
    /**
     * Y轴缩放时保持居中的温度值
     */
    private double yOffset = 0;

    /**
     * Y轴初始刻度间隔温度
     */
    private double step;

    /**
     * Y轴刻度数
     */
    private int yCount;

    // 轴数据
    /**
     * 折线数据点
     */
    private List<PointF> dataPoints = new ArrayList<>();

    /**
     * 贝塞尔曲线的控制点
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    /**
     * X轴的数据列表
     */
    private List<String> xValue = new ArrayList<>();

    /**
     * Y轴的数据列表
     */
    private List<Double> yValue = new ArrayList<>();

    /**
     * 温度单位
     */
    private String unit = "";

    // DATA
    /**
     * 所有的数据
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    /**
     * Sorted timestamps of each series, parallel to values: keys.get(n).get(i) is the i-th key of
     * values.get(n), so drawing and hit-testing can walk the samples by index. It is rebuilt every
     * time values is.
     */
    private List<List<Long>> keys = new ArrayList<>();

    /**
     * 当前天的0点起始时间
     */
    private long begin;

    /**
     * X轴缩放时保持位置的时间点
     */
    private long time = 0;

    /**
     * Y轴缩放后的刻度间隔
     */
    private double s = 0;
    // colors
    /**
     * 背景颜色
     */
    private int bgcolor = 0xFFF7F7F7;

    /**
     * XY轴颜色
     */
    private int xylinecolor = 0xFFE6E6E6;

    /**
     * XY轴粗细
     */
    private int xylinewidth = dpToPx(1);

    /**
     * XY轴字体颜色
     */
    private int xytextcolor = 0xff9E9E9F;

    /**
     * XY轴字体大小
     */
    private int xytextsize = spToPx(10);

    /**
     * 最大值线颜色
     */
    private int maxlinecolor = 0xFFFFDED1;

    /**
     * 最大值线粗细
     */
    private int maxlinewidth = dpToPx(1);

    /**
     * 最小值线颜色
     */
    private int minlinecolor = 0xFFD1EAFF;

    /**
     * 最小值线粗细
     */
    private int minlinewidth = dpToPx(1);

    /**
     * 选中线的粗细
     */
    private int selectlinewidth = dpToPx(2);

    /**
     * 折线的粗细
     */
    private int datalinewidth = dpToPx(2);

    /**
     * 折线颜色
     */
    private String[] colors = {"#ff5a27", "#f2bc18", "#7fcc14", "#3dcca8", "#4DB5FF", "#6B5DFE", "#F98715", "#3B81E3"};

    /**
     * X轴文字与下方滑动条之间的距离
     */
    private int slideInterval = dpToPx(10);

    // state
    /**
     * X轴当前刻度的分钟间隔
     */
    private int intervalMin;

    /**
     * 可选的X轴分钟间隔
     */
    private int[] intervalMins = new int[]{5, 10, 15, 20, 30, 60, 120, 180, 240};

    /**
     * 是否24小时计时器
     */
    private boolean is24Hour;

    /**
     * X轴每个刻度代表的毫秒数
     */
    private long timeInterval;

    /**
     * X轴上展示折点方框的状态 点击后是true
     */
    private boolean isShow = false;

    /**
     * 被点击选中的X折点index
     */
    private int selectIndex = -1;

    /**
     * Y轴最大温度
     */
    private int high;

    /**
     * Y轴最小温度
     */
    private int low;

    /**
     * 高温线的温度
     */
    private int highTemp;

    /**
     * 低温线的温度
     */
    private int lowTemp;

    /**
     * 模式，是否显示最大值，最小值的线
     */
    private String mode;

    // constraints
    /**
     * 最上面超出最大值的一点的距离
     */
    private int yOverLength = dpToPx(20);

    // temperature
    /**
     * 点击开始的X坐标
     */
    private float clickStartX;

    /**
     * 点击开始的Y坐标
     */
    private float clickStartY;

    /**
     * 设置数据
     */
    public boolean setValue(String unit, long begin, ArrayList<ArrayList<HistoryBean>> values, int number, String mode, int highTemp, int lowTemp, long offInterval, String[] colors, boolean is24Hour) {
        // Stops any running fling first, so computeScroll cannot overwrite the fresh xInit and
        // yInit computed in the next layout.
        scroller.abortAnimation();
        this.unit = unit;
        this.begin = begin;
        this.mode = mode;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.number = number;
        this.offInterval = offInterval;
        // A replacement palette is taken only when its first entry is set; each series index that
        // gets drawn still needs a colour at that index.
        if (colors != null && colors[0] != null) {
            this.colors = colors;
        }
        this.is24Hour = is24Hour;
        // Both sliders, the Y zoom step s, its centre yOffset, the X zoom anchor time and any
        // selection start again from rest for the new data.
        xSlideLength = 0;
        ySlideLength = 0;
        s = 0;
        yOffset = 0;
        time = 0;
        selectIndex = -1;
        isShow = false;
        xValue.clear();
        // X zoom restarts at the first entry of intervalMins, 5 minutes, which gives 288 labels
        // across the day.
        intervalMin = 5;
        initXValueList();

        yValue.clear();
        HistoryBean maxBean;
        HistoryBean minBean;
        // The scale range comes from all series when number is 0, otherwise only from series
        // number - 1. Collections.max and min throw on an empty list, so the series considered
        // must hold at least one sample.
        if (number == 0) {
            ArrayList<HistoryBean> maxBeans = new ArrayList<HistoryBean>();
            ArrayList<HistoryBean> minBeans = new ArrayList<HistoryBean>();
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).size() > 0) {
                    // Empty series are skipped here; each remaining series contributes its highest
                    // and lowest raw dpValue.
                    maxBeans.add(Collections.max(values.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                    minBeans.add(Collections.min(values.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                }
            }
            maxBean = Collections.max(maxBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minBean = Collections.min(minBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        } else {

            maxBean = Collections.max(values.get(number - 1), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minBean = Collections.min(values.get(number - 1), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        }


        double maxHistoryBean = maxBean.getDpValue() / 10.0;// dpValue以0.1为单位
        double minHistoryBean = minBean.getDpValue() / 10.0;
        // Ceil on the top and floor on the bottom keep every reading inside whole-degree bounds;
        // in the non-℃ branch a peak of 2123 tenths gives high 213.
        if (unit.equals("℃")) {
            high = ((int) Math.ceil((maxHistoryBean - 32) / 1.8));
            low = ((int) Math.floor((minHistoryBean - 32) / 1.8));// 取整数，向下取
        } else {
            high = ((int) Math.ceil(maxHistoryBean));
            low = ((int) Math.floor(minHistoryBean));// 取整数，向下取
        }

        if (number == 0) {
            // 6等份
            step = ((int) Math.ceil((high - low) / 6.0));
            if (step < 1) { //例如： 0 - -1，（最大值 - 最小值）
                step = 1;
            }
            // 8 labels spanning 7 steps, centred on the midpoint. E.g. high 212, low 70: step =
            // ceil(142 / 6) = 24, midpoint 141, start floor(141 - 84) = 57, giving labels 57, 81,
            // ... 225.
            int yStart = (int) Math.floor(Math.round((high + low) * 1.0 / 2) - 3.5 * step);
            yCount = 8;
            for (int i = 0; i < yCount; i++) {
                double yText = yStart + i * step;
                yValue.add(yText);
            }
        } else {// 4等份
            // Single-series view uses 6 labels over 5 rounded steps: high 180, low 100 gives step
            // 20, midpoint 140, start floor(140 - 50) = 90, so labels run 90 to 190.
            step = ((int) Math.round((high - low) * 1.0 / 4));//取整
            if (step < 1) { //例如： 0 - -1，（最大值 - 最小值）
                step = 1;
            }
            int yStart = (int) Math.floor(Math.round((high + low) * 1.0 / 2) - 2.5 * step);
            yCount = 6;
            for (int i = 0; i < yCount; i++) {
                double yText = yStart + i * step;
                yValue.add(yText);
            }
        }

        // high and low are moved to the outer labels, so the Y slider later rebuilds labels across
        // this widened range rather than across the data range.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();

        // Keeps only samples in the day [begin, begin + 24 h). The TreeMap sorts them by time, and
        // a repeated timestamp keeps the last value put. Celsius values are rounded to one decimal
        // by formatting with an English locale, so the '.' separator parses back.
        this.values.clear();
        for (int i = 0; i < values.size(); i++) {
            TreeMap<Long, Double> map = new TreeMap<Long, Double>();
            for (int j = 0; j < values.get(i).size(); j++) {
                if (values.get(i).get(j).getDateline() >= begin && values.get(i).get(j).getDateline() < begin + 86400000L) {
                    if (unit.equals("℃")) {
                        map.put(values.get(i).get(j).getDateline(), Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new Double((values.get(i).get(j).getDpValue() / 10.0 - 32) / 1.8))));
                    } else {
                        map.put(values.get(i).get(j).getDateline(), values.get(i).get(j).getDpValue() / 10.0);
                    }
                }
            }
            this.values.add(map);
        }
        keys.clear();
        for (int i = 0; i < this.values.size(); i++) {
            keys.add(new ArrayList<Long>(this.values.get(i).keySet()));
        }
        // Toggling GONE and then VISIBLE requests a new layout, so onLayout reruns its axis sizing
        // and initial scroll for the new labels and data even when the view size is unchanged.
        setVisibility(GONE);
        setVisibility(VISIBLE);
        invalidate();
        // 判断传进来的数据是否有值
        boolean hasValue = false;
        // True when the shown series, or for number 0 any series, has at least one sample inside
        // the day.
        if (number > 0) {
            hasValue = this.values.get(number - 1).size() != 0;
        } else {
            for (int i = 0; i < this.values.size(); i++) {
                if (this.values.get(i).size() != 0) {
                    hasValue = true;
                    break;
                }
            }
        }
        return hasValue;
    }

    /**
     * Rebuilds xValue with one label every intervalMin minutes from midnight and sets timeInterval
     * to that span in milliseconds; 15 gives 96 labels and 900000 ms. Each entry of intervalMins
     * divides 1440, so the labels stop one interval before midnight.
     */
    private void initXValueList() {
        timeInterval = intervalMin * 60 * 1000;
        int size = 24 * 60 / intervalMin;
        xValue.clear();
        for (int i = 0; i < size; i++) {
            int minute = intervalMin * i;
            int minutes = minute % 60;
            int hour = minute / 60;
            String minuteTemp = minutes < 10 ? "0" + minutes : ("" + minutes);
            String hourString = hour < 10 ? "0" + hour : ("" + hour);
            if (is24Hour) {
                xValue.add(hourString + ":" + minuteTemp);
            } else {
                // 12-hour labels: hour 0 shows as 12 AM, 12 stays 12 PM, and 13 to 23 drop by 12,
                // so minute 810 becomes "01:30 PM".
                if (hour < 12) {
                    xValue.add((hour == 0 ? "12" : hourString) + ":" + minuteTemp + " AM");
                } else {
                    hour = hour > 12 ? hour - 12 : hour;
                    hourString = hour < 10 ? "0" + hour : ("" + hour);
                    xValue.add(hourString + ":" + minuteTemp + " PM");
                }
            }
        }
    }

    public HistoryTrendView(Context context) {
        this(context, null);
    }


    public HistoryTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryTrendView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
        scroller = new OverScroller(context);

        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        // One thumb drawable serves both sliders; drawSlide moves its bounds before each of the
        // two draws.
        slideBar = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
    }

    /**
     * Sets up one Paint per drawing role from the size and colour fields. linePaint gets its
     * colour per series at draw time, and bgPaint stays default for drawing bitmaps.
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

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(0xFFFFFFFF);

        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(0xFF000000);
        selectTextPaint.setStyle(Paint.Style.FILL);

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


        bgPaint = new Paint();


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Text-dependent margins are measured only when the size changes. xOri leaves room for the
        // widest Y label (at least as wide as "00000"), a gap and the vertical slider. yOri leaves
        // room below for the tallest X label, gaps and the horizontal slider.
        if (changed) {
            width = getWidth();
            height = getHeight();
            Rect yOffRect = getTextBounds("00000", xyTextPaint);
            float yOffWidth = yOffRect.width();
            for (int i = 0; i < yValue.size(); i++) {
                yOffRect = getTextBounds(String.valueOf(yValue.get(i)), xyTextPaint);
                if (yOffRect.width() > yOffWidth) {
                    yOffWidth = yOffRect.width();
                }
            }
            xOri = (int) (yOffWidth + xylinewidth + yOffTextLength + slideBarSize);

            // xValueRect keeps the bounds of the widest X label, starting from "000".
            float xOffHeight = (xValueRect = getTextBounds("000", xyTextPaint)).height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect xTextRect = getTextBounds("" + xValue.get(i), xyTextPaint);
                if (xTextRect.height() > xOffHeight) {
                    xOffHeight = xTextRect.height();
                }
                if (xTextRect.width() > xValueRect.width()) {
                    xValueRect = xTextRect;
                }
            }
            yOri = (int) (height - xOffHeight - xylinewidth - xOffTextLength - slideBarSize - slideInterval);
            // Length the horizontal thumb can travel, from xOri to half a thumb before the right
            // edge.
            slideWidth = width - slideBarSize / 2 - xOri;
        }

        // Everything from here runs on every layout pass. Y ticks share the height above yOri less
        // yOverLength: 8 labels with yOri 560 and a 20 px margin give 540 / 7 = 77 px per step.
        // Six X intervals fit across the plot width.
        yInterval = (yOri - yOverLength) / (yCount - 1);// y上间隔就是yOri-yOverLength的高度除以间隔数
        xInterval = (width - xOri) / 6;// 可见区域内显示6个X刻度间隔
        // Pixel gap above which neighbouring points are not joined. It scales with xInterval:
        // offInterval 10 and xInterval 100 give 201 px.
        disInterval = offInterval * xInterval / 5 + 1;
        xInit = maxXInit = xOri;
        // Leftmost position of the first tick, so that the last label cell ends at the right edge:
        // width 700 with 288 labels of 100 px gives -28100.
        minXInit = width - xInterval * xValue.size();
        yInit = maxYInit = yOri;
        // yInit is later clamped between maxYInit and height - minYInit, which equals yInterval *
        // (labels - 1) + yOverLength. Raising yInit moves ticks down, and those below yOri are
        // hidden, bringing higher labels into view.
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

        // 视图位置计算，当横坐标轴滚动条初次运行时
        if (keys.size() != 0) {
            // Offset of the latest sample from midnight. It is taken over all non-empty series for
            // number 0, or from the shown series otherwise; 0 keeps the start of the day in view.
            long offset = 0;
            if (number == 0) {
                List<Long> maxs = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    if (keys.get(i) != null && keys.get(i).size() > 0) {
                        maxs.add(keys.get(i).get(keys.get(i).size() - 1));
                    }
                }
                if (maxs.size() != 0) {
                    offset = Collections.max(maxs) - begin;
                }
            } else if (keys.get(number - 1).size() != 0) {
                // 最大的时间-开始时间 = 中间滑块下需要左移的长度
                offset = keys.get(number - 1).get(keys.get(number - 1).size() - 1) - begin;
            }
            // 按最后一条数据的时间偏移X轴，使其出现在可见范围内
            xInit = xInit - Float.valueOf("" + offset * xInterval / timeInterval) + xInterval * (2);

            // The shift above puts the latest sample two intervals right of xOri. An offset of 1 h
            // with timeInterval 300000 and xInterval 100 is 12 intervals, so xInit = 100 - 1200 +
            // 200 = -900 before this clamp. The product is divided in long arithmetic, so it
            // truncates to whole pixels.
            if (xInit < minXInit) {// 限制滑动范围
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measures text into a new Rect; the results size the margins and centre the labels.
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: grid first, then the series (which also paint the max/min lines and the
        // selection box), then the sliders on top.
        drawXY(canvas);
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    private void drawSlide(Canvas canvas) {
        // The horizontal track runs along the bottom from xOri to half a thumb from the right
        // edge, with "+" at its left end and "—" at its right. The thumb sits xSlideLength past
        // xOri.
        Rect rect = getTextBounds("+", slideTextPaint);
        canvas.drawRect(new RectF(xOri, height - slideBarSize / 2 - slideHeight / 2, width - slideBarSize / 2, height - slideBarSize / 2 + slideHeight / 2), slidePaint);
        canvas.drawText("+", 0, "+".length(), xOri + rect.width() / 2, height - slideBarSize / 2 - slideHeight / 2 + rect.height() * 3 / 2, slideTextPaint);
        canvas.drawText("—", 0, "—".length(), width - slideBarSize / 2 - rect.width() * 2, height - slideBarSize / 2 - slideHeight / 2 + rect.height() * 3 / 2, slideTextPaint);

        slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize, (int) (xOri + slideBarSize / 2 + xSlideLength), height));
        slideBar.draw(canvas);


        // The vertical track runs down the left strip from half a thumb below the top to yOri,
        // with "+" at the top and "—" at the bottom. The thumb rises ySlideLength above yOri.
        canvas.drawRect(new RectF(slideBarSize / 2 - slideHeight / 2, slideBarSize / 2, slideBarSize / 2 + slideHeight / 2, yOri), slidePaint);
        canvas.drawText("+", 0, "+".length(), slideBarSize / 2 - rect.width() / 2, rect.height() * 3 / 2 + slideBarSize / 2, slideTextPaint);
        canvas.drawText("—", 0, "—".length(), slideBarSize / 2 - rect.width() / 2 - dpToPx(1), yOri - rect.height() / 2, slideTextPaint);

        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);
    }

    // draw XY
    private void drawXY(Canvas canvas) {
        // 画Y轴
        canvas.drawLine(xOri - xylinewidth / 2, yOri, xOri - xylinewidth / 2, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        xyTextPaint.setColor(xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            // 求出画每个Y上隔断的位置，yInit-i*yInterval
            float yPosition = yInit - i * yInterval;// y上间隔
            // Only ticks at or above yOri are drawn, so lower ticks pushed under the origin by
            // vertical panning disappear. Grid lines reach the end of the last X cell, so they
            // move with the X axis.
            if (yPosition <= yOri) {
                // 画Y数据
                canvas.drawLine(xOri + xylinewidth, yPosition + xylinewidth / 2, xInit + xInterval * xValue.size(), yPosition + xylinewidth / 2, xyPaint);
                String value = String.valueOf(yValue.get(i));
                Rect yTextBounds = getTextBounds(value, xyTextPaint);
                // Labels are right-aligned against the axis and vertically centred on their tick.
                canvas.drawText(value, 0, value.length(), xOri - xylinewidth - yOffTextLength - yTextBounds.width(), yPosition + yTextBounds.height() / 2, xyTextPaint);
            }
        }

        // 画X轴数据
        canvas.drawLine(xOri, yOri + (xylinewidth / 2), xInit + xInterval * xValue.size(), yOri + (xylinewidth / 2), xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            //求出画每个x上隔断的位置，xinit + i*xInterval
            float xPosition = xInit + i * xInterval;
            // Ticks left of xOri are skipped so the Y label column stays clear; each label is
            // centred under its tick.
            if (xPosition >= xOri) {
                // 画X轴刻度竖线
                canvas.drawLine(xPosition, yOri, xPosition, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
                //画X数据
                String position = xValue.get(i);
                Rect xTextBounds = getTextBounds(position, xyTextPaint);
                canvas.drawText(position, 0, position.length(), xPosition - xTextBounds.width() / 2,
                        yOri + xylinewidth + xOffTextLength + xTextBounds.height(), xyTextPaint);
            }
        }
    }

    //画最大小值水平线
    private void drawMaxMin(Canvas canvas) {
        // Called only when one series is shown, and it needs at least two labels. A temperature t
        // maps to yInit - yInterval * (t - yValue[0]) / (yValue[1] - yValue[0]); with labels 90
        // and 110, a highTemp of 150 sits three intervals above the first tick. Mode "10" draws
        // only the high line, "11" draws both, and any other mode or an empty series draws none.
        if (keys.get(number - 1).size() != 0) {
            if ("10".equals(mode)) {
                float maxPosition = yInit - Float.valueOf("" + yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                canvas.drawLine(xOri, maxPosition, xInit + xInterval * xValue.size(), maxPosition, maxPaint);
            } else if ("11".equals(mode)) {
                float maxPosition = yInit - Float.valueOf("" + yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                canvas.drawLine(xOri, maxPosition, xInit + xInterval * xValue.size(), maxPosition, maxPaint);
                float minPosition = yInit - Float.valueOf("" + yInterval * (lowTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                canvas.drawLine(xOri, minPosition, xInit + xInterval * xValue.size(), minPosition, minPaint);
            }
        }
    }

    /**
     * Turns series n into screen points with the same mapping as the axes, then gets curve control
     * points from ControlPoint.getControlPointList. A sample closer than timeInterval / 5 to the
     * last kept one is dropped, so 5-minute labels keep at most one point per minute. Because
     * pretime starts at 0, the first sample is kept whenever its timestamp is at least that gap.
     */
    private void initPoint(int n) {
        dataPoints.clear();
        long pretime = 0;
        for (int i = 0; i < values.get(n).size(); i++) {
            if (keys.get(n).get(i) - pretime >= timeInterval / 5) {
                pretime = keys.get(n).get(i);
                long offset = keys.get(n).get(i) - begin;
                float x = xInit + Float.valueOf("" + offset * xInterval / timeInterval);
                float y = yInit - Float.valueOf("" + yInterval * (values.get(n).get(keys.get(n).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                PointF p = new PointF(x, y);
                dataPoints.add(p);
            }
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    private void drawBrokenLine(Canvas canvas) {
        // The series are drawn into an offscreen layer bounded above yOri, so nothing crosses
        // below the X axis. The CLEAR rectangle at the end wipes everything left of xOri before
        // the layer is composited back.
        int canvasLayer = canvas.saveLayer(0, 0, width, yOri, null, Canvas.ALL_SAVE_FLAG);//图层要覆盖全面

        linePaint.setStyle(Paint.Style.STROKE);
        // Single-series view strokes with colors[number - 1]; the all-series branch below repeats
        // the same drawing with colors[n].
        if (number != 0) {
            // 只画一种颜色
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            if (dataPoints.size() > 1) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                // Walks each segment from k to k+1. A segment wider than disInterval pixels is
                // left open. The next point then starts a new run with moveTo, or becomes a 1 dp
                // dot if the segment after it is also open or it is the last point. Closer points
                // are joined by a cubic curve through the outgoing control of k and the incoming
                // control of k+1.
                for (int k = 0; k < controlPoints.size() - 1; k++) {
                    if (Math.abs((int) dataPoints.get(k + 1).x - (int) dataPoints.get(k).x) > disInterval) {// 相邻两点间隔过大，不连线
                        if (k + 1 < dataPoints.size() - 1) {
                            if (Math.abs((int) dataPoints.get(k + 2).x - (int) dataPoints.get(k + 1).x) > disInterval) {// 前后都断开的孤立点只画点
                                canvas.drawCircle(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y, dpToPx(1), linePaint);
                            } else {
                                path.moveTo(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y);
                            }
                        } else {
                            canvas.drawCircle(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y, dpToPx(1), linePaint);
                        }
                    } else {
                        path.cubicTo(controlPoints.get(k).getConPoint2().x, controlPoints.get(k).getConPoint2().y, controlPoints.get(k + 1).getConPoint1().x, controlPoints.get(k + 1).getConPoint1().y, dataPoints.get(k + 1).x, dataPoints.get(k + 1).y);//画三次贝塞尔曲线
                    }
                }
                canvas.drawPath(path, linePaint);
            } else if (dataPoints.size() == 1) {
                canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
            }
        } else {
            // Same gap and dot rules as above, with one pass per series; later series paint over
            // earlier ones.
            for (int n = 0; n < values.size(); n++) {
                linePaint.setColor(Color.parseColor(colors[n]));
                initPoint(n);
                Path path = new Path();
                if (dataPoints.size() > 1) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                    for (int k = 0; k < controlPoints.size() - 1; k++) {
                        if (Math.abs((int) dataPoints.get(k + 1).x - (int) dataPoints.get(k).x) > disInterval) {// 相邻两点间隔过大，不连线
                            if (k + 1 < dataPoints.size() - 1) {
                                if (Math.abs((int) dataPoints.get(k + 2).x - (int) dataPoints.get(k + 1).x) > disInterval) {// 前后都断开的孤立点只画点
                                    canvas.drawCircle(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y, dpToPx(1), linePaint);
                                } else {
                                    path.moveTo(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y);
                                }
                            } else {
                                canvas.drawCircle(dataPoints.get(k + 1).x, dataPoints.get(k + 1).y, dpToPx(1), linePaint);
                            }
                        } else {
                            path.cubicTo(controlPoints.get(k).getConPoint2().x, controlPoints.get(k).getConPoint2().y, controlPoints.get(k + 1).getConPoint1().x, controlPoints.get(k + 1).getConPoint1().y, dataPoints.get(k + 1).x, dataPoints.get(k + 1).y);//画三次贝塞尔曲线
                        }
                    }
                    canvas.drawPath(path, linePaint);
                } else if (dataPoints.size() == 1) {
                    canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
                }
            }
        }

        // The max/min lines and the selection box go inside the layer, so they are clipped the
        // same way as the series.
        if (number != 0) {
            drawMaxMin(canvas);//绘制最大高温度与最对低温度
            drawBox(canvas);//画选中框
        }
        //清空超出矩形范围的路径
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR erases the layer's pixels in the rectangle left of xOri. The transfer mode is
        // removed afterwards so linePaint draws normally on the next frame.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        canvas.restoreToCount(canvasLayer);
    }

    /**
     * Finds the sample at selectIndex in the shown series, maps it to the screen with the axis
     * formula, and draws its floating box with that sample's time and value. The index counts
     * every sample, not only those kept by initPoint, which matches how clickAction assigns it.
     */
    private void drawBox(Canvas canvas) {
        if (isShow) {
            // Uses the default time zone. The 12-hour pattern carries the AM/PM marker, as the axis
            // labels do.
            SimpleDateFormat dateFormat;
            if (is24Hour) {
                dateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                dateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
            }
            // 画选中框
            // 初始拿到的时间的毫秒减去当天起始时间的毫秒，得到和当天0点相差的时间戮
            if (keys.get(number - 1).size() != 0) {
                for (int i = 0; i < values.get(number - 1).size(); i++) {
                    long offset = keys.get(number - 1).get(i) - begin;
                    float xPosition = xInit + Float.valueOf("" + offset * xInterval / timeInterval);
                    float yPosition = yInit - Float.valueOf("" + yInterval * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)));
                    if (selectIndex == i) {
                        String time = dateFormat.format(new Date(keys.get(number - 1).get(i)));
                        drawFloatTextBox(canvas, xPosition, yPosition, time, values.get(number - 1).get(keys.get(number - 1).get(i)));
                    }
                }
            }
        }
    }

    /**
     * 绘制自带风格内容的飘浮选中框
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double temperature) {
        //画选中点的竖线
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.STROKE);
        // The selection line runs from yOri up to the top tick, without the yOverLength margin the
        // grid lines use.
        canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1), selectPaint);

        //画点的白色底
        selectPaint.setColor(0xFFFFFFFF);
        selectPaint.setStyle(Paint.Style.FILL);
        // The point marker is a filled white 4 dp disc under a 2 dp ring in the axis text colour.
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);

        //画点
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);

        int selectHeight = selectBg.getHeight();
        // A reading below the second-highest label gets its box above the point, and a higher one
        // gets it below. A point within the last xInterval of the right edge flips the box to the
        // left side.
        if (temperature < yValue.get(yValue.size() - 2)) {
            Rect selectTextRect = getTextBounds("0", selectTextPaint);
            if (x < width - xInterval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - selectHeight + dpToPx(5), bgPaint);
                // 画dp数据
                selectTextPaint.setColor(0xFF000000);
                // The value text starts two digit widths plus 8 dp right of the point, and the
                // time sits one and a half text heights beneath it.
                String value = String.format(Locale.ENGLISH, "%.1f", temperature) + unit;//%.1f,1代表保留一位小数,f代表浮点型
                canvas.drawText(value, selectTextRect.width() * 2 + x + dpToPx(8), y - selectHeight / 2, selectTextPaint);
                // 画时间
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, selectTextRect.width() * 2 + x + dpToPx(8), y - selectHeight / 2 + selectTextRect.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - selectHeight + dpToPx(5), bgPaint);
                // 画dp数据
                selectTextPaint.setColor(0xFF000000);
                String value = String.format(Locale.ENGLISH, "%.1f", temperature) + unit;//%.1f,1代表保留一位小数,f代表浮点型
                canvas.drawText(value, x - selectTextRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - selectHeight / 2, selectTextPaint);
                // 画时间
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - selectTextRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - selectHeight / 2 + selectTextRect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            Rect selectTextRect = getTextBounds("0", selectTextPaint);
            if (x < width - xInterval) {
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                // 画dp数据
                selectTextPaint.setColor(0xFF000000);
                String value = String.format(Locale.ENGLISH, "%.1f", temperature) + " " + unit;//%.1f,1代表保留一位小数,f代表浮点型
                canvas.drawText(value, selectTextRect.width() * 2 + x + dpToPx(8), y + selectHeight / 2 - dpToPx(10), selectTextPaint);
                // 画时间
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, selectTextRect.width() * 2 + x + dpToPx(8), y + selectHeight / 2 + selectTextRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                // 画dp数据
                selectTextPaint.setColor(0xFF000000);
                String value = String.format(Locale.ENGLISH, "%.1f", temperature) + " " + unit;//%.1f,1代表保留一位小数,f代表浮点型
                canvas.drawText(value, x - selectTextRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + selectHeight / 2 - dpToPx(10), selectTextPaint);
                // 画时间
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - selectTextRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + selectHeight / 2 + selectTextRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //设置单击事件，如果滑动距离小于5就时，触发点击事件
        switch (event.getAction()) {
            // Records where the gesture starts. Later MOVE events use this start point, not the
            // current one, to decide which slider they drive, if any.
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px horizontally of the press counts as a tap, whatever the
                // vertical travel. Taps select points only in single-series view.
                if (Math.abs(event.getX() - clickStartX) < 5) {//点中框出现
                    if (number != 0) {
                        clickAction(event);//选中点击位置的数据点
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //设置滑动效果 计算x滑动百分比 滑动X轴
                if (clickStartX > xOri - slideBarSize / 2 && clickStartX < width && clickStartY > yOri && clickStartY < height) {
                    // The gesture began in the bottom strip below yOri, so the thumb follows the
                    // finger, clamped to [0, slideWidth].
                    xSlideLength = event.getX() - xOri;
                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else {
                        if (xSlideLength > slideWidth) {
                            xSlideLength = slideWidth;
                        }
                    }
                    // The track is cut into eight notches, one for each step between the nine
                    // intervalMins, and integer division makes notchWidth whole pixels. slideWidth
                    // 800 gives 100 px notches, and a thumb at 250 px picks index 2, which is 15
                    // minutes.
                    float notchWidth = slideWidth / (intervalMins.length - 1);
                    // On the first move of a drag, the time under the point two intervals right of
                    // xOri is stored as the zoom anchor. xOri 100, xInit -900, xInterval 100 and
                    // timeInterval 300000 give (100 + 900 + 200) * 3000 = 3600000 ms after begin.
                    if (time == 0) {
                        time = (long) ((xOri - xInit + xInterval * 2) * timeInterval / xInterval) + begin;
                    }
                    intervalMin = intervalMins[(int) (xSlideLength / notchWidth)];
                    // After the labels are rebuilt for the new interval, xInit is recomputed from
                    // the anchor with the same two-interval offset as onLayout, so the anchored
                    // time stays put while the scale changes. The event is consumed before the
                    // gesture detector sees it, so the chart does not also pan.
                    initXValueList();
                    minXInit = width - xInterval * xValue.size();
                    xInit = maxXInit = xOri;
                    xInit = maxXInit - Float.valueOf("" + (time - begin) * xInterval / timeInterval) + xInterval * (2);
                    if (xInit < minXInit) {// 限制滑动范围
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }
                    invalidate();
                    return true;
                }
                //滑动Y轴计算百分比
                if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2) {
                    // The gesture began in the left strip, so the thumb height above yOri is
                    // clamped to [0, yOri - half a thumb].
                    ySlideLength = yOri - event.getY();

                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else {
                        if (ySlideLength > yOri - slideBarSize / 2) {
                            ySlideLength = yOri - slideBarSize / 2;
                        }
                    }
                    // s is the zoomed label step. Below step 10 the track has one notch per 0.1
                    // degree of step, otherwise one per whole degree, and each notch the thumb
                    // rises takes one unit off. Step 5 on a 500 px track gives 50 notches of 10
                    // px, so a thumb at 250 px gives s = 2.5. s is then held between the unit size
                    // and step.
                    double init = 0.1;
                    if (step < 10) {
                        double notchWidth = (yOri - slideBarSize / 2) / (step / 0.1);
                        s = step - Math.floor(ySlideLength / notchWidth) * 0.1;
                    } else {
                        init = 1;
                        double notchWidth = (yOri - slideBarSize / 2) / step;
                        s = step - Math.floor(ySlideLength / notchWidth);
                    }
                    s = s < init ? init : (s > step ? step : s);
                    // Labels are rebuilt from low toward high every s and rounded to one decimal:
                    // low 90, high 190 and s 2.5 give 41 labels. yInterval stays the same, so the
                    // grid grows taller and its upper part is reached by vertical panning.
                    int i = (int) Math.floor((high - low) / s);
                    yValue.clear();
                    for (int j = 0; j < i + 1; j++) {
                        double yText = low + s * j;// Y轴刻度值
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", yText)));
                    }

                    yInit = maxYInit = yOri;
                    // minYInit is recomputed for the new label count, which widens the vertical
                    // pan range.
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

                    if (yOffset == 0) {
                        yOffset = (high + low) / 2.0;
                    }
                    // yOffset is the temperature held in place while zooming, at first the centre
                    // of the range. It is placed 3.5 intervals above yOri: yOffset 140, low 90 and
                    // s 2.5 add (20 - 3.5) = 16.5 intervals to yInit before the clamp.
                    yInit = yInit + Float.valueOf("" + ((yOffset - yValue.get(0)) / s - 3.5) * yInterval);
                    if (yInit < maxYInit) {// 限制滑动范围
                        yInit = maxYInit;
                    } else if (yInit > height - minYInit) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                }
                if (s != 0)// s为0表示Y轴还未缩放过
                {
                    // Any other move, such as a pan of the chart, inverts the placement formula to
                    // record which temperature now sits 3.5 intervals above yOri, so the next Y
                    // zoom keeps the current view.
                    yOffset = low + ((yInit - yOri) / yInterval + 3.5) * s;
                }
                // Clearing it makes the next X-slider drag read a fresh anchor from the panned
                // position.
                time = 0;// 滑动结束后，时间就无效了
                break;
        }

        // Events no slider consumed reach the detector, which pans and flings. Returning true
        // keeps this view receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    // 坐标轴移动手势处理类
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // 点下时结束滑动
            scroller.abortAnimation();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Pans by the scroll delta. X stays within [minXInit, maxXInit] and Y within
            // [maxYInit, height - minYInit], the same bounds onFling hands to the scroller.
            xInit = xInit - distanceX;
            yInit = yInit - distanceY;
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

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts a fling from the current tick position; computeScroll then feeds the scroller
            // position back into xInit and yInit on each frame.
            scroller.fling((int) xInit, (int) yInit, (int) velocityX, (int) velocityY, (int) minXInit, (int) maxXInit, (int) maxYInit, (int) (height - minYInit));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the fling runs, the first tick follows the scroller and another frame is
        // requested; once it ends, xInit and yInit stay where it stopped.
        if (scroller.computeScrollOffset()) {
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Hit-tests only the samples initPoint would keep, using the same thinning, and only
     * horizontally: a tap within xInterval / 10 pixels of a point's x selects it. The first match
     * in time order wins, and tapping the point already selected clears the selection. A tap that
     * hits no point leaves the selection as it was.
     */
    private void clickAction(MotionEvent event) {
        float xPosition;
        float x = event.getX();
        // 查找点中的折点
        long pretime = 0;
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            if (keys.get(number - 1).get(i) - pretime >= timeInterval / 5) {
                pretime = keys.get(number - 1).get(i);
                long offset = keys.get(number - 1).get(i) - begin;
                xPosition = xInit + Float.valueOf("" + offset * xInterval / timeInterval);
                if (x >= xPosition - xInterval / 10 && x <= xPosition + xInterval / 10) {// interval 间隔
                    if (selectIndex != i) {
                        selectIndex = i;
                        isShow = true;
                        invalidate();
                    } else {
                        isShow = false;
                        selectIndex = -1;
                        invalidate();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Replaces the series data using the begin and unit from the last setValue, without
     * recomputing labels, layout, scroll or zoom, so new samples appear on the current scale.
     * selectIndex keeps its value and now refers to the same position in the new data.
     */
    public void refreshLine(ArrayList<ArrayList<HistoryBean>> values) {
        this.values.clear();
        for (int i = 0; i < values.size(); i++) {
            TreeMap<Long, Double> map = new TreeMap<Long, Double>();
            for (int j = 0; j < values.get(i).size(); j++) {
                if (values.get(i).get(j).getDateline() >= begin && values.get(i).get(j).getDateline() < begin + 86400000L) {
                    if (unit.equals("℃")) {
                        map.put(values.get(i).get(j).getDateline(), Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new Double((values.get(i).get(j).getDpValue() / 10.0 - 32) / 1.8))));
                    } else {
                        map.put(values.get(i).get(j).getDateline(), values.get(i).get(j).getDpValue() / 10.0);
                    }
                }
            }
            this.values.add(map);
        }
        keys.clear();
        for (int i = 0; i < this.values.size(); i++) {
            keys.add(new ArrayList<Long>(this.values.get(i).keySet()));
        }
        invalidate();
    }

    /**
     * Rounds half away from zero: density 2.75 and 10 dp give 27.5 + 0.5, so 28 px, and -10 dp
     * gives -28.
     */
    private int dpToPx(int dp) {
        float res = getContext().getResources().getDisplayMetrics().density;
        return (int) (res * dp + ((dp >= 0 ? 1 : -1) * 0.5f));
    }

    /**
     * Same rounding, but scaledDensity includes the user's font scale, so text sizes follow that
     * setting.
     */
    private int spToPx(int dp) {
        float res = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (res * dp + ((dp >= 0 ? 1 : -1) * 0.5f));
    }
}
