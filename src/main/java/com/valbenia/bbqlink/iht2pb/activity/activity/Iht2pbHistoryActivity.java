/*
 * Shows one day's temperature history for a two-probe device, together with one probe's alarm
 * presets and its live reading. It acts as the view for Iht2pbHistoryPresenter, which it creates
 * in onCreate and which hands data back through the IIht2pbHistoryView callbacks. The shared
 * calendar holds the day being viewed. The arrows and the date dialog change that day and then ask
 * the presenter to reload through initHistoryChart. initDate turns the day into the midnight stamp
 * begin, and initProbeData stores mode, lowTemp and highTemp; initTrendChar reads all of these, so
 * it draws with whatever those calls last set. The isAll flag chooses between plotting every
 * series and plotting one probe's series.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.widget.HistoryTrendView;
import com.valbenia.bbqlink.bbq4tbw.widget.BBQDateTimeDialog;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.presenter.Iht2pbHistoryPresenter;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Iht2pbHistoryActivity extends BaseActivity implements IIht2pbHistoryView, View.OnClickListener {
    private Iht2pbHistoryPresenter presenter;
    private LinearLayout emptyMod;
    private ImageView foodIcon;
    private TextView foodName;
    private TextView lowValue;
    private TextView lowUnit;
    private TextView highValue;
    private TextView highUnit;
    private TextView highText;
    private TextView degreeName;
    private TextView currentValue;
    private TextView currentUnit;
    private TextView probeDate;
    private TextView trendDate;
    private ImageView trendEmpty;
    private HistoryTrendView trendView;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView p1Trend;
    private ImageView p2Trend;
    private TextView allBtn;

    /**
     * Degree sign chosen from isF in initProbeData and initTrendChar, then passed to the chart.
     */
    private String unit;
    /**
     * Holds "10" when the probe's raw low limit is "ffff" and "11" otherwise, and is passed
     * unchanged to trendView.setValue. It is set only when initProbeData sees a non-empty low
     * value, so otherwise it keeps its previous value.
     */
    private String mode;
    /**
     * Alarm limits decoded from the probe's hex strings as raw value divided by ten; they are
     * truncated to int when handed to the chart.
     */
    private double lowTemp;
    private double highTemp;
    /**
     * Day being viewed; the arrows, the date dialog and initDate all read or change this one
     * instance.
     */
    private Calendar calendar;
    private RelativeLayout lowMod;
    private ConstraintLayout probeMod;
    /**
     * True while the All button is checked; initProbeData then hides both info panels, and
     * initTrendChar plots series 0 instead of series 1 + pos.
     */
    private boolean isAll;
    /**
     * Stamp for midnight of the viewed day, set by initDate and passed to the chart as its start.
     */
    private long begin;
    /**
     * Calendar time saved when the date dialog opens, so that Cancel can put it back.
     */
    private Date oldDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht2pb_history);
        calendar = Calendar.getInstance();
        initView();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    //        初始化presenter
    private void initPresenter() {
        // Created after initView, so every view field is already bound before this presenter holds
        // a reference to the screen.
        presenter = new Iht2pbHistoryPresenter(this, this);
    }

    //    初始化控件
    private void initView() {
//        报警预设与实时数据
        probeMod = (ConstraintLayout) findViewById(R.id.history_probe_infoMod);
        emptyMod = (LinearLayout) findViewById(R.id.history_probe_emptyMod);
        foodIcon = (ImageView) findViewById(R.id.history_2pb_foodIcon);
        foodName = (TextView) findViewById(R.id.history_2pb_foodName);
        lowValue = (TextView) findViewById(R.id.history_2pb_lowtemp);
        lowUnit = (TextView) findViewById(R.id.history_2pb_lowunit);
        highValue = (TextView) findViewById(R.id.history_2pb_hightemp);
        highUnit = (TextView) findViewById(R.id.history_2pb_highunit);
        highText = (TextView) findViewById(R.id.history_2pb_highText);
        lowMod = (RelativeLayout) findViewById(R.id.history_2pb_lowestMod);
        degreeName = (TextView) findViewById(R.id.history_2pb_degreeName);
        currentValue = (TextView) findViewById(R.id.history_2pb_temp);
        currentUnit = (TextView) findViewById(R.id.history_2pb_unit);
        probeDate = (TextView) findViewById(R.id.history_2pb_probeDate);
//        历史数据走势
        arrowLeft = (ImageView) findViewById(R.id.history_2pb_arrow_left);
        arrowRight = (ImageView) findViewById(R.id.history_2pb_arrow_right);
        trendDate = (TextView) findViewById(R.id.history_2pb_trendDate);
        allBtn = (TextView) findViewById(R.id.history_2pb_allBtn);
        trendEmpty = (ImageView) findViewById(R.id.history_2pb_empty);
        trendView = (HistoryTrendView) findViewById(R.id.history_2pb_trend);
        p1Trend = (ImageView) findViewById(R.id.history_2pb_p1Trend);
        p2Trend = (ImageView) findViewById(R.id.history_2pb_p2Trend);

        // A single onClick handles all six controls and dispatches on the view id.
        allBtn.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        trendDate.setOnClickListener(this);
        p1Trend.setOnClickListener(this);
        p2Trend.setOnClickListener(this);

    }

    //    返回
    public void goBack(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//        切换日期
            case R.id.history_2pb_arrow_left:
                // Calendar.getInstance returns a lenient calendar, so day 0 or 32 rolls into the
                // neighbouring month: on 1 March, DATE - 1 = 0 gives the last day of February. The
                // chart is reloaded right after.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
                presenter.initHistoryChart();
                break;
            case R.id.history_2pb_arrow_right:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
                presenter.initHistoryChart();
                break;
//        选择日期
            case R.id.history_2pb_trendDate:
                // Saves the current day before the dialog can alter the shared calendar.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;


//        单独展示探针1与2
            case R.id.history_2pb_p1Trend:
                // Picking a single probe leaves All mode: the button is unchecked and only that
                // probe's icon stays lit. The presenter is told about the click either way.
                if (isAll) {
                    isAll = false;
                    allBtn.setBackgroundResource(R.drawable.bg_2pb_uncheck);
                    allBtn.setTextColor(getResources().getColor(R.color.normalBlack));
                    p1Trend.setImageResource(R.mipmap.history_p1_2pb);
                    p2Trend.setImageResource(R.mipmap.history_black_p2_2pb);
                }
                presenter.clickProbeBtn(1);
                break;
            case R.id.history_2pb_p2Trend:
                if (isAll) {
                    isAll = false;
                    allBtn.setBackgroundResource(R.drawable.bg_2pb_uncheck);
                    allBtn.setTextColor(getResources().getColor(R.color.normalBlack));
                    p1Trend.setImageResource(R.mipmap.history_black_p1_2pb);
                    p2Trend.setImageResource(R.mipmap.history_p2_2pb);
                }
                presenter.clickProbeBtn(2);
                break;
//        全部
            case R.id.history_2pb_allBtn:
                // Toggles All; the probe icons are not changed here, because initProbeData lights
                // both icons while isAll is true.
                if (isAll) {
                    isAll = false;
                    allBtn.setBackgroundResource(R.drawable.bg_2pb_uncheck);
                    allBtn.setTextColor(getResources().getColor(R.color.normalBlack));
                } else {
                    isAll = true;
                    allBtn.setBackgroundResource(R.drawable.bg_2pb_checked);
                    allBtn.setTextColor(getResources().getColor(R.color.normalWhite));
                }
                presenter.clickAllBtn();
                break;
        }
    }

    //    初始化探针数据
    @Override
    public void initProbeData(List<Iht2pbProbeBean> probeBean, boolean isF, int pos) {
        if (isF) {
            unit = "℉";
        } else {
            unit = "℃";
        }
//        获取预设菜单
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String presetJson = sp.getString(Iht2pbBean.getDeviceBean().getAddress() + probeBean.get(pos).getProbeNum(), Iht2pbDataUtil.defaultJson);
        Gson gson = new Gson();
        List<PresetBean> bean = gson.fromJson(presetJson, new TypeToken<List<PresetBean>>() {
        }.getType());
        // In All mode both panels are hidden, and lowTemp, highTemp and mode are left untouched,
        // so the chart reuses the values from the last single-probe call.
        if (isAll) {
            emptyMod.setVisibility(View.GONE);
            probeMod.setVisibility(View.GONE);
            p1Trend.setImageResource(R.mipmap.history_p1_2pb);
            p2Trend.setImageResource(R.mipmap.history_p2_2pb);
        } else {
            emptyMod.setVisibility(View.GONE);
            probeMod.setVisibility(View.VISIBLE);
            // pos 1 lights the probe 1 icon, and any other pos lights the probe 2 icon.
            if (pos == 1) {
                p1Trend.setImageResource(R.mipmap.history_p1_2pb);
                p2Trend.setImageResource(R.mipmap.history_black_p2_2pb);
            } else {
                p1Trend.setImageResource(R.mipmap.history_black_p1_2pb);
                p2Trend.setImageResource(R.mipmap.history_p2_2pb);
            }
            // Presets are read only while the alarm switch is on. Every preset with foodCheck is
            // applied in turn, so if several are checked, the last one decides the icon, name and
            // degree text.
            if (probeBean.get(pos).isAlarmSwitch()) {
                for (int i = 0; i < bean.size(); i++) {
                    if (bean.get(i).isFoodCheck()) {
                        probeBean.get(pos).setIconIndex(bean.get(i).getIconId());
                        probeBean.get(pos).setFoodName(bean.get(i).getFoodName());
                        // Icon ids 0 to 10 index the tables directly, and every id above 10 maps
                        // to entry 11; for example, id 14 shows entry 11.
                        if (bean.get(i).getIconId() > 10) {
                            foodIcon.setImageResource(Iht2pbDataUtil.foodImages[11]);
                            foodName.setText(Iht2pbDataUtil.foodName[11]);
                        } else {
                            foodIcon.setImageResource(Iht2pbDataUtil.foodImages[bean.get(i).getIconId()]);
                            foodName.setText(Iht2pbDataUtil.foodName[bean.get(i).getIconId()]);
                        }
                        // For each checked degree entry: a preset with exactly one entry always
                        // shows the last degreeText. Otherwise j is stored on the probe and shown,
                        // clamped to the last index; with 5 texts, j = 6 shows index 4.
                        for (int j = 0; j < bean.get(i).getDegreeBeans().size(); j++) {
                            if (bean.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                                if (bean.get(i).getDegreeBeans().size() == 1) {
                                    degreeName.setText(Iht2pbDataUtil.degreeText[Iht2pbDataUtil.degreeText.length - 1]);
                                } else {
                                    probeBean.get(pos).setDegreeIndex(j);
                                    if (probeBean.get(pos).getDegreeIndex() > Iht2pbDataUtil.degreeText.length - 1) {
                                        degreeName.setText(Iht2pbDataUtil.degreeText[Iht2pbDataUtil.degreeText.length - 1]);
                                    } else {
                                        degreeName.setText(Iht2pbDataUtil.degreeText[probeBean.get(pos).getDegreeIndex()]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
//            最低温度
            if (!"".equals(probeBean.get(pos).getLowTemp()) && probeBean.get(pos).getLowTemp() != null) {
                // The hex is parsed, cut to 16 bits so that values of 0x8000 and above turn
                // negative, then divided by 10: "00fa" is 250, giving 25.0, and "ff9c" is -100,
                // giving -10.0.
                lowTemp = (double) (Integer.valueOf(probeBean.get(pos).getLowTemp(), 16).shortValue()) / 10;
//        设定范围的最低温度
                if ("ffff".equals(probeBean.get(pos).getLowTemp())) {
                    mode = "10";
                    lowMod.setVisibility(View.INVISIBLE);
                } else {
                    mode = "11";
                    lowMod.setVisibility(View.VISIBLE);
                    // At 100 and above, integer division drops the decimal, so "0402" = 1026 shows
                    // "102". Below 100 one decimal is kept, so "00fa" shows "25.0".
                    if ((double) (Integer.valueOf(probeBean.get(pos).getLowTemp(), 16).shortValue()) / 10 >= 100) {
                        lowValue.setText(String.valueOf(Integer.valueOf(probeBean.get(pos).getLowTemp(), 16).shortValue() / 10));
                    } else {
                        lowValue.setText(String.valueOf((double) (Integer.valueOf(probeBean.get(pos).getLowTemp(), 16).shortValue()) / 10));
                    }
                    lowUnit.setText(unit);
                }
            }
//            最高温度
            if (!"".equals(probeBean.get(pos).getHighTemp()) && probeBean.get(pos).getHighTemp() != null) {
                highTemp = (double) (Integer.valueOf(probeBean.get(pos).getHighTemp(), 16).shortValue()) / 10;
                // The label follows lowMod's visibility, which can still come from an earlier call
                // when this call's low value was empty.
                if (lowMod.getVisibility() == View.INVISIBLE) {
                    highText.setText(getResources().getString(R.string.iht2pb_default));
                } else {
                    highText.setText(getResources().getString(R.string.iht2pb_highest));
                }
                if ((double) (Integer.valueOf(probeBean.get(pos).getHighTemp(), 16).shortValue()) / 10 >= 100) {
                    highValue.setText(String.valueOf(Integer.valueOf(probeBean.get(pos).getHighTemp(), 16).shortValue() / 10));
                } else {
                    highValue.setText(String.valueOf((double) (Integer.valueOf(probeBean.get(pos).getHighTemp(), 16).shortValue()) / 10));
                }
            } else {
                // A missing high limit shows a dash, while highTemp keeps its previous value.
                highValue.setText("——");
            }
            highUnit.setText(unit);
//            当前温度
            if (!"".equals(probeBean.get(pos).getCurrentTemp()) && probeBean.get(pos).getCurrentTemp() != null) {
                // Uses the same display rule as the limits: "0402" shows "102" and "00fa" shows
                // "25.0".
                if ((double) (Integer.valueOf(probeBean.get(pos).getCurrentTemp(), 16).shortValue()) / 10 >= 100) {
                    currentValue.setText(String.valueOf(Integer.valueOf(probeBean.get(pos).getCurrentTemp(), 16).shortValue() / 10));
                } else {
                    currentValue.setText(String.valueOf((double) (Integer.valueOf(probeBean.get(pos).getCurrentTemp(), 16).shortValue()) / 10));
                }
            } else {
                currentValue.setText("——");
            }
            currentUnit.setText(unit);
        }
    }

    //    初始化历史数据图表
    @Override
    public void initTrendChar(ArrayList<ArrayList<HistoryBean>> list, boolean isF, int pos, String[] time, boolean isTimeSystem) {
        if (isF) {
            unit = "℉";
        } else {
            unit = "℃";
        }
        // An empty outer list shows only the empty image and leaves the info panels as they are.
        if (list.size() == 0) {
            trendView.setVisibility(View.GONE);
            trendEmpty.setVisibility(View.VISIBLE);
        } else {
            if (isAll) {
                // The flag turns true as soon as any series is non-null and has points, so the
                // chart is drawn when at least one series has data.
                boolean isEmpty = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).size() > 0) {
                        isEmpty = true;
                        break;
                    }
                }
                if (isEmpty) {
                    trendView.setVisibility(View.VISIBLE);
                    trendEmpty.setVisibility(View.GONE);
                    // Series index 0 plots all probes. The limits are truncated toward zero, so
                    // 25.9 becomes 25 and -0.1 becomes 0.
                    trendView.setValue(unit, begin, list, 0, mode, (int) highTemp, (int) lowTemp, 5, time, isTimeSystem);
                } else {
                    trendView.setVisibility(View.GONE);
                    trendEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                // Reads list.get(pos) directly, so pos must index an existing, non-null series.
                if (list.get(pos).size() == 0) {
                    trendView.setVisibility(View.GONE);
                    probeMod.setVisibility(View.GONE);
                    emptyMod.setVisibility(View.VISIBLE);
                    trendEmpty.setVisibility(View.VISIBLE);
                } else {
                    trendEmpty.setVisibility(View.GONE);
                    emptyMod.setVisibility(View.GONE);
                    probeMod.setVisibility(View.VISIBLE);
                    trendView.setVisibility(View.VISIBLE);
                    // The series index is 1 + pos, one past the All slot at index 0.
                    trendView.setValue(unit, begin, list, 1 + pos, mode, (int) highTemp, (int) lowTemp, 5, time, isTimeSystem);
                }
            }

        }
    }

    //    初始化当前日期
    @Override
    public Date initDate() {
        // The formatters use the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        trendDate.setText(sdf.format(calendar.getTime()));
        probeDate.setText(sdf.format(calendar.getTime()));

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        // "yyyyMMdd" followed by "000000" gives the start of the viewed day, which dateToStamp
        // converts. This must run before initTrendChar for begin to match the shown date.
        begin = StringUtils.dateToStamp(sdf2.format(calendar.getTime()) + "000000");
        return calendar.getTime();
    }

    //    选择日期
    private void showDateTimeDialog() {
        final BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(
                this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm reloads the chart for whatever day the calendar now holds.
                        dateTimeDialog.dismiss();
                        presenter.initHistoryChart();
                    }
                });
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel restores the day saved in onClick and does not reload.
                        calendar.setTime(oldDate);
                        dateTimeDialog.dismiss();
                    }
                });
    }

    //   实时更新数据
    @Override
    public void updateCurrentTemp(String temp, boolean isF) {
        if (isF) {
            currentUnit.setText("℉");
        } else {
            currentUnit.setText("℃");
        }
        // Only null shows the dash. Unlike initProbeData, the value always keeps one decimal:
        // "0402" shows "102.6".
        if (temp == null) {
            currentValue.setText("——");
            return;
        }
        currentValue.setText(((double) (Integer.valueOf(temp, 16).shortValue())) / 10 + "");
    }

    //    实时更新图表
    @Override
    public void updateChart(ArrayList<ArrayList<HistoryBean>> list) {
        // Passes the new series straight to the chart without changing any visibility, so the
        // chart must already be set up by initTrendChar.
        trendView.refreshLine(list);
    }


}
