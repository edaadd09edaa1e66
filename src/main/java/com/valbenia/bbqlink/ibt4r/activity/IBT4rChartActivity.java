/*
 * Android screen that charts one day of temperature history for a grill probe, or for all four
 * probes together, and lets the user share that chart. It is the view half of a presenter pair:
 * clicks on the day arrows, the date, the probe buttons and the "all" toggle update local state
 * and are passed to IBT4rChartPresenter, which calls back into initDataView, initProbeView,
 * initTrendChart, initDateView and the update methods. Shared state ties these together: calendar
 * holds the chosen day, begin is its midnight timestamp, and isAll picks the single-probe or
 * all-probe layout. mode, lowTemp and hightTemp are stored by initDataView and later drawn by
 * initTrendChart, so the chart shows whatever values were stored last. sharePath keeps the file
 * from the last share and hands it to the presenter in onActivityResult.
 */
package com.valbenia.bbqlink.ibt4r.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.widget.HistoryTrendView;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.widget.BBQDateTimeDialog;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rChartPresenter;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IBT4rChartActivity extends BaseActivity implements View.OnClickListener, IIBT4rChartView {
    private ImageView iconImage;
    private ImageView emptyImage;
    private ImageView rightImage;
    private ImageView leftImage;
    private TextView nameText;
    private TextView lowText;
    private TextView highText;
    private TextView currentText;
    private TextView curUnitText;
    private TextView dateText;
    private TextView allText;
    private TextView trendUnitText;

    private RelativeLayout currentLayout;

    private RelativeLayout bgLayout;

    private HistoryTrendView trendView;
    private LoadingDialog loadingDialog;

    private List<TextView> probeTexts;
    private LinearLayout noPresetLayout;

    private LinearLayout infoLayout;

    private LinearLayout presetLayout;
    private LinearLayout noCurrentLayout;

    /**
     * True while the "all probes" view is active; it decides layouts in initProbeView,
     * initTrendChart and the share dialog.
     */
    private boolean isAll = false;
    /**
     * Preset low and high alarm temperatures, already converted to the display unit and rounded by
     * initDataView, and passed to the trend view as limit lines.
     */
    private int lowTemp;
    private int hightTemp;
    /**
     * Preset mode string from the probe bean ("00", "10", "11" or other), kept for the trend view.
     */
    private String mode;
    /**
     * The day being viewed; the arrows and the date dialog change it in place, and initDateView
     * reads it back.
     */
    private Calendar calendar;
    /**
     * Day shown before the date dialog opened, restored if the dialog is cancelled.
     */
    private Date oldDate;
    /**
     * Start-of-day timestamp for the chosen day, set in initDateView and used as the chart origin
     * and for the file share.
     */
    private long begin;
    /**
     * Path returned by the last share call, passed back to the presenter when the share activity
     * returns.
     */
    private String sharePath = null;

    private IBT4rChartPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibt4r_chart);
        loadingDialog = new LoadingDialog(this);
        calendar = Calendar.getInstance();
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released first, then any loading dialog still showing is dismissed so
        // it is not left attached to a finished activity.
        mPresenter.onDestroy();
        if (loadingDialog !=  null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored sharePath goes along so the presenter can deal with the file it created for
        // the share.
        mPresenter.onActivityResult(requestCode,resultCode,data,sharePath);
    }

    /**
     * goBack and share take a View so they can act as click handlers; share runs only after the
     * storage permission check.
     */
    public void goBack(View view){
        finish();
    }

    public void share(View view){
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void initViews() {
        iconImage = (ImageView) findViewById(R.id.iv_bbq_graph_icon);
        emptyImage = (ImageView) findViewById(R.id.iv_bbq_graph_empty);
        rightImage = (ImageView) findViewById(R.id.iv_bbq_graph_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_bbq_graph_arrow_left);
        nameText = (TextView) findViewById(R.id.tv_bbq_graph_name);
        lowText = (TextView) findViewById(R.id.tv_bbq_graph_low);
        highText = (TextView) findViewById(R.id.tv_bbq_graph_high);
        currentText = (TextView) findViewById(R.id.tv_graph_current_temp);
        curUnitText = (TextView) findViewById(R.id.tv_graph_current_unit);
        dateText = (TextView) findViewById(R.id.tv_bbq_graph_date);
        allText = (TextView) findViewById(R.id.tv_graph_probe_all);
        trendUnitText = (TextView) findViewById(R.id.tv_trend_graph_unit);
        infoLayout = (LinearLayout) findViewById(R.id.ll_graph_probe_info);
        trendView = (HistoryTrendView) findViewById(R.id.bbq_graph_trend);
        noPresetLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_no_preset);
        presetLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_preset);
        noCurrentLayout = findViewById(R.id.ll_bbq_graph_no_current);
        bgLayout = (RelativeLayout) findViewById(R.id.bbq_background1);
        currentLayout = (RelativeLayout) findViewById(R.id.rl_bbq_graph_current_temp);
        // The four buttons are kept in probe order, so list index i stands for probe number i + 1
        // everywhere below.
        probeTexts = new ArrayList<>();
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe1));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe2));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe3));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe4));
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        for (int i = 0; i < probeTexts.size(); i++) {
            final int finalI = i;
            probeTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Probe numbers sent to the presenter are 1-based, hence finalI + 1.
                    mPresenter.clickProbeText(finalI + 1);
                }
            });
        }
    }

    private void initPresenter() {
        // The activity is passed twice, as the context and as the IIBT4rChartView callback target.
        mPresenter = new IBT4rChartPresenter(this,this);
    }

    private void requestPermission(String[] permissionGroup) {
        // Only the first permission in the group is checked. RQEUEST_STORAGE_PERMISSION must match the check in
        // onRequestPermissionsResult. Below API 23 permissions are granted at install, so the
        // dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否是6.0以上
            if (checkSelfPermission(permissionGroup[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissionGroup, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read; if it is denied or the array is empty, nothing
        // happens and the share dialog stays closed.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否是6.0以上
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bbq_graph_arrow_right:
                // Calendar is lenient by default, so day + 1 on the last day of a month rolls into
                // the next month; only the date changes, not the time of day.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+1);
                mPresenter.initHistoryChart();
                break;
            case R.id.iv_bbq_graph_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)-1);
                mPresenter.initHistoryChart();
                break;
            case R.id.tv_bbq_graph_date:
                // The current day is saved before the dialog opens because the dialog works on the
                // same calendar object.
                oldDate=calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe_all:
                // Flips between single-probe and all-probe views before the presenter redraws.
                if (isAll){
                    isAll=false;
                }else{
                    isAll=true;
                }
                mPresenter.clickAllBtn();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    public void setProgressText(String progress) {
        // Progress text is applied only while the dialog is visible; updates sent while it is
        // hidden are dropped.
        if (loadingDialog.isShowing()){
            loadingDialog.setDialogText(progress);
        }
    }

    @Override
    public void initDataView(ProbeBean bean, String unit) {
        // chart_unit is a format string with a placeholder for the unit symbol.
        trendUnitText.setText(String.format(getString(R.string.chart_unit),unit));
        if (!bean.getMode().equals("00")) {
            // Icon indexes above 10 show the bean's own name with the last built-in image (index
            // 11); lower indexes take both name and image from the preset tables.
            if (bean.getIconIndex() > 10) {
                nameText.setText(bean.getName());
                iconImage.setImageResource(BBQ4tBwDataUtils.images[11]);
            } else {
                nameText.setText(BBQ4tBwDataUtils.names[bean.getIconIndex()]);
                iconImage.setImageResource(BBQ4tBwDataUtils.images[bean.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }
        mode = bean.getMode();
        // Bean temperatures are in tenths of a degree Fahrenheit; adding 0.5 before the int cast
        // rounds. Example: 1655 gives 165.5 + 0.5 = 166 ℉, or (165.5 − 32) / 1.8 = 74.17, plus
        // 0.5, giving 74 ℃. Any other unit string leaves the previous values unchanged.
        if (unit.equals("℉")) {
            lowTemp = (int) (bean.getLowTemp() / 10.0 + 0.5);
            hightTemp = (int) (bean.getHighTemp() / 10.0 + 0.5);
        } else if (unit.equals("℃")) {
            lowTemp = (int) ((bean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5);
            hightTemp = (int) ((bean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5);
        }
        // "11" shows both the low and high limits, "10" only the high one; every other mode shows
        // dashes and the no-preset layout.
        if (bean.getMode().equals("11")) {
            lowText.setText(lowTemp + " " + unit);
            highText.setText(hightTemp + " " + unit);
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (bean.getMode().equals("10")) {
            lowText.setText("—— " + unit);
            highText.setText(hightTemp + " " + unit);
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {
            lowText.setText("—— " + unit);
            highText.setText("—— " + unit);
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }
        // A device Bluetooth status of 2 together with a probe fault hides the current reading and
        // shows dashes instead.
        if (Ibt4rBean.getDeviceBean().getBleStatus() == 2 && bean.isBleFault()){
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        }else {
            // Readings whose value divided by 10 reaches 30000 or more are treated as having no
            // current temperature.
            if (bean.getCurrentTemp() / 10 < 30000) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                if (unit.equals("℉")) {
                    currentText.setText((int) (bean.getCurrentTemp() / 10.0 + 0.5) + "");
                } else if (unit.equals("℃")) {
                    currentText.setText((int) ((bean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5) + "");
                }
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }

        }
        curUnitText.setText(unit);
    }

    @Override
    public void initProbeView(List<ProbeBean> bindBeans, int selectedProbe, String curColor) {
        // In the all view every probe button is coloured and clickable, and the single-probe info
        // panel is hidden.
        if (isAll) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            for (int i = 0; i < probeTexts.size(); i++) {
                probeTexts.get(i).setBackgroundResource(BBQ4tBwDataUtils.checks[i]);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                probeTexts.get(i).setEnabled(true);
                for (int j = 0; j < bindBeans.size(); j++) {
                    // Each button takes the colour of the bound probe with the same 1-based
                    // number; a button with no bound probe, or one whose colour is null, keeps its
                    // drawable's own colour. The colour must be a string Color.parseColor accepts.
                    if (bindBeans.get(j).getProbeNum() == i + 1 && bindBeans.get(j).getColor() != null) {
                        ((GradientDrawable) probeTexts.get(i).getBackground()).setColor(Color.parseColor(bindBeans.get(j).getColor()));
                    }
                }
            }
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            for (int i = 0; i < probeTexts.size(); i++) {
                // selectedProbe is 1-based; the selected button is disabled so it cannot be picked
                // again, and the others are shown unchecked.
                if (i == selectedProbe-1) {
                    probeTexts.get(i).setBackgroundResource(BBQ4tBwDataUtils.checks[i]);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                    probeTexts.get(i).setEnabled(false);
                } else {
                    probeTexts.get(i).setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.grayWordColor1));
                    probeTexts.get(i).setEnabled(true);
                }
            }
            ((GradientDrawable) probeTexts.get(selectedProbe-1).getBackground()).setColor(Color.parseColor(curColor));
        }
    }

    @Override
    public void initTrendChart(ArrayList<ArrayList<HistoryBean>> probeBeans, String curUnit, int probeNum, String[] textArrays, boolean isPreset) {
        // No probe lists at all means there is nothing to plot, so the empty placeholder is shown.
        if (probeBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (isAll) {
                boolean isExist = false;
                // In the all view the chart is drawn if at least one probe list is non-null and
                // non-empty.
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i) != null && probeBeans.get(i).size() > 0) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    // Probe number 0 is passed instead of a single probe; if setValue returns
                    // false, the placeholder is shown rather than a blank chart.
                    if (trendView.setValue(curUnit, begin, probeBeans, 0, mode, hightTemp, lowTemp, 5, textArrays, isPreset)) {
                        trendView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else {
                // probeNum is 1-based, so probe 1 reads list index 0.
                if (probeBeans.get(probeNum-1).size() == 0) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    if (trendView.setValue(curUnit, begin, probeBeans, probeNum, mode, hightTemp, lowTemp, 5, textArrays, isPreset)) {
                        trendView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void updateCurTemp(int temp, String unit) {
        // Any unit other than "℃" is shown as Fahrenheit here, unlike initDataView, which converts
        // only for the two exact symbols.
        if ("℃".equals(unit)) {
            currentText.setText((int) ((temp / 10.0 - 32) / 1.8 + 0.5) + "");
        } else {
            currentText.setText((int) (temp / 10.0 + 0.5) + "");
        }

    }

    @Override
    public void updateChart(ArrayList<ArrayList<HistoryBean>> probeBeans) {
        // Only the plotted lines are refreshed; the axes and limits set by initTrendChart stay as
        // they were.
        trendView.refreshLine(probeBeans);
    }

    @Override
    public Date initDateView() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(dateFormat.format(calendar.getTime()));
        SimpleDateFormat beginFormat = new SimpleDateFormat("yyyyMMdd");
        // The day formatted as yyyyMMdd with "000000" added gives midnight at the start of that
        // day, which becomes the chart's time origin.
        begin = StringUtils.dateToStamp(beginFormat.format(calendar.getTime()) + "000000");
        // The returned date carries the calendar's current time of day, not the midnight value
        // stored in begin.
        return calendar.getTime();
    }

    private void showDateTimeDialog() {
        final BBQDateTimeDialog dialog = new BBQDateTimeDialog(this, R.style.NormalDialog,calendar);
        dialog.show();
        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Confirming reloads the chart for the day the dialog left in the shared calendar.
                mPresenter.initHistoryChart();
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling puts the calendar back to the saved day, so a date picked but not
                // confirmed does not carry over.
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }

    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View shareView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(shareView);
        Window window = dialog.getWindow();
        // Shown as a full-width sheet anchored to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        if (isAll) {
            // File sharing is offered only in the single-probe view; the all view can share just
            // the image.
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The file share is built from the day starting at begin, and the returned path is
                // kept for onActivityResult.
                sharePath = mPresenter.shareExcel(begin);
            }
        });
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sharePath = mPresenter.shareImage();
            }
        });
        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
