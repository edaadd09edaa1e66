/*
 * Shows and edits the settings of the connected grill thermometer held in BbqBt1xBean's device
 * bean, and sends each change through BbqBluetoothDataMethod. onCreate builds the probe colour
 * palette. initViews then binds views and listeners before initData fills them from the device
 * bean, so listeners already attached react when the stored state is restored. initData also
 * registers mOnDataAvailable on the shared SmartApplication.mBLE. Its reads update the device data
 * and, for compensation and unit replies, redraw the calibration rows on the UI thread. The
 * lock-time and ring-time lists are built once and shared with their dialogs, which move the check
 * mark after each choice.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.AboutActivity;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.bean.CalibrationBean;
import com.valbenia.bbqlink.base.base.bean.LockTimeBean;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.adapter.LanguageAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwParamAdapter;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.utils.BbqBluetoothDataMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles the row clicks registered in initViews through its own onClick, while the switches, seek
 * bar and calibration buttons use their own anonymous listeners.
 */
public class BBQ1xSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nameLayout, muteLayout, screenLayout, ringLayout, aboutLayout;
    private LinearLayout brightLayout;
    private SeekBar brightSeekBar;
    private TextView nameText, screenText, firmwareText, removeText;
    private ToggleButton muteSwitch, unitSwitch, timeModeSwitch;
    /**
     * Number badges for probes 1 to 6; initData tints their GradientDrawable backgrounds with each
     * probe's colour.
     */
    private TextView caNumberText1, caNumberText2, caNumberText3, caNumberText4, caNumberText5, caNumberText6;
    /**
     * Default colour for each probe number, indexed by probe number minus one, so probe numbers
     * must lie in 1 to 8; onCreate fills it before initData reads it.
     */
    private int[] colors;

    /**
     * One row of views per probe slot, six in all; initCalibration pairs entry i with the device's
     * i-th probe.
     */
    private List<CalibrationBean> calibrationBeans = new ArrayList<>();
    /**
     * Display sleep choices, built in initData and handed to showLockTimeDialog; each entry's
     * check flag marks the device's current value.
     */
    private List<LockTimeBean> lockTimeBeans = new ArrayList<>();
    /**
     * Ring time choices in minutes, built in initData and used by showRingTimeDialog in the same
     * way.
     */
    private List<LockTimeBean> alarmTimeBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x_setting);
        // The palette must exist before initData, which falls back to colors[probeNum - 1] when no
        // colour is stored for a probe.
        colors = new int[]{getResources().getColor(R.color.bbqNumber1), getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3), getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6), getResources().getColor(R.color.bbqNumber7), getResources().getColor(R.color.bbqNumber8)};
        // initViews must run first because initData sets values on the views it binds and so
        // triggers the listeners it attaches.
        initViews();
        initData();
    }

    private void initViews() {
        nameLayout = findViewById(R.id.bbq_name_layout);
        muteLayout = findViewById(R.id.rl_bbq_mute_layout);
        screenLayout = findViewById(R.id.bbq_lock_layout);
        ringLayout = findViewById(R.id.bbq_ring_layout);
        aboutLayout = findViewById(R.id.bbq_about_layout);
        brightLayout = findViewById(R.id.ll_bbq_brightness_layout);
        nameText = findViewById(R.id.tv_bbq_name);
        screenText = findViewById(R.id.tv_bbq_lock_time);
        firmwareText = findViewById(R.id.tv_bbq_firmware);
        removeText = findViewById(R.id.tv_device_remove);
        muteSwitch = findViewById(R.id.bbq_mute_switch);
        unitSwitch = findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = findViewById(R.id.bbq_time_mode_switch);
        caNumberText1 = findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = findViewById(R.id.tv_bbq_probe_ca4);
        caNumberText5 = findViewById(R.id.tv_bbq_probe_ca5);
        caNumberText6 = findViewById(R.id.tv_bbq_probe_ca6);
        brightSeekBar = findViewById(R.id.brightness_seekbar);
        // The order of these six adds fixes the mapping from probe index to row, since
        // initCalibration uses index i directly.
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout1), findViewById(R.id.tv_temp_calibration_unit1),
                findViewById(R.id.tv_temp_calibration1), findViewById(R.id.iv_temp_calibration_sub1), findViewById(R.id.iv_temp_calibration_add1)));
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout2), findViewById(R.id.tv_temp_calibration_unit2),
                findViewById(R.id.tv_temp_calibration2), findViewById(R.id.iv_temp_calibration_sub2), findViewById(R.id.iv_temp_calibration_add2)));
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout3), findViewById(R.id.tv_temp_calibration_unit3),
                findViewById(R.id.tv_temp_calibration3), findViewById(R.id.iv_temp_calibration_sub3), findViewById(R.id.iv_temp_calibration_add3)));
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout4), findViewById(R.id.tv_temp_calibration_unit4),
                findViewById(R.id.tv_temp_calibration4), findViewById(R.id.iv_temp_calibration_sub4), findViewById(R.id.iv_temp_calibration_add4)));
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout5), findViewById(R.id.tv_temp_calibration_unit5),
                findViewById(R.id.tv_temp_calibration5), findViewById(R.id.iv_temp_calibration_sub5), findViewById(R.id.iv_temp_calibration_add5)));
        calibrationBeans.add(new CalibrationBean(findViewById(R.id.rl_calibration_layout6), findViewById(R.id.tv_temp_calibration_unit6),
                findViewById(R.id.tv_temp_calibration6), findViewById(R.id.iv_temp_calibration_sub6), findViewById(R.id.iv_temp_calibration_add6)));

        nameLayout.setOnClickListener(this);
        screenLayout.setOnClickListener(this);
        ringLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        findViewById(R.id.bbq_language_layout).setOnClickListener(this);
        removeText.setOnClickListener(this);
        // Attached before initData calls muteSwitch.setChecked, so restoring the device state
        // fires this listener and sends setSoundSwitch whenever the stored state differs from the
        // switch's starting state.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                BbqBluetoothDataMethod.setSoundSwitch(isChecked);
            }
        });
        // A click listener rather than a change listener, so the setChecked calls in initData send
        // no unit write and only a user tap does. Checked means Fahrenheit, unchecked Celsius.
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitSwitch.isChecked()) {
                    unitSwitch.setChecked(true);
                    BbqBluetoothDataMethod.setTempUnit("\u2109");
                } else {
                    unitSwitch.setChecked(false);
                    BbqBluetoothDataMethod.setTempUnit("\u2103");
                }
            }
        });
        // Time mode is kept only on the phone, under time_mode followed by the device address.
        // Like the mute switch, it also fires when initData restores the stored value, writing the
        // same value back.
        timeModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("time_mode" + BbqBt1xBean.getDeviceBean().getAddress(), isChecked);
                // commit writes synchronously, so the value is stored before the listener returns.
                editor.commit();
            }
        });
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Brightness is sent once when the finger lifts rather than on every progress step, so
            // a drag causes a single write.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BbqBluetoothDataMethod.setDisplayBrightness(seekBar.getProgress());
            }
        });
    }

    private void initData() {
        SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to true when nothing is stored for this device address.
        boolean isChecked = pref.getBoolean("time_mode" + BbqBt1xBean.getDeviceBean().getAddress(), true);
        timeModeSwitch.setChecked(isChecked);
        // A single-probe device hides the mute, brightness and display-lock rows; any other probe
        // count shows them.
        if (BbqBt1xBean.getDeviceBean().getProbeSum() == 1) {
            muteLayout.setVisibility(View.GONE);
            brightLayout.setVisibility(View.GONE);
            screenLayout.setVisibility(View.GONE);
        } else {
            muteLayout.setVisibility(View.VISIBLE);
            brightLayout.setVisibility(View.VISIBLE);
            screenLayout.setVisibility(View.VISIBLE);
        }
        // Replaces whatever listener the shared BLE object had, so reads arriving while this
        // screen is open go to mOnDataAvailable.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initCalibration();
        // A null name or firmware version leaves the layout's text in place.
        if (BbqBt1xBean.getDeviceBean().getDevName() != null) {
            nameText.setText(BbqBt1xBean.getDeviceBean().getDevName());
        }
        if (BbqBt1xBean.getDeviceBean().getFirmwareVersion() != null) {
            firmwareText.setText(BbqBt1xBean.getDeviceBean().getFirmwareVersion());
        }
        // a sleep time of 65535 means the display never turns off
        if (BbqBt1xBean.getDeviceBean().getSleepTime() > 0) {
            if (BbqBt1xBean.getDeviceBean().getSleepTime() < 60) {
                screenText.setText(BbqBt1xBean.getDeviceBean().getSleepTime() + "s");
            } else if (BbqBt1xBean.getDeviceBean().getSleepTime() == 65535) {
                screenText.setText(getString(R.string.device_bbq_display_never));
            } else {
                screenText.setText((BbqBt1xBean.getDeviceBean().getSleepTime() / 60) + "min");
            }
        }
        muteSwitch.setChecked(BbqBt1xBean.getDeviceBean().isSoundSwitch());
        brightSeekBar.setProgress(BbqBt1xBean.getDeviceBean().getBrightness());
        // Any unit other than the Celsius sign, null included, checks the switch and so shows
        // Fahrenheit.
        if ("\u2103".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
            unitSwitch.setChecked(false);
        } else {
            unitSwitch.setChecked(true);
        }
        // Content strings are parsed with Integer.valueOf when matching and sending, so each must
        // stay a plain whole number of minutes.
        alarmTimeBeans.add(new LockTimeBean("5", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("10", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("15", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("20", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("25", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("30", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("35", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("40", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("45", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("50", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("55", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("60", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("90", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("120", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("150", getString(R.string.device_time_min), false));
        alarmTimeBeans.add(new LockTimeBean("180", getString(R.string.device_time_min), false));

        // Units are fixed English words compared by equals here and in showLockTimeDialog, not
        // resource text. The Never entry has a null unit.
        lockTimeBeans.add(new LockTimeBean("5", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("10", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("30", "Seconds", false));
        lockTimeBeans.add(new LockTimeBean("1", "Minute", false));
        lockTimeBeans.add(new LockTimeBean("2", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("5", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("10", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("15", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("30", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("60", "Minutes", false));
        lockTimeBeans.add(new LockTimeBean("Never", null, false));
        // Checks the entry matching the device's sleep time in seconds. The Never content test
        // must come first because that entry's unit is null and getUnit().equals would throw.
        // Minute entries compare against content times 60, e.g. 2 Minutes matches 120. If nothing
        // matches, no entry is checked.
        for (int j = 0; j < lockTimeBeans.size(); j++) {
            if (lockTimeBeans.get(j).getContent().equals("Never")) {
                if (BbqBt1xBean.getDeviceBean().getSleepTime() == 65535) {
                    lockTimeBeans.get(j).setCheck(true);
                } else {
                    lockTimeBeans.get(j).setCheck(false);
                }
            } else {
                if (lockTimeBeans.get(j).getUnit().equals("Seconds")) {
                    if (BbqBt1xBean.getDeviceBean().getSleepTime() == Integer.valueOf(lockTimeBeans.get(j).getContent())) {
                        lockTimeBeans.get(j).setCheck(true);
                    } else {
                        lockTimeBeans.get(j).setCheck(false);
                    }
                } else {
                    if (BbqBt1xBean.getDeviceBean().getSleepTime() == (Integer.valueOf(lockTimeBeans.get(j).getContent()) * 60)) {
                        lockTimeBeans.get(j).setCheck(true);
                    } else {
                        lockTimeBeans.get(j).setCheck(false);
                    }
                }
            }
        }
        // Ring time is compared directly with the minute values, e.g. a ring time of 90 checks the
        // 90 entry and clears all others.
        for (int j = 0; j < alarmTimeBeans.size(); j++) {
            if (BbqBt1xBean.getDeviceBean().getRingTime() == Integer.valueOf(alarmTimeBeans.get(j).getContent())) {
                alarmTimeBeans.get(j).setCheck(true);
            } else {
                alarmTimeBeans.get(j).setCheck(false);
            }
        }
        // Mode 0 is MODE_PRIVATE, so this reads the same preferences file as pref above.
        SharedPreferences pref2 = getSharedPreferences(getPackageName(), 0);
        // Each badge is chosen by the probe's number, not its position in the list.
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            String address = BbqBt1xBean.getDeviceBean().getAddress();
            int probeNum = BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
            // A stored colour wins; otherwise the palette colour for this probe number is
            // converted to a hex string. Color.parseColor below throws on a string it cannot
            // parse.
            String color = pref2.getString("color" + address + probeNum, StringUtils.toHexColor(colors[probeNum - 1]));
            GradientDrawable gradientDrawable = null;
            // Only probe numbers 1 to 6 have a badge; other numbers leave gradientDrawable null
            // and are skipped.
            if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 1) {
                gradientDrawable = (GradientDrawable) caNumberText1.getBackground();
            } else if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 2) {
                gradientDrawable = (GradientDrawable) caNumberText2.getBackground();
            } else if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 3) {
                gradientDrawable = (GradientDrawable) caNumberText3.getBackground();
            } else if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 4) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            } else if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 5) {
                gradientDrawable = (GradientDrawable) caNumberText5.getBackground();
            } else if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == 6) {
                gradientDrawable = (GradientDrawable) caNumberText6.getBackground();
            }
            if (gradientDrawable != null) {
                gradientDrawable.setColor(Color.parseColor(color));
            }
        }
    }

    /**
     * Shows one calibration row per probe and fills it from the device bean. Rows past the probe
     * count keep their layout visibility, and more than six probes would run past
     * calibrationBeans. It runs again after compensation or unit reads, resetting text, colours
     * and listeners each time.
     */
    private void initCalibration() {
        for (int i = 0; i < BbqBt1xBean.getDeviceBean().getProbeBeans().size(); i++) {
            // Copied into a final local so each listener keeps its own row index.
            final int finalI = i;
            calibrationBeans.get(i).getLayout().setVisibility(View.VISIBLE);
            calibrationBeans.get(i).getUnitText().setText(BbqBt1xBean.getDeviceBean().getUnit());
            // Compensation is held in tenths of a Fahrenheit degree. Celsius divides by 1.8 and by
            // 10, e.g. 21 gives 1.1667 and shows 1.2. Fahrenheit divides by 10, e.g. 21 shows 2.1.
            // Any other unit string leaves the text as it was.
            if ("\u2103".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal(BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getTempCompen() / 1.8 / 10)
                        .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            } else if ("\u2109".equals(BbqBt1xBean.getDeviceBean().getUnit())) {
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal(BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).getTempCompen() / 10.0)
                        .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            }

            // A probe with a fault gets grey text and a disabled value field, so tapping the value
            // does not open the dialog; otherwise dark text is restored and the field is enabled.
            if (BbqBt1xBean.getDeviceBean().getProbeBeans().get(i).isBleFault()) {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getCompenText().setEnabled(false);
            } else {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getCompenText().setEnabled(true);
            }

            // Parses the shown text at click time, so it acts on whatever initCalibration last
            // displayed; an empty text does nothing.
            calibrationBeans.get(i).getCompenText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        showCalibrationDialog(BbqBt1xBean.getDeviceBean().getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()));
                    }
                }
            });
            // Steps the shown value down by 0.1 and sends it at once. The text itself is not
            // changed here; it is rewritten only when initCalibration runs again.
            calibrationBeans.get(i).getSubImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        setCompenValue(BbqBt1xBean.getDeviceBean().getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) - 0.1);
                    }
                }
            });
            // Same as the minus button, but one 0.1 step up.
            calibrationBeans.get(i).getAddImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        setCompenValue(BbqBt1xBean.getDeviceBean().getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) + 0.1);
                    }
                }
            });
        }
    }

    /**
     * Receives GATT results from the shared BLE object once initData registers it. Read results
     * are handled; write results are ignored.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped. The value is turned into a hex string whose first byte,
            // its first two characters, selects the handler.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String str = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + str);
                // On this characteristic the leading byte picks the setting, and the rest, after,
                // goes to the matching BbqBluetoothDataMethod parser. Unknown leading bytes are
                // ignored. A value shorter than one byte would make substring(2) throw.
                if (characteristic.getUuid().toString().startsWith("0000ff03")) {
                    final String after = str.substring(2);
                    if (str.startsWith("09")) {
                        BbqBluetoothDataMethod.initTempCompen(after);
                        // Views may only be touched on the main thread and this callback may
                        // arrive on another, so the refresh is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initCalibration();
                            }
                        });
                    } else if (str.startsWith("03")) {
                        // A unit reply also redraws the calibration rows, because both the shown
                        // values and the unit labels depend on the unit.
                        BbqBluetoothDataMethod.initTempUnit(after);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initCalibration();
                            }
                        });
                    } else if (str.startsWith("13")) {
                        // Ring time and name replies only update the data; the labels on this
                        // screen are not refreshed from them.
                        BbqBluetoothDataMethod.initRingTime(after);
                    } else if (str.startsWith("fd")) {
                        BbqBluetoothDataMethod.initDeviceName(after);
                    }
                } else if (characteristic.getUuid().toString().startsWith("0000ff01")) {
                    // The whole value, without dropping a leading byte, goes to the temperature
                    // parser.
                    BbqBluetoothDataMethod.initCurrentTemp(str);
                }
            }
        }

    };

    /**
     * Closes this screen and returns to the activity below it.
     */
    public void goBack(View view) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the rows registered with this in initViews; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.bbq_name_layout:
                showRenameDialog();
                break;
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
            case R.id.bbq_lock_layout:
                showLockTimeDialog(lockTimeBeans);
                break;
            case R.id.bbq_ring_layout:
                showRingTimeDialog(alarmTimeBeans);
                break;
            case R.id.bbq_about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.bbq_language_layout:
                showLanguageDialog();
                break;
        }
    }

    /**
     * Converts a shown compensation into the integer sent to the device. The value is nudged 0.01
     * away from zero before the cast so binary rounding cannot lose a tenth: 1.1 times 10 is just
     * under 11, while 1.11 times 10 casts to 11. The cast truncates toward zero, giving tenths of
     * the shown unit.
     */
    private void setCompenValue(int probeNum, double compenValue) {
        if (compenValue < 0) {
            compenValue = compenValue - 0.01;
        } else {
            compenValue = compenValue + 0.01;
        }
        int value = (int) (compenValue * 10);
        // In Celsius the tenths are scaled by 9/5 in integer arithmetic, e.g. 1.2 becomes 12 and
        // then 21, and -1.2 becomes -21. Otherwise the tenths go out unchanged, matching
        // initCalibration, which reads the stored value as Fahrenheit tenths.
        BbqBluetoothDataMethod.setTempCompen(probeNum, BbqBt1xBean.getDeviceBean().getUnit().equals("\u2103") ? value * 9 / 5 : value);
    }

    /**
     * Lets the user type a compensation for probe number, starting from the shown value, and sends
     * it through setCompenValue on confirm.
     */
    private void showCalibrationDialog(final int number, double compenValue) {
        final Dialog dialog = new Dialog(BBQ1xSettingActivity.this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog is 80 percent of the screen width.
        p.width = (int) (screenWidth * 0.8);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_compensation_value);
        TextView unitText = dialog.findViewById(R.id.tv_compensation_unit);
        unitText.setText(BbqBt1xBean.getDeviceBean().getUnit());
        // The text starts as the shown value, e.g. 1.2, with the cursor placed at its end.
        editText.setText(compenValue + "");
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        // Clamps typed values to plus or minus 18.9 in Celsius or plus or minus 34 in Fahrenheit.
        // The limits line up: 18.9 becomes 189 tenths, and 189 times 9/5 is 340, the same as 34.0
        // Fahrenheit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside this callback calls it again; the second pass finds the value in
                // range and stops. Text that does not parse yet, such as an empty field or a lone
                // minus sign, throws and is ignored.
                try {
                    if (BbqBt1xBean.getDeviceBean().getUnit().equals("\u2103")) {
                        if (Double.parseDouble(editText.getText().toString()) > 18.9) {
                            editText.setText(String.valueOf(18.9));
                        } else if (Double.parseDouble(editText.getText().toString()) < -18.9) {
                            editText.setText(String.valueOf(-18.9));
                        }
                        // Keeps the cursor at the end after a clamp rewrote the text.
                        editText.setSelection(editText.getText().length());
                    } else {
                        if (Double.parseDouble(editText.getText().toString()) > 34) {
                            editText.setText(String.valueOf(34.0));
                        } else if (Double.parseDouble(editText.getText().toString()) < -34) {
                            editText.setText(String.valueOf(-34.0));
                        }
                        editText.setSelection(editText.getText().length());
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
        dialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before parsing, so text that is not a number is dropped
                // without a toast and nothing is written.
                dialog.dismiss();
                try {
                    setCompenValue(number, Double.valueOf(editText.getText().toString()));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Edits the device name, starting from the shown label. The name is sent as hex. An empty
     * name, or one whose hex form is longer than 12 characters, shows a toast instead. Since the
     * dialog is already closed by then, the user must reopen it.
     */
    private void showRenameDialog() {
        final Dialog dialog = new Dialog(BBQ1xSettingActivity.this);
        View view = View.inflate(this, R.layout.dialog_room_change_name, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.room_rename_edittext);
        editText.setText(nameText.getText());
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String name = editText.getText().toString();
                String hexName = StringUtils.str2Hex(name);
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BBQ1xSettingActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                } else if (hexName.length() > 12) {
                    Toast.makeText(BBQ1xSettingActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                } else {
                    BbqBluetoothDataMethod.setDeviceName(hexName);
                    // The label shows the new name as soon as the write is issued.
                    nameText.setText(name);
                }
            }
        });
    }

    /**
     * Asks for confirmation before forgetting the device.
     */
    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(BBQ1xSettingActivity.this);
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
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disconnects and closes the shared connection when one exists, then stores
                // probeSum as 0 in preferences.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
                pref.edit().putInt("probeSum", 0).commit();
                Intent intent2 = new Intent(BBQ1xSettingActivity.this, EmptyDeviceActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, this one included, so
                // Back cannot return to the removed device.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
            }
        });
    }

    /**
     * Language picker over eight fixed codes. The code stored under language, or else the language
     * of the first system locale, is checked; if it matches none of the codes, no row is checked.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        final List<LanguageBean> languageBeans = new ArrayList<>();
        languageBeans.add(new LanguageBean("en", false));
        languageBeans.add(new LanguageBean("fr", false));
        languageBeans.add(new LanguageBean("it", false));
        languageBeans.add(new LanguageBean("ru", false));
        languageBeans.add(new LanguageBean("ja", false));
        languageBeans.add(new LanguageBean("es", false));
        languageBeans.add(new LanguageBean("de", false));
        languageBeans.add(new LanguageBean("zh", false));
        SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
        String choose = pref.getString("language", null);
        if (choose == null) {
            Locale locale = null;
            // LocaleList exists from Android N on; older versions fall back to Locale.getDefault.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            choose = locale.getLanguage();
        }
        for (int i = 0; i < languageBeans.size(); i++) {
            if (languageBeans.get(i).getLanguage().equals(choose)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new LanguageAdapter(this, languageBeans));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is committed synchronously before the restart, so it is stored when
                // the new screens start.
                dialog.dismiss();
                SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("language", languageBeans.get(position).getLanguage());
                editor.commit();
                // LanguageUtil.changeAppLanguage is called only up to and including Android N.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), languageBeans.get(position).getLanguage());
                }
                // Restarts the BBQ1x screen in a cleared task so every screen is rebuilt after the
                // language change.
                Intent intent = new Intent(BBQ1xSettingActivity.this, BBQ1xActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Lists the sleep choices and sends the chosen one in seconds: Never as 65535, Seconds entries
     * as their number, and minute entries times 60, e.g. 15 Minutes sends 900.
     */
    private void showLockTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new Bbq4tBwParamAdapter(BBQ1xSettingActivity.this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).getContent().equals("Never")) {
                    BbqBluetoothDataMethod.setSleepTime(65535);
                } else {
                    if (list.get(position).getUnit().equals("Seconds")) {
                        BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()));
                    } else {
                        BbqBluetoothDataMethod.setSleepTime(Integer.valueOf(list.get(position).getContent()) * 60);
                    }
                }
                dialog.dismiss();
                // The label matches initData's format: a null unit means Never, then s for seconds
                // or min for minutes. The check flags then move to the chosen row, so the next
                // opening of this list shows it.
                if (lockTimeBeans.get(position).getUnit() == null) {
                    screenText.setText(getString(R.string.device_bbq_display_never));
                } else if (lockTimeBeans.get(position).getUnit().equals("Seconds")) {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "s");
                } else {
                    screenText.setText(lockTimeBeans.get(position).getContent() + "min");
                }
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
     * Sends the chosen ring time as its number of minutes, e.g. 120, then moves the check mark to
     * that row so the next opening shows it.
     */
    private void showRingTimeDialog(final List<LockTimeBean> list) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (screenWidth * 0.8);
        p.height = (int) (screenHeight * 0.6);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        listView.setAdapter(new Bbq4tBwParamAdapter(BBQ1xSettingActivity.this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BbqBluetoothDataMethod.setRingTime(Integer.valueOf(list.get(position).getContent()));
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

}
