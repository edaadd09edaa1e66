/*
 * Drives the settings screen for one barbecue thermometer device, turning switch, list and dialog
 * input into calls on BBQ4tBwSettingPresenter and drawing the state the presenter hands back
 * through the IBBQ4tBwSettingView callbacks. onCreate binds the views and their listeners first
 * and builds the presenter last, so every switch listener checks for a null presenter. The
 * presenter then calls initSettingView and initCalibration to fill the screen. The show...Dialog
 * methods build the dialogs the presenter asks for and send the user's choice back to it. The
 * lock-time and alarm lists are fields shared between initSettingView, which rebuilds and marks
 * them, and the dialogs, which display and re-mark them.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.AboutActivity;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.bean.CalibrationBean;
import com.valbenia.bbqlink.base.base.bean.LockTimeBean;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.WifiSettingActivity;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwParamAdapter;
import com.valbenia.bbqlink.bbq4tbw.adapter.LanguageAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;
import com.valbenia.bbqlink.bbq4tbw.presenter.BBQ4tBwSettingPresenter;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwSettingView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view half of a presenter pair: the presenter receives this activity both as context
 * and as the view it reports back to.
 */
public class BBQ4tBwSettingActivity extends BaseActivity implements View.OnClickListener, IBBQ4tBwSettingView {

    /**
     * Created in initPresenter after initViews has run, so it is still null while the views and
     * listeners are being wired.
     */
    private BBQ4tBwSettingPresenter mPresenter;

    private ToggleButton unitSwitch, timeModeSwitch, alarmSwitch, wifiSwitch, bleConnectSwitch,muteSwitch;
    private RelativeLayout ringLayout, screenLayout, wifiConfigLayout, aboutLayout, wifiSwitchLayout;
    private TextView removeText, bleConnectText;
    /**
     * Coloured badges for probes 1 to 4, whose background must be a GradientDrawable, because
     * initSettingView casts it to one to recolour it.
     */
    private TextView caNumberText1, caNumberText2, caNumberText3, caNumberText4;
    /**
     * Holds exactly four calibration rows in probe order, filled in initViews; initCalibration
     * reads them by probe index, so it expects at most four probes.
     */
    private List<CalibrationBean> calibrationBeans = new ArrayList<>();
    /**
     * Screen-lock durations, rebuilt from BBQ4tBwHelper on each initSettingView and re-marked when
     * the user picks one in the display time dialog.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    /**
     * Alarm interval choices, including a "Single" entry, rebuilt on each initSettingView and
     * shared with the alarm mode dialog.
     */
    private List<LockTimeBean> alarmTimeBeans = new ArrayList<>();

    /**
     * Container for the settings that need a live device; onCreate hides it when the launching
     * intent reports no usable connection.
     */
    private LinearLayout haveLayout;

