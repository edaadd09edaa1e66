/*
 * Shows and edits the settings of the connected probe device. It builds its views once, then
 * passes every switch, seek bar, tap and dialog choice to the presenter. The presenter calls back
 * through the view interface to fill the switches, calibration rows and probe badges, or to open a
 * dialog. Device state is read from the Ibt4rBean device singleton. The alarm interval list is
 * shared between the initial fill and the alarm dialog. Calibration rows are matched to probes by
 * their position in the device's probe list.
 */
package com.valbenia.bbqlink.ibt4r.activity;

import android.app.Dialog;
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
import android.widget.ToggleButton;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.bean.CalibrationBean;
import com.valbenia.bbqlink.base.base.bean.LockTimeBean;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.adapter.Bbq4tBwParamAdapter;
import com.valbenia.bbqlink.bbq4tbw.adapter.LanguageAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rSettingsPresenter;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rSettingsView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IBT4rSettingsActivity extends BaseActivity implements View.OnClickListener, IIBT4rSettingsView {
    /**
     * Created in initPresenter after the views exist, and released in onDestroy.
     */
    private IBT4rSettingsPresenter mPresenter;

    /**
     * Visible only when the device reports at least one probe and a BLE status of 2. Otherwise it
     * is hidden.
     */
    private LinearLayout conectedLayout;
    private LinearLayout brightnessLayout;
    private RelativeLayout ringLayout, flipLayout;
    private RelativeLayout langugeLayout;
    private RelativeLayout aboutLayout;

    private TextView removeText;
    private ToggleButton muteSwitch, unitSwitch, timeModeSwitch, alarmSwitch;
    /**
     * Ring interval options. Each entry's content is either "Single" or an integer string.
     * initSettingView fills this list and sets its check flags, and the alarm dialog's adapter
     * shows the same list.
     */
    private List<LockTimeBean> alarmTimeBeans = new ArrayList<>();

    private SeekBar brightSeekBar;

    /**
     * Number badges for probes 1 to 4. Their background GradientDrawable is tinted with the
     * probe's color in initSettingView.
     */
    private TextView caNumberText1,caNumberText2,caNumberText3,caNumberText4;

    /**
     * Four calibration rows in order, so index 0 is row 1. Index i is paired with probe i of the
     * device's probe list in initCalibration.
     */
    private List<CalibrationBean> calibrationBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibt4r_settings);
        // Views are looked up before the presenter is built, so they already exist when the
        // presenter calls back into this view.
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own work when the screen goes away.
        mPresenter.onDestroy();
    }

    private void initViews() {
        conectedLayout = findViewById(R.id.ll_dev_connected);
        brightnessLayout = findViewById(R.id.ll_bbq_brightness_layout);
        ringLayout = findViewById(R.id.bbq_ring_layout);
        flipLayout = findViewById(R.id.bbq_flip_layout);
        aboutLayout = findViewById(R.id.bbq_about_layout);
        removeText = findViewById(R.id.tv_device_remove);
        muteSwitch = findViewById(R.id.bbq_mute_switch);
        unitSwitch = findViewById(R.id.bbq_unit_switch);
        timeModeSwitch = findViewById(R.id.bbq_time_mode_switch);
        alarmSwitch = findViewById(R.id.bbq_alarm_switch);
        caNumberText1 = findViewById(R.id.tv_bbq_probe_ca1);
        caNumberText2 = findViewById(R.id.tv_bbq_probe_ca2);
        caNumberText3 = findViewById(R.id.tv_bbq_probe_ca3);
        caNumberText4 = findViewById(R.id.tv_bbq_probe_ca4);

        brightSeekBar = findViewById(R.id.brightness_seekbar);
        // Either condition hides the connected section. For example, three probes with a BLE
        // status of 1 still hide it.
        if (Ibt4rBean.getDeviceBean().getProbeSum() == 0 || Ibt4rBean.getDeviceBean().getBleStatus() != 2) {
            conectedLayout.setVisibility(View.GONE);
        } else
            conectedLayout.setVisibility(View.VISIBLE);
        // The remove link depends only on the probe count, not on the connection status.
        if (Ibt4rBean.getDeviceBean().getProbeSum() == 0) {
            removeText.setVisibility(View.GONE);
        } else {
            removeText.setVisibility(View.VISIBLE);
        }

        // Each row is a layout, a unit label, a value text and minus and plus buttons.
        // initCalibration reads the rows through CalibrationBean getters.
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout1),
                (TextView) findViewById(R.id.tv_temp_calibration_unit1),
                (TextView) findViewById(R.id.tv_temp_calibration1),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub1),
                (ImageView) findViewById(R.id.iv_temp_calibration_add1)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout2),
                (TextView) findViewById(R.id.tv_temp_calibration_unit2),
                (TextView) findViewById(R.id.tv_temp_calibration2),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub2),
                (ImageView) findViewById(R.id.iv_temp_calibration_add2)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout3),
                (TextView) findViewById(R.id.tv_temp_calibration_unit3),
                (TextView) findViewById(R.id.tv_temp_calibration3),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub3),
                (ImageView) findViewById(R.id.iv_temp_calibration_add3)));
        calibrationBeans.add(new CalibrationBean((RelativeLayout) findViewById(R.id.rl_calibration_layout4),
                (TextView) findViewById(R.id.tv_temp_calibration_unit4),
                (TextView) findViewById(R.id.tv_temp_calibration4),
                (ImageView) findViewById(R.id.iv_temp_calibration_sub4),
                (ImageView) findViewById(R.id.iv_temp_calibration_add4)));

        ringLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        removeText.setOnClickListener(this);
        // The language row is not kept as a field, so it gets its own listener instead of going
        // through onClick.
        findViewById(R.id.bbq_language_layout).setOnClickListener(v -> mPresenter.showLanguageDialog());

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard drops changes made before mPresenter is assigned, so a switch set at
                // that time does not call into a missing presenter.
                if (mPresenter != null)
                    mPresenter.setSoundSwitch(isChecked);
            }
        });

        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null) {
                    // Checked means Fahrenheit and unchecked means Celsius. initSettingView maps
                    // the stored unit back to this same switch state.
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
                if (mPresenter != null)
                    mPresenter.setTimeMode(isChecked);
            }
        });

        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPresenter != null)
                    mPresenter.setAlarmSwitch(isChecked);
            }
        });
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the brightness only when the finger lifts, so the device gets one value
                // per drag and not one per step.
                mPresenter.setDisplayBright(seekBar.getProgress());
            }
        });
    }

    private void initPresenter() {
        mPresenter = new IBT4rSettingsPresenter(this, this);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Covers the flip, ring, about and remove rows registered in initViews. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.bbq_flip_layout:
                mPresenter.setScreenFlip();
                break;
            case R.id.bbq_ring_layout:
                mPresenter.showAlarmModeDialog();
                break;
            case R.id.bbq_about_layout:
                startActivity(new Intent(this, IBT4rAboutActivity.class));
                break;
            case R.id.tv_device_remove:
                mPresenter.showRemoveDialog();
                break;
        }
    }

    @Override
    public void initSettingView(boolean timeMode, boolean alarmMode, String ringTime, Ibt4rBean bean) {
        // The IBT-24S model gets no brightness or flip rows. Every other device type shows both.
        if("IBT-24S".equals(bean.getDevType())){
            brightnessLayout.setVisibility(View.GONE);
            flipLayout.setVisibility(View.GONE);
        }else{
            brightnessLayout.setVisibility(View.VISIBLE);
            flipLayout.setVisibility(View.VISIBLE);
        }
        // Cleared before the refill so that repeated calls do not add the intervals twice.
        alarmTimeBeans.clear();
        // setChecked calls the change listeners only when the state actually flips. So a value
        // loaded here can be passed back to the presenter through those listeners.
        timeModeSwitch.setChecked(timeMode);
        alarmSwitch.setChecked(alarmMode);
        muteSwitch.setChecked(bean.isSoundSwitch());
        brightSeekBar.setProgress(Ibt4rBean.getDeviceBean().getDisplayBright());
        // Any unit other than the Celsius sign, including null, puts the switch on Fahrenheit.
        if ("℃".equals(bean.getUnit())) {
            unitSwitch.setChecked(false);
        } else {
            unitSwitch.setChecked(true);
        }
        alarmTimeBeans.addAll(BBQ4tBwHelper.getAlarmIntervalList(this));
        // Sets the check flags. In alarm mode, the entry whose number equals ringTime is checked.
        // Otherwise only "Single" is checked. For example, with alarm mode on and ringTime 5, an
        // entry "5" would be the one checked. If no number matches, nothing is checked.
        for (int i = 0; i < alarmTimeBeans.size(); i++) {
            if (bean.isAlarmMode()) {
                if (alarmTimeBeans.get(i).getContent().equals("Single")) {
                    alarmTimeBeans.get(i).setCheck(false);
                } else {
                    if (bean.getRingTime() == Integer.valueOf(alarmTimeBeans.get(i).getContent())) {
                        alarmTimeBeans.get(i).setCheck(true);
                    } else {
                        alarmTimeBeans.get(i).setCheck(false);
                    }
                }
            } else {
                if (alarmTimeBeans.get(i).getContent().equals("Single")) {
                    alarmTimeBeans.get(i).setCheck(true);
                } else {
                    alarmTimeBeans.get(i).setCheck(false);
                }
            }
        }
        // Walks the bean's probe list but reads each probe's color data from the device singleton
        // at the same index i.
        for (int i = 0; i < bean.getProbeBeans().size(); i++) {
            // The probe number is the default color slot, and a nonzero colorIndex overrides it.
            // The colors array is zero based, so probe 3 with colorIndex 0 uses colors[2].
            int colorIndex = Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
            if (Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getColorIndex() != 0) {
                colorIndex = Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getColorIndex();
            }
            // The resource color becomes a hex string here, and Color.parseColor turns it back
            // into an int when the badge is painted.
            String hexColor = StringUtils.toHexColor(getResources().getColor(BBQ4tBwDataUtils.colors[colorIndex - 1]));
            GradientDrawable gradientDrawable = null;
            if (bean.getProbeBeans().get(i).getProbeNum() == 1) {
                gradientDrawable = (GradientDrawable) caNumberText1.getBackground();
            } else if (bean.getProbeBeans().get(i).getProbeNum() == 2) {
                gradientDrawable = (GradientDrawable) caNumberText2.getBackground();
            } else if (bean.getProbeBeans().get(i).getProbeNum() == 3) {
                gradientDrawable = (GradientDrawable) caNumberText3.getBackground();
            } else if (bean.getProbeBeans().get(i).getProbeNum() == 4) {
                gradientDrawable = (GradientDrawable) caNumberText4.getBackground();
            }else if (bean.getProbeBeans().get(i).getProbeNum() == 5) {
                gradientDrawable = null;
            }else if (bean.getProbeBeans().get(i).getProbeNum() == 6) {
                gradientDrawable = null;
            }
            // The drawable stays null, and nothing is painted, when the probe number is outside 1
            // to 4, since this screen has badges for four probes only.
            if (gradientDrawable != null)
                gradientDrawable.setColor(Color.parseColor(hexColor));
        }
    }

    @Override
    public void initCalibration(Ibt4rBean deviceBean) {
        // Fills one row per probe, in list order, and makes it visible. Rows past the probe count
        // are left as the layout defines them.
        for (int i = 0; i < deviceBean.getProbeBeans().size(); i++) {
            calibrationBeans.get(i).getLayout().setVisibility(View.VISIBLE);
            calibrationBeans.get(i).getUnitText().setText(deviceBean.getUnit());
            if ("℃".equals(deviceBean.getUnit())) {
                // The stored compensation is treated as tenths of a Fahrenheit degree. A raw value
                // of 18 shows as 18 / 1.8 / 10 = 1.0 in Celsius, and as 1.8 in Fahrenheit. Both
                // are rounded half up to one decimal.
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal(deviceBean.getProbeBeans().get(i).getTempCompen() / 1.8 / 10.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            } else if ("℉".equals(deviceBean.getUnit())) {
                calibrationBeans.get(i).getCompenText().setText(new BigDecimal(deviceBean.getProbeBeans().get(i).getTempCompen() / 10.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
            }
            // The value is greyed out and disabled only when the device is connected and this
            // probe reports a BLE fault.
            if (deviceBean.getBleStatus() == 2 && deviceBean.getProbeBeans().get(i).isBleFault()) {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#d7d8d9"));
                calibrationBeans.get(i).getCompenText().setEnabled(false);
            } else {
                calibrationBeans.get(i).getCompenText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getUnitText().setTextColor(Color.parseColor("#333333"));
                calibrationBeans.get(i).getCompenText().setEnabled(true);
            }
            // A copy of the loop index is captured, because the anonymous listeners need an
            // effectively final value.
            int finalI = i;
            calibrationBeans.get(i).getCompenText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click re-reads the displayed text. So the dialog opens with the value
                    // already converted to the current unit, and an empty row does nothing.
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        mPresenter.showCalibrationDialog(deviceBean.getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()));
                    }
                }
            });
            calibrationBeans.get(i).getSubImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        // Steps the displayed value down by 0.1 in the current unit, for example
                        // 1.0 to 0.9, and sends it with the probe number. The presenter decides
                        // what is stored.
                        mPresenter.setCompenValue(deviceBean.getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) - 0.1);

                    }
                }
            });
            calibrationBeans.get(i).getAddImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(calibrationBeans.get(finalI).getCompenText().getText().toString())) {
                        // Same as the minus button but adds 0.1, so a display of 1.0 sends 1.1.
                        mPresenter.setCompenValue(deviceBean.getProbeBeans().get(finalI).getProbeNum(),
                                Double.valueOf(calibrationBeans.get(finalI).getCompenText().getText().toString()) + 0.1);

                    }
                }
            });
        }
    }

    @Override
    public void showSetCalibrationDialog(String unit, int number, double compenValue) {
        Dialog compensationDialog = new Dialog(this, R.style.EditTextDialog);
        View compensationView = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        compensationDialog.setContentView(compensationView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams p = compensationDialog.getWindow().getAttributes();
        // The dialog is 80 percent of the screen width. The attributes are applied before show.
        p.width = (int) (width * 0.8);
        compensationDialog.getWindow().setAttributes(p);
        compensationDialog.show();

        EditText editText = compensationDialog.findViewById(R.id.et_compensation_value);
        TextView unitText = compensationDialog.findViewById(R.id.tv_compensation_unit);
        unitText.setText(unit);
        // Prefills the current value and places the cursor at the end, so the user can edit from
        // the right.
        editText.setText(compenValue+"");
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps while typing: Celsius to between -7 and 7, any other unit to between
                // -12.6 and 12.6, which is 7 times 1.8. Typing 9 in Celsius becomes "7". The
                // setText call re-enters this watcher, but that second pass finds an in-range
                // value and stops. Partial input such as "-" or "." fails to parse, is caught, and
                // stays as typed.
                try {
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    if (unit.equals("℃")) {
                        if (Double.parseDouble(editText.getText().toString()) > 7) {
                            editText.setText(String.valueOf(7));
                        } else if (Double.parseDouble(editText.getText().toString()) < -7) {
                            editText.setText(String.valueOf(-7));
                        }
                        editText.setSelection(editText.getText().length());
                    } else {
                        if (Double.parseDouble(editText.getText().toString()) > 12.6) {
                            editText.setText(String.valueOf(12.6));
                        } else if (Double.parseDouble(editText.getText().toString()) < -12.6) {
                            editText.setText(String.valueOf(-12.6));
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
        compensationDialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compensationDialog.dismiss();
            }
        });
        compensationDialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. A value is sent only if the text is non-empty and
                // parses, so a lone "-" is caught and nothing is sent.
                compensationDialog.dismiss();
                try {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        mPresenter.setCompenValue(number, Double.valueOf(editText.getText().toString()));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void showSetAlarmModeDialog() {
        Dialog alarmModeDialog = new Dialog(this, R.style.NormalDialog);
        View alarmModeView = View.inflate(this, R.layout.dialog_bbq_setting, null);
        alarmModeDialog.setContentView(alarmModeView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams p = alarmModeDialog.getWindow().getAttributes();
        // The dialog is 80 percent of the screen width and 60 percent of the height.
        p.width = (int) (width * 0.8);
        p.height = (int) (height * 0.6);
        alarmModeDialog.getWindow().setAttributes(p);
        alarmModeDialog.show();
        ListView ringListView = alarmModeDialog.findViewById(R.id.lv_dialog_bbq_setting);

        // The adapter is given the shared alarm list, so the check flags set in initSettingView
        // show on first open.
        ringListView.setAdapter(new Bbq4tBwParamAdapter(this, alarmTimeBeans));

        ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "Single" turns alarm mode off with a ring time of 0. Any other entry turns it on
                // with its number parsed as the ring time.
                if (alarmTimeBeans.get(position).getContent().equals("Single")) {
                    mPresenter.setAlarmMode(false, 0);
                } else {
                    mPresenter.setAlarmMode(true, Integer.valueOf(alarmTimeBeans.get(position).getContent()));
                }
                alarmModeDialog.dismiss();
                // The local flags are moved to the picked row, so reopening the dialog shows the
                // new choice without another initSettingView call.
                for (int i = 0; i < alarmTimeBeans.size(); i++) {
                    if (i != position)
                        alarmTimeBeans.get(i).setCheck(false);
                    else
                        alarmTimeBeans.get(i).setCheck(true);
                }
            }
        });
    }

    @Override
    public void showSetLanguageDialog() {
        Dialog languageDialog = new Dialog(this, R.style.NormalDialog);
        View languageView = View.inflate(this, R.layout.dialog_bbq_setting, null);
        languageDialog.setContentView(languageView);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams p = languageDialog.getWindow().getAttributes();
        p.width = (int) (width * 0.8);
        p.height = (int) (height * 0.6);
        languageDialog.getWindow().setAttributes(p);
        languageDialog.show();
        // A fixed list of eight language codes, rebuilt each time the dialog opens, with all rows
        // unchecked at first.
        final List<LanguageBean> languageBeans = new ArrayList<>();
        languageBeans.add(new LanguageBean("en", false));
        languageBeans.add(new LanguageBean("fr", false));
        languageBeans.add(new LanguageBean("it", false));
        languageBeans.add(new LanguageBean("ru", false));
        languageBeans.add(new LanguageBean("ja", false));
        languageBeans.add(new LanguageBean("es", false));
        languageBeans.add(new LanguageBean("de", false));
        languageBeans.add(new LanguageBean("zh", false));
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String localLanguage = sp.getString("language", null);
        String language;
        // A saved choice wins over the system locale. If the resulting language is not one of the
        // eight, no row is checked.
        if (localLanguage == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This process is for sdk >= 24
                language = LocaleList.getDefault().get(0).getLanguage();
            } else {
                // This process is for sdk < 24
                language = Locale.getDefault().getLanguage();
            }
        } else {
            language = localLanguage;
        }
        for (int i = 0; i < languageBeans.size(); i++) {
            if (languageBeans.get(i).getLanguage().equals(language)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        ListView languageListView = languageDialog.findViewById(R.id.lv_dialog_bbq_setting);

        languageListView.setAdapter(new LanguageAdapter(this, languageBeans));

        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languageDialog.dismiss();
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("language", languageBeans.get(position).getLanguage());
                // commit writes synchronously, so the saved language is in place before the app
                // restarts below.
                editor.commit();
                // The language is changed directly here only on SDK levels up to N.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), languageBeans.get(position).getLanguage());
                }
                Intent intent = new Intent(IBT4rSettingsActivity.this, IBT4rActivity.class);
                // Clearing the task relaunches the main device screen as the only activity. Every
                // screen is then rebuilt in the new language.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showRemoveDeviceDilog() {
        Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        // The dialog fills the screen width and wraps its content in height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The presenter does the removal and reports success through removeSuccess.
                mPresenter.removeDevice();
            }
        });
    }

    @Override
    public void removeSuccess() {

        Intent intent = new Intent(this, EmptyDeviceActivity.class);
        // Clears the whole task, so the empty-device screen is left alone and back does not return
        // to this device.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
