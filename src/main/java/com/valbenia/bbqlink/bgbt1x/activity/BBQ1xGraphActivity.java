/*
 * Shows one device's probe temperature history as a trend graph for a chosen day, along with the
 * selected probe's preset limits and current reading, and lets the user export that view as a CSV
 * file or a screenshot. onCreate fills the colour and icon tables, binds the views, and then
 * initData reads the shared device bean, builds per-probe line colours and starts a ten-second
 * reload loop. requestHistory rebuilds the shared list from one database per probe and one table
 * per day, and initTrend pushes that list into the graph. setData and initProbeNumber redraw the
 * header and probe chips around the selected number and the isAll flag. Sharing writes a file
 * under the app's external files directory and opens a chooser, and onActivityResult deletes the
 * file afterwards.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.base.base.utils.CsvUtil;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.widget.HistoryTrendView;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.valbenia.bbqlink.bgbt1x.view.BBQDateTimeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BBQ1xGraphActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One-based probe number of the probe on screen. It is matched against ProbeBean.getProbeNum
     * and used as number - 1 to index chips, colours and list, so those lookups need it between 1
     * and the probe count.
     */
    private int number;
    /**
     * Preset limits from setData, rounded to whole degrees of the display unit and handed to
     * trendView.setValue.
     */
    private int lowTemp;
    private int hightTemp;


    private TextView nameText;
    private TextView lowText;
    private TextView highText;
    private TextView currentText;
    private TextView curUnitText;
    private TextView dateText;

    private ImageView rightImage;
    private ImageView leftImage;

    private List<TextView> probeTexts;
    private TextView allText;
    private Calendar calendar;
    private TextView trendUnitText;
    /**
     * Epoch milliseconds of local midnight on the day held in calendar; passed to the graph as its
     * start time.
     */
    private long begin;
    /**
     * One history list per probe, in probeBeans order. requestHistory clears and refills it and
     * trendView shares it, so lookups by number - 1 rely on probes being listed in probe-number
     * order.
     */
    private ArrayList<ArrayList<HistoryBean>> list = new ArrayList<>();
    /**
     * Default probe colours indexed by probe number minus one; eight entries.
     */
    private int[] colors;
    /**
     * Icons indexed by a probe's icon index; the last entry is used for any index above 10.
     */
    private int[] images;
    /**
     * Selected-chip backgrounds, one per chip position.
     */
    private int[] checks;
    private boolean isAll = false;
    private ImageView iconImage;
    private LinearLayout infoLayout;
    private HistoryTrendView trendView;
    private ImageView emptyImage;
    private LinearLayout noPresetLayout;
    private LinearLayout presetLayout;
    private LinearLayout noCurrentLayout;
    private RelativeLayout currentLayout;
    private RelativeLayout bgLayout;
    private List<ProbeBean> probeBeans;
    private DbHelper dbHelper;
    private String mode;
    /**
     * Hex colour string per probe number minus one, sized by the device's probe sum and filled in
     * initData from preferences.
     */
    private String[] lineColors;
    private String unit;
    private CountDownTimer countDownTimer;
    /**
     * Path of the most recently exported file. shareExcel or shareImage sets it, and
     * onActivityResult deletes that file.
     */
    private String sharePath = null;
    /**
     * Calendar time saved before the date dialog opens, so cancelling the dialog can restore it.
     */
    private Date oldDate;
    /**
     * Per-device preference read from "time_mode" plus the device address, defaulting to true;
     * passed unchanged to the graph and the CSV writer.
     */
    private boolean timeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x_graph);
        // Order matters: setData and initProbeNumber read colors, images and checks, and initData
        // needs the views bound by initViews.
        setColors();
        initViews();
        initData();
    }

    private void setColors() {
        colors = new int[8];
        colors[0] = getResources().getColor(R.color.bbqNumber1);
        colors[1] = getResources().getColor(R.color.bbqNumber2);
        colors[2] = getResources().getColor(R.color.bbqNumber3);
        colors[3] = getResources().getColor(R.color.bbqNumber4);
        colors[4] = getResources().getColor(R.color.bbqNumber5);
        colors[5] = getResources().getColor(R.color.bbqNumber6);
        colors[6] = getResources().getColor(R.color.bbqNumber7);
        colors[7] = getResources().getColor(R.color.bbqNumber8);

        images = new int[12];
        images[0] = R.mipmap.icon_bbq_bull;
        images[1] = R.mipmap.icon_bbq_calf;
        images[2] = R.mipmap.icon_bbq_mutton;
        images[3] = R.mipmap.icon_bbq_pig;
        images[4] = R.mipmap.icon_bbq_chicken;
        images[5] = R.mipmap.icon_bbq_turkey;
        images[6] = R.mipmap.icon_bbq_fish;
        images[7] = R.mipmap.icon_bbq_hamburger;
        images[8] = R.mipmap.icon_bbq_fume;
        images[9] = R.mipmap.icon_bbq_fire;
        images[10] = R.mipmap.icon_bbq_pot;
        images[11] = R.mipmap.icon_bbq_custom;

        checks = new int[6];
        checks[0] = R.drawable.bg_bbq_graph_probe_check1;
        checks[1] = R.drawable.bg_bbq_graph_probe_check2;
        checks[2] = R.drawable.bg_bbq_graph_probe_check3;
        checks[3] = R.drawable.bg_bbq_graph_probe_check4;
        checks[4] = R.drawable.bg_bbq_graph_probe_check5;
        checks[5] = R.drawable.bg_bbq_graph_probe_check6;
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
        noCurrentLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_no_current);
        bgLayout = (RelativeLayout) findViewById(R.id.bbq_background1);
        currentLayout = (RelativeLayout) findViewById(R.id.rl_bbq_graph_current_temp);

        probeTexts = new ArrayList<>();
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe1));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe2));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe3));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe4));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe5));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe6));

        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);

        // Each chip sets number to its position plus one, so the chip order must match probe
        // numbers 1 to 6. finalI is a copy because the anonymous listener needs an effectively
        // final value.
        for (int i = 0;i<probeTexts.size();i++) {
            int finalI = i;
            probeTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    number = finalI + 1;
                    setData();
                }
            });
        }
    }

    private void initData() {

        // A missing extra yields 0, which no probe number matches.
        number = getIntent().getIntExtra("number",0);

        probeBeans = BbqBt1xBean.getDeviceBean().getProbeBeans();
        lineColors = new String[BbqBt1xBean.getDeviceBean().getProbeSum()];
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        timeMode = sharedPreferences.getBoolean("time_mode" + BbqBt1xBean.getDeviceBean().getAddress(),true);

        calendar = Calendar.getInstance();
        // With no probe list, nothing is drawn and no timer starts, so setData and requestHistory
        // never run.
        if (probeBeans != null) {
            // With one probe or none, the "all" toggle is hidden but still takes up its space.
            if (probeBeans.size()<=1) {
                allText.setVisibility(View.INVISIBLE);
            }
            for (int i = 0;i<probeBeans.size();i++) {
                // The saved colour is keyed by device address plus probe number and falls back to
                // the built-in colour; for example, probe 3 on a device with nothing saved gets
                // colors[2].
                String color = sharedPreferences.getString("color" + BbqBt1xBean.getDeviceBean().getAddress() + probeBeans.get(i).getProbeNum(), StringUtils.toHexColor(colors[probeBeans.get(i).getProbeNum() - 1]));
                lineColors[probeBeans.get(i).getProbeNum() - 1] = color;
            }
            // Chips are shown for the first probeBeans.size() positions; the others keep their
            // layout visibility.
            for (int i = 0;i<probeBeans.size();i++) {
                probeTexts.get(i).setVisibility(View.VISIBLE);
            }
            // setData runs before requestHistory, so its initTrend sees the list still empty and
            // shows the empty image until the history load that follows.
            setData();
            requestHistory(false);
            // The tick interval equals the total time, so onTick does nothing. onFinish reloads
            // the day's history in refresh mode and restarts the timer, giving a reload about
            // every ten seconds until onDestroy cancels it.
            countDownTimer = new CountDownTimer(10000,10000) {

                @Override
                public void onTick(long l) { }

                @Override
                public void onFinish() {
                    requestHistory(true);
                    countDownTimer.start();
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer ends the restart chain; closing the helper releases the last probe
        // database opened by requestHistory.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    private void setData() {
        // Searches by probe number because a position in probeBeans and a probe number can differ.
        ProbeBean probe = null;
        for (int i = 0;i<probeBeans.size();i++) {
            if (probeBeans.get(i).getProbeNum() == number) {
                probe = probeBeans.get(i);
                break;
            }
        }
        unit = BbqBt1xBean.getDeviceBean().getUnit();
        trendUnitText.setText(String.format(Locale.ENGLISH, getString(R.string.chart_unit), unit));

        // Mode "00" shows the no-settings label and icon in a muted colour; any other mode shows
        // the probe's name and icon.
        if (!probe.getMode().equals("00")) {
            // Icon indices above 10 use the probe's own name and the custom icon images[11];
            // indices 0 to 10 take both name and icon from the shared tables at that index.
            if (probe.getIconIndex()>10) {
                nameText.setText(probe.getName());
                iconImage.setImageResource(images[11]);
            } else {
                nameText.setText(BBQ4tBwDataUtils.names[probe.getIconIndex()]);
                iconImage.setImageResource(images[probe.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }
        mode = probe.getMode();
        // Raw temperatures are treated as tenths of a Fahrenheit degree, and adding 0.5 before the
        // int cast rounds to the nearest degree. For example, a raw 2120 gives 212 ℉, or (212 -
        // 32) / 1.8 + 0.5 = 100.5, which casts to 100 ℃. Any other unit string leaves the previous
        // values in place.
        if (BbqBt1xBean.getDeviceBean().getUnit().equals("℉")) {
            lowTemp = (int) (probe.getLowTemp()/10.0+0.5);
            hightTemp = (int) (probe.getHighTemp()/10.0+0.5);
        } else if (BbqBt1xBean.getDeviceBean().getUnit().equals("℃")) {
            lowTemp = (int) (((probe.getLowTemp()/10.0) - 32) / 1.8+0.5);
            hightTemp = (int) (((probe.getHighTemp()/10.0) - 32) / 1.8+0.5);
        }

        // Mode "11" shows both limits and "10" only the high limit; any other mode shows dashes
        // and switches to the no-preset layout.
        if (probe.getMode().equals("11")) {
            lowText.setText(lowTemp + " " + BbqBt1xBean.getDeviceBean().getUnit());
            highText.setText(hightTemp + " " + BbqBt1xBean.getDeviceBean().getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (probe.getMode().equals("10")){
            lowText.setText("—— " + BbqBt1xBean.getDeviceBean().getUnit());
            highText.setText(hightTemp + " " + BbqBt1xBean.getDeviceBean().getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {
            lowText.setText("—— " + BbqBt1xBean.getDeviceBean().getUnit());
            highText.setText("—— " + BbqBt1xBean.getDeviceBean().getUnit());
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }
        // Raw readings of 30000 or more hide the current-temperature block and show the no-reading
        // layout instead.
        if (probe.getCurrentTemp() < 30000) {
            currentLayout.setVisibility(View.VISIBLE);
            noCurrentLayout.setVisibility(View.GONE);
            if (BbqBt1xBean.getDeviceBean().getUnit().equals("℉")) {
                currentText.setText("" + (int) (probe.getCurrentTemp() / 10.0 + 0.5));
            } else if (BbqBt1xBean.getDeviceBean().getUnit().equals("℃")) {
                currentText.setText("" + (int) (((probe.getCurrentTemp()/10.0 )- 32) / 1.8 + 0.5));
            }
        } else {
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        }
        curUnitText.setText(BbqBt1xBean.getDeviceBean().getUnit());
        // Chips and graph are redrawn last so they pick up the updated number, mode and limits.
        initProbeNumber();
        initTrend(false);
    }

    private void initProbeNumber() {

        // All mode hides the single-probe header and tints every chip with its probe's stored
        // colour; single mode highlights only the selected chip.
        if (isAll) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            for (int i = 0;i<probeTexts.size();i++) {
                probeTexts.get(i).setBackgroundResource(checks[i]);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                probeTexts.get(i).setEnabled(true);
                for (int j = 0;j<probeBeans.size();j++) {
                    if (probeBeans.get(j).getProbeNum() == i+1) {
                        if (probeBeans.get(j).getColor() != null) {
                            // The background is cast to GradientDrawable, so each check drawable
                            // must be a shape. Probes whose colour is null keep the drawable's own
                            // fill.
                            GradientDrawable myGrad = (GradientDrawable)probeTexts.get(i).getBackground();
                            myGrad.setColor(Color.parseColor(probeBeans.get(j).getColor()));
                        }
                    }
                }
            }
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            for (int i = 0;i<probeTexts.size();i++) {
                if (i == number-1) {
                    probeTexts.get(i).setBackgroundResource(checks[i]);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                    // The selected chip is disabled, so clicking it again triggers no redraw.
                    probeTexts.get(i).setEnabled(false);
                } else {
                    probeTexts.get(i).setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                    probeTexts.get(i).setTextColor(getResources().getColor(R.color.grayWordColor1));
                    probeTexts.get(i).setEnabled(true);
                }
            }
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // Uses the same key format as initData, so a saved colour overrides colors[number - 1]
            // here too.
            String color = sharedPreferences.getString("color" + BbqBt1xBean.getDeviceBean().getAddress() + number, StringUtils.toHexColor(colors[number - 1]));
            GradientDrawable myGrad = (GradientDrawable)probeTexts.get(number -1).getBackground();
            myGrad.setColor(Color.parseColor(color));
        }

    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // The share dialog opens only after storage permission is granted, or straight away below
        // Android 6.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission, write storage, decides whether to ask or to open the
            // dialog at once.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // The RQEUEST_STORAGE_PERMISSION must match the check in onRequestPermissionsResult.
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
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
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first grant result is read; a denial leaves the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bbq_graph_arrow_left:
                // Calendar is lenient by default, so day 0 or one past the month's end rolls into
                // the neighbouring month; for example, the 1st minus one becomes the last day of
                // the previous month.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) - 1);
                requestHistory(false);
                break;
            case R.id.iv_bbq_graph_arrow_right:
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) + 1);
                requestHistory(false);
                break;
            case R.id.tv_bbq_graph_date:
                // Saved so that the cancel button in showDateTimeDialog can undo any change the
                // dialog makes to calendar.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe_all:
                // Toggling redraws chips and graph from the already loaded list without querying
                // the databases again.
                if (isAll) {
                    isAll = false;
                } else {
                    isAll = true;
                }
                initProbeNumber();
                initTrend(false);
                break;
        }
    }

    private void initTrend(boolean isRefresh) {
        // An empty list, before any history load, shows the empty image.
        if (list.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            // In all mode only the first probe's list decides whether the graph shows, and 0 is
            // passed as the probe argument. Single mode checks and passes the selected probe
            // number.
            if (isAll) {
                if (list.get(0).size() == 0) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);

                    // A refresh hands only the new lists to refreshLine and keeps the settings of
                    // the last setValue; any probe, day or mode change uses a full setValue.
                    if (isRefresh) {
                        trendView.refreshLine(list);
                    } else {
                        trendView.setValue(unit, begin, list, 0, mode, hightTemp, lowTemp, 5, lineColors, timeMode);
                    }
                }
            } else {
                if (list.get(number - 1).size() == 0) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    if (isRefresh) {
                        trendView.refreshLine(list);
                    } else {
                        trendView.setValue(unit, begin, list, number, mode, hightTemp, lowTemp, 5, lineColors, timeMode);
                    }
                }
            }
        }
    }

    private void requestHistory(boolean isRefresh) {

        // Both the label and the day key come from calendar, so the arrows and the date dialog
        // only need to move calendar before calling this method.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(sd.format(calendar.getTime()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Appending six zeros builds a yyyyMMddHHmmss string at 00:00:00, the format that
        // dateToStamp parses.
        begin = dateToStamp(sdf.format(calendar.getTime()) + "000000");

        // Clearing and refilling the shared list means the graph and shareExcel always see the
        // most recently loaded day.
        list.clear();

        for (int i = 0;i<probeBeans.size();i++) {
            ArrayList<HistoryBean> histories = new ArrayList<>();
            // Only one helper is kept at a time. The previous one is closed before the next
            // probe's database opens, and the last one stays open until the next reload or
            // onDestroy.
            if (dbHelper != null) {
                dbHelper.close();
            }
            // The database name is the device address followed by the probe number, and the table
            // name is "bbq" plus the yyyyMMdd day key; inItDb is called with that name before the
            // query.
            dbHelper = new DbHelper(BBQ1xGraphActivity.this, BbqBt1xBean.getDeviceBean().getAddress() + probeBeans.get(i).getProbeNum(), null, 1);

            String tableName = "bbq" + sdf.format(calendar.getTime());
            dbHelper.inItDb(tableName);
            Cursor cursor = dbHelper.query(tableName);
            while (cursor.moveToNext()){
                HistoryBean history = new HistoryBean();
                // Each row's time is parsed by dateToStamp as yyyyMMddHHmmss, so an unparsable
                // time becomes 0, and temp is stored as the raw integer reading.
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                history.setDateline(dateToStamp(time));
                history.setDpValue(Integer.valueOf(temp));
                histories.add(history);
            }
            cursor.close();
            list.add(histories);
        }

        initTrend(isRefresh);
    }

    private void showShareGraphDialog() {
        // The dialog is pinned to the bottom of the screen, spans the full width and wraps its
        // content height.
        Dialog dialog = new Dialog(BBQ1xGraphActivity.this, R.style.NormalDialog);
        View view = View.inflate(BBQ1xGraphActivity.this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // File export is hidden in all mode because shareExcel writes only the selected probe's
        // list.
        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option dismisses the dialog before starting its export.
                dialog.dismiss();
                shareExcel();
            }
        });
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage();
            }
        });
        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {

        // The file name carries the probe number and a timestamp to the second, so exports made in
        // different seconds get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + number + "_" + timeStamp + ".csv";

        if (list.get(number - 1) == null) return;
        // Writes the selected probe's history with the current unit and time-mode preference to
        // sharePath.
        CsvUtil.bbqBleWriteCsvFile(list.get(number - 1), unit, sharePath, timeMode);

        if (sharePath == null) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri imageUri;

        File shareFile = new File(sharePath);

        // From Android 7, plain file URIs cannot be passed to other apps, so a FileProvider
        // content URI is used; the authority string must match the provider the app declares.
        // Older versions take the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getApplication(), "com.valbenia.bbqlink.fileprovider", shareFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }

        shareIntent.setType("*/*");
        // The chooser starts only if some app can handle the send intent, so otherwise no file
        // deletion is triggered.
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");

        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            // SHARE_GRAPH lets onActivityResult delete the temporary file once the chooser
            // returns.
            startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
        }
    }

    private void shareImage() {
        // Captures the whole window through the view drawing cache, which is torn down at the end
        // whether or not sharing went ahead.
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        // Cleared first so that a failed capture never reuses the path of an earlier export.
        sharePath = null;
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath()+ File.separator + "graph_" + timeStamp + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG ignores the quality argument. A false return or any exception clears
                    // sharePath, so no chooser opens.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    // The finally block closes the stream even when flush or compress throws.
                    fos.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }

        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri imageUri;

            File shareFile = new File(sharePath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getApplication(), "com.valbenia.bbqlink.fileprovider", shareFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }

            shareIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");

            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }

        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);
    }

    private void showDateTimeDialog() {
        // The dialog receives the same calendar object. Confirm reloads history for whatever day
        // calendar now holds, and cancel restores oldDate without reloading.
        BBQDateTimeDialog dialog = new BBQDateTimeDialog(BBQ1xGraphActivity.this, R.style.NormalDialog, calendar);
        dialog.show();
        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestHistory(false);
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share chooser deletes the exported file, whatever the result code.
        if (requestCode == RequestCode.SHARE_GRAPH) {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Parses yyyyMMddHHmmss text in the default time zone to epoch milliseconds; text that cannot
     * be parsed is logged and yields 0.
     */
    private long dateToStamp(String time){
        long stamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = sdf.parse(time);
            stamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stamp;
    }
}