    /**
     * Reads the connection state from the launching intent, not from the device bean: the device
     * section stays only when "bleStatus" is 2 or "wifiStatus" is 1, and both default to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbq4t_bw_setting);

        initViews();
        if (getIntent().getIntExtra("bleStatus", 0) != 2 && getIntent().getIntExtra("wifiStatus", 0) != 1) {
            haveLayout.setVisibility(View.GONE);
            // With no device bean, or one reporting zero probes, the remove entry is hidden too;
            // otherwise it stays even when the device section is gone.
            if (Bbq4tBwBean.getDeviceBean() == null || Bbq4tBwBean.getDeviceBean().getProbeSum() == 0) {
                removeText.setVisibility(View.GONE);
            }
        }
        // Built after the views so that the presenter's first callbacks find every field bound.
        initPresenter();
    }

    /**
     * Binds every view, groups the four calibration rows, and attaches the click and
     * checked-change listeners that forward user changes to the presenter.
     */
    private void initViews() {

        haveLayout = findViewById(R.id.ll_have_device);
        wifiConfigLayout = findViewById(R.id.bbq_wifi_config_layout);
        wifiSwitchLayout = findViewById(R.id.rl_bbq_wifi_layout);
        screenLayout = findViewById(R.id.bbq_lock_layout);
        ringLayout = findViewById(R.id.bbq_ring_layout);
        aboutLayout = findViewById(R.id.bbq_about_layout);
        removeText = findViewById(R.id.tv_device_remove);
        muteSwitch = findViewById(R.id.bbq_mute_switch);
        unitSwitch = findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = findViewById(R.id.bbq_time_mode_switch);
        alarmSwitch = findViewById(R.id.bbq_alarm_switch);
        wifiSwitch = findViewById(R.id.bbq_wifi_switch);
        bleConnectSwitch = findViewById(R.id.bbq_ble_connect_switch);
        bleConnectText = findViewById(R.id.bbq_ble_connect_switch_notice);
        caNumberText1 = findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = findViewById(R.id.tv_bbq_probe_ca4);
        // Each CalibrationBean bundles one probe row: its layout, unit label, value text, and the
        // minus and plus buttons, in that constructor order.
        CalibrationBean calibrationBean1 = new CalibrationBean(findViewById(R.id.rl_calibration_layout1),
                findViewById(R.id.tv_temp_calibration_unit1), findViewById(R.id.tv_temp_calibration1),
                findViewById(R.id.iv_temp_calibration_sub1), findViewById(R.id.iv_temp_calibration_add1));
        CalibrationBean calibrationBean2 = new CalibrationBean(findViewById(R.id.rl_calibration_layout2),
                findViewById(R.id.tv_temp_calibration_unit2), findViewById(R.id.tv_temp_calibration2),
                findViewById(R.id.iv_temp_calibration_sub2), findViewById(R.id.iv_temp_calibration_add2));
        CalibrationBean calibrationBean3 = new CalibrationBean(findViewById(R.id.rl_calibration_layout3),
                findViewById(R.id.tv_temp_calibration_unit3), findViewById(R.id.tv_temp_calibration3),
                findViewById(R.id.iv_temp_calibration_sub3), findViewById(R.id.iv_temp_calibration_add3));
        CalibrationBean calibrationBean4 = new CalibrationBean(findViewById(R.id.rl_calibration_layout4),
                findViewById(R.id.tv_temp_calibration_unit4), findViewById(R.id.tv_temp_calibration4),
                findViewById(R.id.iv_temp_calibration_sub4), findViewById(R.id.iv_temp_calibration_add4));
        calibrationBeans.add(calibrationBean1);
        calibrationBeans.add(calibrationBean2);
        calibrationBeans.add(calibrationBean3);
        calibrationBeans.add(calibrationBean4);
        wifiConfigLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // Only a user click triggers this lambda, so it runs after onCreate has set mPresenter and
        // needs no null check.
        findViewById(R.id.bbq_language_layout).setOnClickListener(v -> mPresenter.showLanguageDialog());
        removeText.setOnClickListener(this);
        // Each switch listener skips the presenter while it is still null, since a checked change
        // can fire before initPresenter runs.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    mPresenter.setSoundSwitch(isChecked);
                }
            }
        });

        // Checked means Fahrenheit and unchecked means Celsius; the symbol sent here is the same
        // one initSettingView and initCalibration compare against.
        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    if (isChecked)
                        mPresenter.setTempUnit("\u2109");
                    else
                        mPresenter.setTempUnit("\u2103");
                }
            }
        });
        timeModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    mPresenter.setTimeMode(isChecked);
                }
            }
        });
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    mPresenter.setAlarmSwitch(isChecked);
                }
            }
        });
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    mPresenter.setWifiSwitch(isChecked);
                }
            }
        });

        // The notice text is updated even when the presenter is missing, so the label always
        // matches the switch position.
        bleConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    mPresenter.setBleConnect(isChecked);
                }
                if (isChecked) {
                    bleConnectText.setText(getString(R.string.device_bbq_auto_connect_turn_on));
                } else {
                    bleConnectText.setText(getString(R.string.device_bbq_auto_connect_turn_off));
                }
            }
        });
    }

    /**
     * The presenter takes this activity twice, once as the context and once as the view it reports
     * to.
     */
    private void initPresenter() {
        mPresenter = new BBQ4tBwSettingPresenter(this, this);

    }

    /**
     * Back handler referenced by name from the layout; it only closes this screen.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Routes the clicks registered with this listener in initViews; the language entry and the
     * switches have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbq_about_layout:
                // Uses the same intent test as onCreate to choose between the device-specific
                // about screen and the generic one.
                if (getIntent().getIntExtra("bleStatus", 0) == 2 || getIntent().getIntExtra("wifiStatus", 0) == 1) {
                    startActivity(new Intent(this, BBQ4tBwAboutActivity.class));
                } else {
                    startActivity(new Intent(this, AboutActivity.class));
                }

                break;
            case R.id.bbq_wifi_config_layout:
                startActivity(new Intent(this, WifiSettingActivity.class));
                break;
            case R.id.bbq_lock_layout:
                mPresenter.showDisplayTimeDialog();
                break;
            case R.id.bbq_ring_layout:
                mPresenter.showAlarmModeDialog();
                break;
            case R.id.tv_device_remove:
                mPresenter.showRemoveDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the presenter to show stored settings. Each setChecked here fires the listener
     * attached in initViews, and mPresenter is already set at this point, so every value shown
     * here is also passed on to the presenter's setters.
     */
    @Override
    public void initSettingView(boolean siwtch, boolean alarm, boolean bleConnect, String hearing, Bbq4tBwBean sensorBean) {
        // Clearing first keeps repeated calls from stacking duplicate entries on top of the lists
        // the dialogs use.
        alarmTimeBeans.clear();
        lockTimeBeans.clear();
        // The Wi-Fi switch row is hidden only when Wi-Fi reports 1 and Bluetooth does not report
        // 2.
        if (sensorBean.getWifiStatus() == 1 && sensorBean.getBleStatus() != 2) {
            wifiSwitchLayout.setVisibility(View.GONE);
        }
        timeModeSwitch.setChecked(siwtch);
        alarmSwitch.setChecked(alarm);
        muteSwitch.setChecked(sensorBean.isSoundSwitch());
        wifiSwitch.setChecked(sensorBean.isWifiSwitch());
        bleConnectSwitch.setChecked(bleConnect);
        if (bleConnect) {
            bleConnectText.setText(getString(R.string.device_bbq_auto_connect_turn_on));
        } else {
            bleConnectText.setText(getString(R.string.device_bbq_auto_connect_turn_off));
        }
        // Any unit other than the Celsius symbol, including null, turns the switch on, which means
        // Fahrenheit.
        if ("℃".equals(sensorBean.getUnit())) {
            unitSwitch.setChecked(false);
        } else {
            unitSwitch.setChecked(true);
        }
        alarmTimeBeans.addAll(BBQ4tBwHelper.getAlarmIntervalList(this));
        lockTimeBeans.addAll(BBQ4tBwHelper.getLockTimeList());
        // Marks the lock option that equals the stored display time, in seconds. A "Seconds" entry
        // is compared as written; any other unit is treated as minutes and multiplied by 60, so an
        // entry of 5 matches a display time of 300.
        for (int i = 0; i < lockTimeBeans.size(); i++) {
            if (lockTimeBeans.get(i).getUnit().equals("Seconds")) {
                if (sensorBean.getDisplayTime() == Integer.valueOf(lockTimeBeans.get(i).getContent())) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            } else {
                if (sensorBean.getDisplayTime() == Integer.valueOf(lockTimeBeans.get(i).getContent()) * 60) {
                    lockTimeBeans.get(i).setCheck(true);
                } else {
                    lockTimeBeans.get(i).setCheck(false);
                }
            }
        }
        // The "Single" entry's content is not numeric, so it is checked by name before the other
        // entries' content is parsed as an integer ring time.
        for (int i = 0; i < alarmTimeBeans.size(); i++) {
            // In repeating alarm mode the entry whose value equals the ring time is marked, so if
            // no entry matches the stored time, nothing is marked.
            if (sensorBean.isAlarmMode()) {//continue
                if (alarmTimeBeans.get(i).getContent().equals("Single")) {
                    alarmTimeBeans.get(i).setCheck(false);
                } else {
                    if (sensorBean.getRingTime() == Integer.valueOf(alarmTimeBeans.get(i).getContent())) {
                        alarmTimeBeans.get(i).setCheck(true);
                    } else {
                        alarmTimeBeans.get(i).setCheck(false);
                    }
                }
            } else {//single
                if (alarmTimeBeans.get(i).getContent().equals("Single")) {
                    alarmTimeBeans.get(i).setCheck(true);
                } else {
                    alarmTimeBeans.get(i).setCheck(false);
                }
            }
        }
        // Loops over the parameter's probes but reads probe number and colour index from the
        // static device bean at the same index, so both lists are expected to line up.
        for (int i = 0; i < sensorBean.getProbeBeans().size(); i++) {
            // A non-zero colour index overrides the probe number when choosing the colour; for
            // example, probe 2 with colour index 4 uses colors[3].
            int probeNumber = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
            if (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getColorIndex() != 0) {
                probeNumber = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getColorIndex();
            }
            // The resulting number is used as a one-based index into BBQ4tBwDataUtils.colors, so
            // it must be 1 or more. The colour goes through a hex string and back to an int via
            // Color.parseColor.
            String resString = StringUtils.toHexColor(getResources().getColor(BBQ4tBwDataUtils.colors[probeNumber - 1]));
            GradientDrawable gradientDrawable = null;
            // Probes 1 to 4 map to their own badge, and probes 5 and 6 both map to the fourth
            // badge.
            if (sensorBean.getProbeBeans().get(i).getProbeNum() == 1) {
                gradientDrawable = (GradientDrawable) caNumberText1.getBackground();
            } else if (sensorBean.getProbeBeans().get(i).getProbeNum() == 2) {
                gradientDrawable = (GradientDrawable) caNumberText2.getBackground();
            } else if (sensorBean.getProbeBeans().get(i).getProbeNum() == 3) {
                gradientDrawable = (GradientDrawable) caNumberText3.getBackground();
            } else if (sensorBean.getProbeBeans().get(i).getProbeNum() == 4) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            } else if (sensorBean.getProbeBeans().get(i).getProbeNum() == 5) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            } else if (sensorBean.getProbeBeans().get(i).getProbeNum() == 6) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            }
            // Probe numbers outside 1 to 6 leave the drawable null, and those probes are skipped.
            if (gradientDrawable!=null) {
                gradientDrawable.setColor(Color.parseColor(resString));
            }
        }
    }

    /**
     * Shows one calibration row per probe, in probe-list order, and wires its value, minus and
     * plus controls to the presenter. The value is captured per row through finalI.
     */
    @Override
    public void initCalibration(Bbq4tBwBean bbqSensorBean) {
        // Rows are fetched by index from the four-entry list, so a fifth probe would go past its
        // end.
        for (int i = 0; i < bbqSensorBean.getProbeBeans().size(); i++) {
            calibrationBeans.get(i).getLayout().setVisibility(View.VISIBLE);
            calibrationBeans.get(i).getUnitText().setText(bbqSensorBean.getUnit());
            // The stored compensation is in tenths of a Fahrenheit degree. A stored 36 shows as
            // 3.6 in Fahrenheit, or 36 / 1.8 / 10 = 2.0 in Celsius, each rounded half-up to one
            // decimal. Any other unit leaves the text unchanged.
            if ("℃".equals(bbqSensorBean.getUnit())) {
                calibrationBeans.get(i).getCompenText().setText((new BigDecimal((bbqSensorBean.getProbeBeans().get(i).getTempCompen() / 1.8 / 10.0)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "");
            } else if ("℉".equals(bbqSensorBean.getUnit())) {
                calibrationBeans.get(i).getCompenText().setText((new BigDecimal((bbqSensorBean.getProbeBeans().get(i).getTempCompen() / 10.0)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "");
            }
            // A probe is greyed out and its value made non-clickable when it reports a fault on
            // the link in use: the Bluetooth fault when bleStatus is 2, the Wi-Fi fault when
            // wifiStatus is 1.
            if (((bbqSensorBean.getBleStatus() == 2) && bbqSensorBean.getProbeBeans().get(i).isBleFault()) || (bbqSensorBean.getWifiStatus() == 1 && bbqSensorBean.getProbeBeans().get(i).isWifiFault())) {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getCompenText().setEnabled(false);
            } else {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getCompenText().setEnabled(true);
            }
            // Copied into a final local so each anonymous listener refers to its own row and
            // probe.
            final int finalI = i;
            calibrationBeans.get(i).getCompenText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The displayed value, not the stored one, seeds the dialog; an empty text
                    // does nothing.
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        mPresenter.showCalibrationDialog(bbqSensorBean.getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()));
                    }
                }
            });
            calibrationBeans.get(i).getSubImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        // Steps by 0.1 in the displayed unit using double arithmetic, so 2.0
                        // becomes 1.9 before it reaches the presenter; rounding, if any, is the
                        // presenter's job.
                        mPresenter.setCompenValue(bbqSensorBean.getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) - 0.1);
                    }
                }
            });
            calibrationBeans.get(i).getAddImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        mPresenter.setCompenValue(bbqSensorBean.getProbeBeans().get(finalI).getProbeNum(), Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) + 0.1);
                    }
                }
            });
        }
    }

    /**
     * Dialog for typing a compensation value directly. Input is clamped to plus or minus 7 in
     * Celsius or plus or minus 12.6 in Fahrenheit; 7 times 1.8 is 12.6, so both limits are the
     * same range. The value is sent to the presenter only on confirm.
     */
    @Override
    public void showSetCalibrationDialog(final String unit, final int probeNumber, double compensation) {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(view);
        // Sizes the dialog to 80% of screen width, for example 864 px on a 1080 px screen; the
        // attributes must be set before show() to apply at first display.
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_compensation_value);
        TextView unitText = dialog.findViewById(R.id.tv_compensation_unit);
        unitText.setText(unit);
        // The initial value is the double's string form, so 2.0 appears as "2.0", and the caret is
        // moved to its end.
        editText.setText(compensation + "");
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        // Calling setText inside onTextChanged re-enters this watcher once, but the replacement
        // lies inside the limit, so the second pass changes nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        if (unit.equals("℃")) {
                            // Partial input such as "-" or "." fails to parse and is ignored by
                            // the catch below, so the user can keep typing.
                            if (Double.parseDouble(editText.getText().toString()) > 7) {
                                editText.setText(String.valueOf(7));
                            } else if (Double.parseDouble(editText.getText().toString()) < -7) {
                                editText.setText(String.valueOf(-7));
                            }
                            editText.setSelection(editText.getText().length());
                        } else {
                            // Any unit other than the Celsius symbol falls into the Fahrenheit
                            // limit.
                            if (Double.parseDouble(editText.getText().toString()) > 12.6) {
                                editText.setText(String.valueOf(12.6));
                            } else if (Double.parseDouble(editText.getText().toString()) < -12.6) {
                                editText.setText(String.valueOf(-12.6));
                            }
                            editText.setSelection(editText.getText().length());
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog closes before parsing, so invalid or empty text simply closes it without
        // calling the presenter.
        dialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        mPresenter.setCompenValue(probeNumber, Double.valueOf(editText.getText().toString()));
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Lists lockTimeBeans in a dialog sized to 80% of screen width and 60% of its height; a tap
     * converts the choice to seconds for the presenter and moves the check mark to the tapped
     * entry.
     */
    @Override
    public void showSetDisplayTimeDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);

        // The adapter gets the shared list itself, so the check marks set on tap are what the next
        // opening of the dialog shows.
        Bbq4tBwParamAdapter adapter = new Bbq4tBwParamAdapter(this, lockTimeBeans);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same conversion as initSettingView: "Seconds" entries pass through, others are
                // minutes times 60, for example 2 becomes 120.
                if (lockTimeBeans.get(position).getUnit().equals("Seconds")) {
                    mPresenter.setDiaplayTime(Integer.valueOf(lockTimeBeans.get(position).getContent()));
                } else {
                    mPresenter.setDiaplayTime(Integer.valueOf(lockTimeBeans.get(position).getContent()) * 60);
                }
                dialog.dismiss();
                // Exactly one entry stays checked after a tap, which keeps the list matching the
                // value just sent.
                for (int i = 0; i < lockTimeBeans.size(); i++) {
                    if (i == position) {
                        lockTimeBeans.get(i).setCheck(true);
                    } else {
                        lockTimeBeans.get(i).setCheck(false);
                    }
                }
            }
        });
    }

    /**
     * Lists alarmTimeBeans the same way as the display time dialog; picking "Single" selects
     * single mode, and any other entry selects repeating mode with that entry's number as the ring
     * time.
     */
    @Override
    public void showSetAlarmModeDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);

        Bbq4tBwParamAdapter adapter = new Bbq4tBwParamAdapter(this, alarmTimeBeans);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single mode sends a ring time of 0, because the "Single" entry has no numeric
                // content to parse.
                if (alarmTimeBeans.get(position).getContent().equals("Single")) {
                    mPresenter.setAlarmMode(false, 0);
                } else {
                    mPresenter.setAlarmMode(true, Integer.valueOf(alarmTimeBeans.get(position).getContent()));
                }
                dialog.dismiss();
                for (int i = 0; i < alarmTimeBeans.size(); i++) {
                    if (i == position) {
                        alarmTimeBeans.get(i).setCheck(true);
                    } else {
                        alarmTimeBeans.get(i).setCheck(false);
                    }
                }
            }
        });
    }

    /**
     * Shows eight fixed language codes and checks the one currently in use; a tap stores the
     * choice and restarts the app's main device screen.
     */
    @Override
    public void showSetLanguageDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        // Built fresh each time, so checks from an earlier opening never carry over.
        List<LanguageBean> languageBeans = new ArrayList<>();
        languageBeans.add(new LanguageBean("en", false));
        languageBeans.add(new LanguageBean("fr", false));
        languageBeans.add(new LanguageBean("it", false));
        languageBeans.add(new LanguageBean("ru", false));
        languageBeans.add(new LanguageBean("ja", false));
        languageBeans.add(new LanguageBean("es", false));
        languageBeans.add(new LanguageBean("de", false));
        languageBeans.add(new LanguageBean("zh", false));
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // A missing "language" preference falls back to the system's first locale, read through
        // LocaleList on API 24 and up and through Locale before that.
        String language = preferences.getString("language", null);
        if (language == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = LocaleList.getDefault().get(0).getLanguage();
            } else {
                language = Locale.getDefault().getLanguage();
            }
        }
        // Only an exact code match is checked, so a system language outside the eight codes leaves
        // every entry unchecked.
        for (int i = 0; i < languageBeans.size(); i++) {
            if (languageBeans.get(i).getLanguage().equals(language)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);

        LanguageAdapter adapter = new LanguageAdapter(this, languageBeans);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // commit() writes synchronously, so the value is on disk before the restarted
                // activity reads it.
                editor.putString("language", languageBeans.get(position).getLanguage());
                editor.commit();
                // The in-process locale change runs only up to API 24; on later levels the stored
                // preference alone carries the choice into the restart.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), languageBeans.get(position).getLanguage());
                }
                // Clearing the task and starting BBQ4tBwActivity as a new task rebuilds every
                // screen, so all of them load resources in the new language.
                Intent intent = new Intent(BBQ4tBwSettingActivity.this, BBQ4tBwActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation in a full-width dialog before removing the device; cancel only closes
     * it.
     */
    @Override
    public void showRemoveDeviceDilog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog closes before the presenter starts the removal, so it is gone whatever the
        // removal does next.
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.removeDevice();
            }
        });
    }

    /**
     * Opens the empty-device screen as a new task and clears the old one, so back navigation
     * cannot return to the removed device's screens.
     */
    @Override
    public void removeSuccess() {
        Intent intent = new Intent(this, EmptyDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
