/*
 * Shows the temperature history chart for one probe, or for all four at once, on a chosen day,
 * together with the probe's current temperature, its alarm limits and options to share the chart.
 * The presenter is created last in onCreate and drives the screen through the IBBQ4tBwChartView
 * callbacks. The arrows and the date dialog change the shared calendar and then call
 * mPresenter.initHistoryChart(); initDateView reads that calendar and sets begin. initDataView
 * stores mode, lowTemp and hightTemp, which initTrendChart later passes to the trend view. The
 * isAll flag is flipped before clickAllBtn, so initProbeView, initTrendChart and the share dialog
 * all see the new mode.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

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
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.presenter.BBQ4tBwChartPresenter;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwChartView;
import com.valbenia.bbqlink.bbq4tbw.widget.BBQDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BBQ4tBwChartActivity extends BaseActivity implements View.OnClickListener, IBBQ4tBwChartView {

    private ImageView iconImage, emptyImage, rightImage, leftImage;
    private TextView nameText, lowText, highText, currentText, curUnitText, dateText, allText, trendUnitText;
    private LinearLayout infoLayout, noPresetLayout, presetLayout, noCurrentLayout;
    private RelativeLayout bgLayout, currentLayout;
    private List<TextView> probeTexts;
    private HistoryTrendView trendView;
    private LoadingDialog loadingDialog;
    private BBQ4tBwChartPresenter mPresenter;
    private String mode;
    private boolean isAll = false;
    /**
     * Taken when the date text is tapped and restored by the dialog's cancel button. Cancelling
     * therefore undoes any change the dialog made to the shared calendar.
     */
    private Date oldDate;//备份的Date值
    /**
     * Set in initDateView from the selected day and handed to trendView.setValue as the chart's
     * start.
     */
    private long begin;//选择日期的0点时间戳
    /**
     * Alarm limits converted into the display unit and rounded, set by initDataView and reused by
     * initTrendChart.
     */
    private int lowTemp, hightTemp;
    /**
     * The selected day, changed in place by the arrows and by the date dialog, which is given this
     * same instance.
     */
    private Calendar calendar;
    /**
     * Set by the last share action and passed back to the presenter in onActivityResult.
     */
    private String sharePath = null;//文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4t_bw_chart);
        loadingDialog = new LoadingDialog(this);
        calendar = Calendar.getInstance();
        // The views are bound before the presenter exists, so every widget field is set before any
        // presenter callback can use it.
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the presenter and a still-visible loading dialog are released here, so nothing
        // keeps drawing into a window that is going away.
        mPresenter.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets the file path from the last share action so it can handle the result
        // of that share.
        mPresenter.onActivityResult(requestCode, resultCode, data, sharePath);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // The share dialog opens straight away when storage access is already held; otherwise it
        // opens from onRequestPermissionsResult once access is granted.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void initViews() {
        iconImage = findViewById(R.id.iv_bbq_graph_icon);
        emptyImage = findViewById(R.id.iv_bbq_graph_empty);
        rightImage = findViewById(R.id.iv_bbq_graph_arrow_right);
        leftImage = findViewById(R.id.iv_bbq_graph_arrow_left);
        nameText = findViewById(R.id.tv_bbq_graph_name);
        lowText = findViewById(R.id.tv_bbq_graph_low);
        highText = findViewById(R.id.tv_bbq_graph_high);
        currentText = findViewById(R.id.tv_graph_current_temp);
        curUnitText = findViewById(R.id.tv_graph_current_unit);
        dateText = findViewById(R.id.tv_bbq_graph_date);
        allText = findViewById(R.id.tv_graph_probe_all);
        trendUnitText = findViewById(R.id.tv_trend_graph_unit);
        infoLayout = findViewById(R.id.ll_graph_probe_info);
        trendView = findViewById(R.id.bbq_graph_trend);
        noPresetLayout = findViewById(R.id.ll_bbq_graph_no_preset);
        presetLayout = findViewById(R.id.ll_bbq_graph_preset);
        noCurrentLayout = findViewById(R.id.ll_bbq_graph_no_current);
        bgLayout = findViewById(R.id.bbq_background1);
        currentLayout = findViewById(R.id.rl_bbq_graph_current_temp);
        probeTexts = new ArrayList<>();
        probeTexts.add(((TextView) findViewById(R.id.tv_graph_probe1)));
        probeTexts.add(((TextView) findViewById(R.id.tv_graph_probe2)));
        probeTexts.add(((TextView) findViewById(R.id.tv_graph_probe3)));
        probeTexts.add(((TextView) findViewById(R.id.tv_graph_probe4)));

        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        for (int i = 0; i < probeTexts.size(); i++) {
            final int finalI = i;
            probeTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击探针的回调
                    mPresenter.clickProbeText(finalI + 1);
                }
            });
        }
    }

    private void initPresenter() {
        mPresenter = new BBQ4tBwChartPresenter(this, this);
    }

    private void requestPermission(String[] permissions) {
        // Below API 23 permissions are granted at install time, so the dialog opens directly. Only
        // permissions[0] is checked, but the request asks for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // RQEUEST_STORAGE_PERMISSION must match the check in onRequestPermissionsResult.
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else
            showShareGraphDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A denial, or an empty result from a cancelled request, shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bbq_graph_arrow_left://减1天
                // calendar1 is the same object as the field, not a copy. Calendar's default
                // lenient mode rolls day 0 back into the previous month, so moving back from the
                // 1st of March gives the last day of February.
                Calendar calendar1 = calendar;
                calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                        calendar1.get(Calendar.DAY_OF_MONTH) - 1);
                // Reloads the chart now that the shared calendar points at the new day.
                mPresenter.initHistoryChart();
                break;
            case R.id.iv_bbq_graph_arrow_right://加一天
                Calendar calendar2 = calendar;
                // Day 32 of December rolls forward to January 1 of the next year.
                calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
                        calendar2.get(Calendar.DAY_OF_MONTH) + 1);
                mPresenter.initHistoryChart();
                break;
            case R.id.tv_bbq_graph_date://点击日期
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe_all:
                // The flag changes before the presenter is told, so the callbacks it triggers draw
                // the new mode.
                if (isAll) {
                    isAll = false;
                } else {
                    isAll = true;
                }
                mPresenter.clickAllBtn();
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
    public void setProgressText(String msg) {
        // Text sent while the dialog is hidden is dropped, not queued.
        if (loadingDialog.isShowing())
            loadingDialog.setDialogText(msg);
    }

    @Override
    public void initDataView(ProbeBean probeBean, String unit) {
        trendUnitText.setText(String.format(getString(R.string.chart_unit), unit));
        // The mode is a two-character code. "00" has no preset, "11" has both limits and "10" has
        // only the high limit. The code also drives the label layouts below and the chart.
        if (!probeBean.getMode().equals("00")) {
            // An index of 0 to 10 picks a built-in name and icon. Any higher index means a custom
            // preset, which shows the probe's own name and the shared icon at images[11].
            if (probeBean.getIconIndex() > 10) {//自定义
                nameText.setText(probeBean.getName());
                iconImage.setImageResource(BBQ4tBwDataUtils.images[11]);
            } else {//预置
                nameText.setText(BBQ4tBwDataUtils.names[probeBean.getIconIndex()]);
                iconImage.setImageResource(BBQ4tBwDataUtils.images[probeBean.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {//无预置
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }

        mode = probeBean.getMode();
        //选择单位和最高、最低温度
        if ("\u2109".equals(unit)) {
            // Raw values are tenths of a degree Fahrenheit. Adding 0.5 before the int cast rounds
            // half up for non-negative results. For example, 1655 becomes 165.5, then 166. In
            // Celsius, (165.5 − 32) / 1.8 = 74.17, which gives 74. With any other unit string the
            // previous limits are kept.
            lowTemp = (int) ((probeBean.getLowTemp() / 10.0) + 0.5);
            hightTemp = (int) ((probeBean.getHighTemp() / 10.0) + 0.5);
        } else if ("\u2103".equals(unit)) {
            lowTemp = (int) ((((probeBean.getLowTemp() / 10.0) - 32) / 1.8) + 0.5);
            hightTemp = (int) ((((probeBean.getHighTemp() / 10.0) - 32) / 1.8) + 0.5);
        }
        // Any mode other than "11" or "10", including "00", shows both limits as dashes and
        // switches to the no-preset layout.
        if (probeBean.getMode().equals("11")) {//下限提醒:有\上限提醒:有\
            lowText.setText(lowTemp + " " + unit);
            highText.setText(hightTemp + " " + unit);
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (probeBean.getMode().equals("10")) {//下限提醒:无\上限提醒:有\
            lowText.setText("\u2014\u2014 " + unit);
            highText.setText(hightTemp + " " + unit);
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {//下限提醒:无\上限提醒:无\
            lowText.setText("\u2014\u2014 " + unit);
            highText.setText("\u2014\u2014 " + unit);
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }

        //设置当前温度
        if ((Bbq4tBwBean.getDeviceBean().getBleStatus() == 2 && probeBean.isBleFault()) ||
                (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1 && probeBean.isWifiFault())) {//传感器故障
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("\u2014\u2014");
        } else {
            // The integer division means any raw value of 300000 or more counts as no reading. For
            // example, 299999 / 10 = 29999 is still shown.
            if ((probeBean.getCurrentTemp() / 10) < 30000) {//非空
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                if ("\u2109".equals(unit)) {//华氏度
                    currentText.setText((int) ((probeBean.getCurrentTemp() / 10.0) + 0.5) + "");
                } else if ("\u2103".equals(unit)) {//摄氏度
                    currentText.setText((int) (((probeBean.getCurrentTemp() / 10.0 - 32) / 1.8) + 0.5) + "");
                }
            } else {//空
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("\u2014\u2014");
            }
        }

        // A null unit leaves the previous unit label in place.
        if (unit != null) {
            curUnitText.setText(unit);
        }
    }

    @Override
    public void initProbeView(List<ProbeBean> probeList, int probeIndex, String color) {
        // In all mode every probe button is checked and enabled. Each button takes the colour of
        // the list entry whose 1-based probeNum equals its position plus one. A button with no
        // matching entry, or an entry with a null colour, keeps its drawable's own colour.
        if (isAll) {//全选
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            for (int i = 0; i < probeTexts.size(); i++) {
                probeTexts.get(i).setBackgroundResource(BBQ4tBwDataUtils.checks[i]);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                probeTexts.get(i).setEnabled(true);
                for (int j = 0; j < probeList.size(); j++) {//根据颜色显示圆角矩形
                    if (probeList.get(j).getProbeNum() == i + 1) {
                        if (probeList.get(j).getColor() != null) {
                            // The cast needs the checks backgrounds to be GradientDrawables; any
                            // other drawable throws ClassCastException.
                            GradientDrawable myGrad = (GradientDrawable) probeTexts.get(i).getBackground();
                            myGrad.setColor(Color.parseColor(probeList.get(j).getColor()));
                        }
                    }
                }
            }
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            for (int i = 0; i < probeTexts.size(); i++) {
                // probeIndex is 1-based and must be 1 to 4. The selected button is disabled so
                // tapping it again does nothing, and the others stay tappable to switch probe.
                if (i == probeIndex - 1) {
                    probeTexts.get(i).setBackgroundResource(BBQ4tBwDataUtils.checks[i]);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                    probeTexts.get(i).setEnabled(false);//不可点击
                } else {
                    probeTexts.get(i).setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.grayWordColor1));
                    probeTexts.get(i).setEnabled(true);//可点击
                }
            }
            GradientDrawable myGrad = (GradientDrawable) probeTexts.get(probeIndex - 1).getBackground();
            // color must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
            // it throws IllegalArgumentException.
            myGrad.setColor(Color.parseColor(color));//切换颜色
        }
    }

    @Override
    public void initTrendChart(ArrayList<ArrayList<HistoryBean>> allBeans, String unit, int probeIndex, String[] colors, boolean isLocal) {
        // allBeans holds one history list per probe, in probe order. An empty outer list shows the
        // empty image in either mode.
        if (allBeans.size() == 0) {//无历史数据
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {//历史数据画图
            if (isAll) {
                // In all mode one non-null, non-empty list is enough to draw. Index 0 is passed to
                // the view in place of a probe number.
                boolean isNonEmpty = false;//是否有非空数据
                for (int i = 0; i < allBeans.size(); i++) {
                    if (allBeans.get(i) != null && allBeans.get(i).size() > 0) {//不为空
                        isNonEmpty = true;
                        break;
                    }
                }
                if (isNonEmpty) {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    trendView.setValue(unit, begin, allBeans, 0, mode, hightTemp, lowTemp,
                            6L, colors, isLocal);
                } else {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else {
                // Single mode reads the list at probeIndex − 1, so allBeans must have at least
                // probeIndex entries and that entry must not be null.
                if (allBeans.get(probeIndex - 1).size() == 0) { //无历史数据
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    trendView.setValue(unit, begin, allBeans, probeIndex, mode, hightTemp, lowTemp,
                            6L, colors, isLocal);
                }
            }
        }
    }

    @Override
    public void updateCurTemp(int temp, String unit) {
        // The conversion matches initDataView, but any unit other than the Celsius sign is treated
        // as Fahrenheit. For example, 725 shows 73 °F, or 23 °C from (72.5 − 32) / 1.8 + 0.5 = 23.
        if ("\u2103".equals(unit)) {
            currentText.setText((int) (((temp / 10.0 - 32) / 1.8) + 0.5) + "");
        } else {
            currentText.setText((int) ((temp / 10.0) + 0.5) + "");
        }
    }

    @Override
    public void updateChart(ArrayList<ArrayList<HistoryBean>> allBeans) {
        trendView.refreshLine(allBeans);
    }

    @Override
    public Date initDateView() {
        // The patterns use the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Appending six zeros to the day string sets hour, minute and second to zero, so begin
        // marks midnight of the selected day. The returned Date still carries the calendar's own
        // time of day.
        begin = StringUtils.dateToStamp(simpleDateFormat.format(calendar.getTime()) + "000000");
        return calendar.getTime();
    }

    //弹出显示时间的dialog
    private void showDateTimeDialog() {
        // Confirm reloads the chart for whatever the dialog left in the calendar. Cancel restores
        // the snapshot taken in onClick and does not reload.
        final BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//时间确定
                dateTimeDialog.dismiss();
                mPresenter.initHistoryChart();
            }
        });
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//时间取消
                calendar.setTime(oldDate);
                dateTimeDialog.dismiss();
            }
        });
    }

    //弹出的对话框
    private void showShareGraphDialog() {
        // A full-width sheet opens at the bottom of the screen. Each option closes it before
        // acting.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // File sharing is offered only for a single probe; in all mode only the image option
        // remains.
        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//分享文件
                dialog.dismiss();
                // The returned path is kept for onActivityResult, which runs after the share
                // screen returns.
                sharePath = mPresenter.shareExcel();
            }
        });
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//分享图片
                dialog.dismiss();
                sharePath = mPresenter.shareImage();
            }
        });
        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                dialog.dismiss();
            }
        });
    }

}
