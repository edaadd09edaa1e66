/*
 * Shows one probe's temperature history for a chosen day, with its preset range, its live
 * temperature and buttons to chart the food probe, the stove probe or both. User actions (clicks,
 * date changes, activity results, destroy) go to BBQ1wChartPresenter, which was built with this
 * activity as its BBQ1wChartView. The BBQ1wChartView methods are how the presenter draws: init*
 * for the first layout, update* for later refreshes. The shared Calendar field holds the selected
 * day. The arrow buttons, the date dialog, initDateView and the Excel share all read or change it.
 * Sharing asks for storage permission first, then opens a bottom dialog that offers an Excel file
 * or an image.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.widget.BBQDateTimeDialog;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.presenter.BBQ1wChartPresenter;
import com.valbenia.bbqlink.bgbt1w.utils.BBQ1wPresetHelper;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wChartView;
import com.valbenia.bbqlink.bgbt1w.widget.Bbq1wTrendView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BBQ1wChartActivity extends BaseActivity implements BBQ1wChartView, View.OnClickListener {

    private RelativeLayout currentLayout;
    private RelativeLayout bgLayout;
    private LinearLayout infoLayout;

    private ImageView iconImage;
    private ImageView emptyImage;

    private TextView dateText;
    private TextView allText;
    private TextView nameText;
    private TextView curUnitText;
    private TextView trendUnitText;
    private TextView currentText;
    private TextView lowText;
    private TextView highText;

    private TextView foodText;
    private TextView stoveText;

    private BBQ1wChartPresenter mPresenter;

    private Bbq1wTrendView trendView;

    private ImageView leftImage;
    private ImageView rightImage;

    private LinearLayout noCurrentLayout;
    private LinearLayout noPresetLayout;
    private LinearLayout presetLayout;

    /**
     * Copy of the calendar's time taken when the date dialog opens. The dialog edits the shared
     * Calendar directly, so Cancel restores this copy to undo any wheel changes.
     */
    private Date oldDate;
    /**
     * Selected day for the chart. Only year, month and day are changed by the arrows, so the time
     * of day set by getInstance stays the same across navigation.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1w_chart);
        calendar = Calendar.getInstance();
        initViews();
        // initViews must run first so that every view field is set before the presenter, which
        // holds this activity as its view, can call back into it.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release whatever it holds once the activity is gone.
        mPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    // 返回按钮
    public void goBack(View view) {
        finish();
    }

    // 分享按钮
    public void share(View view) {
        // Only the first entry is checked in requestPermission and onRequestPermissionsResult, so
        // the write permission alone decides whether the share dialog opens.
        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"});
    }

    // 初始化View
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

        foodText = findViewById(R.id.tv_graph_probe_food);
        stoveText = findViewById(R.id.tv_graph_probe_stove);

        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        foodText.setOnClickListener(this);
        stoveText.setOnClickListener(this);
    }

    // 初始化P层
    private void initPresenter() {
        mPresenter = new BBQ1wChartPresenter(this, this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_graph_probe_all) {// 显示全部探针
            mPresenter.clickAllBtn();

        } else if (v.getId() == R.id.tv_graph_probe_food) {
            mPresenter.clickFoodBtn();

        } else if (v.getId() == R.id.tv_graph_probe_stove) {
            mPresenter.clickStoveBtn();

        } else if (v.getId() == R.id.tv_bbq_graph_date) {// 显示日期对话框
            // Saved before the dialog opens so Cancel can undo edits the dialog makes to the
            // shared calendar.
            oldDate = calendar.getTime();
            showDateTimeDialog();

        } else if (v.getId() == R.id.iv_bbq_graph_arrow_right) {// 日期+1
            // Depends on Calendar's default leniency to roll over: on the last day of a month, day
            // + 1 becomes the 1st of the next month. The presenter then reloads data for the new
            // calendar value.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
            mPresenter.changeDate();

        } else if (v.getId() == R.id.iv_bbq_graph_arrow_left) {// 日期-1
            // With lenient rollover, day 1 minus 1 becomes day 0, which resolves to the last day
            // of the previous month.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
            mPresenter.changeDate();
        }
    }

    // 是否允许权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A denied or cancelled request leaves grantResults empty or not granted, and then
                // nothing is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    // 初始P层调用的dataView
    @SuppressLint("SetTextI18n")
    @Override
    public void initDataView(ProbeBean probeBean, String unit, Bbq1wTrendView.ShowMode showMode) {
        trendUnitText.setText(String.format(getString(R.string.chart_unit), unit));

        // Mode 0 means no preset. Icon indexes 0 to 10 map to the built-in names and images.
        // Anything higher is a custom food, which shows the user's own name and the image at slot
        // 11.
        if (probeBean.getMode() != 0) {
            if (probeBean.getIconIndex() > 10) {
                nameText.setText(probeBean.getFoodName());
                iconImage.setImageResource(BBQ1wPresetHelper.foodImages[11]);
            } else {
                nameText.setText(BBQ4tBwDataUtils.names[probeBean.getIconIndex()]);
                iconImage.setImageResource(BBQ1wPresetHelper.foodImages[probeBean.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }

        // 最高、最低范围
        int low = 0;
        int high = 0;

        // Preset bounds are stored in ℉. For any unit other than ℉ or ℃ they stay 0.
        if (unit.equals("℉")) {
            low = probeBean.getLowTemp();
            high = probeBean.getHighTemp();
        } else if (unit.equals("℃")) {
            // Converts ℉ to ℃ and rounds half up by adding 0.5 before truncating. For example, 165
            // ℉ gives 133 / 1.8 = 73.89, plus 0.5 = 74.39, which becomes 74 ℃.
            low = (int) ((probeBean.getLowTemp() - 32) / 1.8 + 0.5);
            high = (int) ((probeBean.getHighTemp() - 32) / 1.8 + 0.5);
        }

        // Mode 2 shows both bounds. Mode 1 shows only the high bound, with a dash for low. Any
        // other mode shows dashes and the no-preset layout.
        if (probeBean.getMode() == 2) {
            lowText.setText(MessageFormat.format("{0} {1}", low, unit));
            highText.setText(MessageFormat.format("{0} {1}", high, unit));
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (probeBean.getMode() == 1) {
            lowText.setText(MessageFormat.format("—— {0}", unit));
            highText.setText(MessageFormat.format("{0} {1}", high, unit));
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {
            lowText.setText(MessageFormat.format("—— {0}", unit));
            highText.setText(MessageFormat.format("—— {0}", unit));
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }

        // 实时温度
        if (probeBean.getBleStatus() != BluetoothProfile.STATE_CONNECTED) {
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        } else {
            int temp = 0;
            // In any mode other than food or stove, temp stays 0.
            if (showMode == Bbq1wTrendView.ShowMode.SHOW_FOOD) {
                temp = probeBean.getFoodTemp();
            } else if (showMode == Bbq1wTrendView.ShowMode.SHOW_STOVE) {
                temp = probeBean.getStoveTemp();
            }

            // Live temperatures are in ℃. A value of 300 or more is treated as no valid reading
            // and shows the placeholder instead.
            if (temp < 300) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                if (unit.equals("℉")) {
                    // Celsius to Fahrenheit, rounded to the nearest degree: 63 ℃ → 113.4 + 32 =
                    // 145.4 → 145 ℉.
                    currentText.setText(String.valueOf(Math.round(temp * 1.8 + 32)));
                } else if (unit.equals("℃")) {
                    // Already in ℃, so shown as is.
                    currentText.setText(String.valueOf(temp));
                }
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }

        // Set in every branch, including the dash placeholder.
        curUnitText.setText(unit);
    }

    // 初始P层调用的trendView
    // 初始化曲线
    @Override
    public void initTrendView(String unit, long date, ProbeBean probeBean, List<Bbq1wHistoryBean> historyBeans, Bbq1wTrendView.ShowMode showMode) {
        // With no history for the day, an empty-state image replaces the chart.
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            // Bounds and mode are passed raw from the probe (bounds in ℉), unlike the converted
            // labels in initDataView.
            trendView.setValue(unit, date, showMode, historyBeans, probeBean.getMode(), probeBean.getHighTemp(), probeBean.getLowTemp(), 5L, true);
            trendView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
    }

    // 初始P层调用的初始化日期的方法
    @Override
    public long initDateView() {
        // Shows the selected day and returns its timestamp at time 000000, built as "yyyyMMdd"
        // plus "000000" and parsed by StringUtils.dateToStamp. The hour stored in the calendar
        // does not matter.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateText.setText(simpleDateFormat.format(calendar.getTime()));
        return StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(calendar.getTime()) + "000000");
    }

    // 初始化探针的显示
    @SuppressLint("SetTextI18n")
    @Override
    public void initProbeView(Bbq1wTrendView.ShowMode showMode) {
        // In all-probes mode both probe buttons look selected and stay clickable, and the
        // single-probe info panel is hidden.
        if (showMode == Bbq1wTrendView.ShowMode.SHOW_ALL) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            foodText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
            foodText.setTextColor(getResources().getColor(R.color.normalWhite));
            foodText.setEnabled(true);

            // Assumes the background drawable set above inflates to a GradientDrawable and tints
            // its fill. The cast fails if the drawable resource is a different type.
            GradientDrawable gradientDrawable = (GradientDrawable) foodText.getBackground();
            gradientDrawable.setColor(0xFFFF5A27);

            stoveText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
            stoveText.setTextColor(getResources().getColor(R.color.normalWhite));
            stoveText.setEnabled(true);

            GradientDrawable gradientDrawable1 = (GradientDrawable) stoveText.getBackground();
            gradientDrawable1.setColor(0xFFFF5A27);

        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);

            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);

            // In single-probe mode the active button is disabled, so tapping it again does
            // nothing. The other button is greyed and stays clickable.
            if (showMode == Bbq1wTrendView.ShowMode.SHOW_FOOD) {
                foodText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                foodText.setTextColor(getResources().getColor(R.color.normalWhite));
                foodText.setEnabled(false);

                stoveText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                stoveText.setTextColor(getResources().getColor(R.color.grayWordColor1));
                stoveText.setEnabled(true);

                GradientDrawable gradientDrawable = (GradientDrawable) foodText.getBackground();
                gradientDrawable.setColor(0xFFFF5A27);
            } else {
                foodText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                foodText.setTextColor(getResources().getColor(R.color.grayWordColor1));
                foodText.setEnabled(true);

                stoveText.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
                stoveText.setTextColor(getResources().getColor(R.color.normalWhite));
                stoveText.setEnabled(false);

                GradientDrawable gradientDrawable1 = (GradientDrawable) stoveText.getBackground();
                gradientDrawable1.setColor(0xFFFF5A27);
            }
        }
    }

    // 更新实时温度
    @SuppressLint("SetTextI18n")
    @Override
    public void updateTemp(ProbeBean probeBean, String unit, Bbq1wTrendView.ShowMode showMode) {
        // 实时温度
        if (probeBean.getBleStatus() != BluetoothProfile.STATE_CONNECTED) {
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        } else {
            int temp = 0;
            if (showMode == Bbq1wTrendView.ShowMode.SHOW_FOOD) {
                temp = probeBean.getFoodTemp();
            } else if (showMode == Bbq1wTrendView.ShowMode.SHOW_STOVE) {
                temp = probeBean.getStoveTemp();
            }

            if (temp < 300) {
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                if (unit.equals("℉")) {
                    currentText.setText(String.valueOf(Math.round(temp * 1.8 + 32)));
                } else if (unit.equals("℃")) {
                    currentText.setText(String.valueOf(temp));
                }
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }
    }

    // 更改曲线展示形式
    @Override
    public void updateChartShowMode(Bbq1wTrendView.ShowMode showMode) {
        trendView.setShowMode(showMode);
    }

    // 更新曲线
    @Override
    public void updateChart(List<Bbq1wHistoryBean> historyBeans) {
        // Empty history hides the chart. Otherwise refreshLine replaces only the lines and keeps
        // the unit, date, bounds and mode given earlier to setValue.
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            trendView.refreshLine(historyBeans);
            trendView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
    }

    // 请求权限
    private void requestPermission(String[] permissions) {
        // Before Android M, permissions are granted at install time, so the dialog opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    // 展示分享图表Dialog
    private void showShareGraphDialog() {
        // Built as a full-width sheet anchored to the bottom of the screen, using the bottom
        // dialog animation.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);

        View layoutView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(layoutView);

        Window dialogWindow = dialog.getWindow();

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        layoutView.findViewById(R.id.share_graph_file_layout).setOnClickListener(v -> {
            dialog.dismiss();
            // Uses the same midnight-of-selected-day timestamp as initDateView, so the export
            // matches the day on screen.
            long currentTime = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(calendar.getTime()) + "000000");
            mPresenter.shareExcel(currentTime);
        });

        layoutView.findViewById(R.id.share_graph_image_layout).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.shareImage();
        });

        layoutView.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(v -> dialog.dismiss());
    }

    //展示日期选择对话框
    private void showDateTimeDialog() {
        // The dialog receives the shared calendar itself, so its selection is already applied when
        // Confirm triggers changeDate.
        BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(this, R.style.NormalDialog, calendar);

        dateTimeDialog.show();

        // 确认按钮
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(v -> {
            dateTimeDialog.dismiss();
            mPresenter.changeDate();
        });

        // 取消按钮
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(v -> {
            // Puts back the time saved in onClick, undoing any changes the dialog made to the
            // shared calendar.
            calendar.setTime(oldDate);
            dateTimeDialog.dismiss();
        });
    }
}
