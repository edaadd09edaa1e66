/*
 * Shows a device settings screen and sends the user's changes to IhtDeviceSetPresenter. The
 * presenter is created in onCreateView with this fragment as its view, and the init methods of
 * IIhtDeviceSetView fill in the controls: temperature unit, key sound, backlight time, and three
 * calibration offsets labelled p, p1 and p2. onClick handles every button and acts only when the
 * shared device bean's BLE status equals 2. Calibration steps also read and clear static flags in
 * Iht2pbDataUtil. The backlight time is held in sendTime and is sent only from onDestroy.
 */
package com.valbenia.bbqlink.iht2pb.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.presenter.IhtDeviceSetPresenter;
import com.valbenia.bbqlink.iht2pb.utils.FastClick;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.shawnlin.numberpicker.NumberPicker;

import java.math.BigDecimal;

/**
 * Acts both as the presenter's view, through IIhtDeviceSetView, and as the single click listener
 * registered in initView, dispatching on view id in onClick.
 */
public class IhtDeviceSetFragment extends Fragment implements IIhtDeviceSetView, View.OnClickListener {

    /**
     * Created in onCreateView; onDestroy and the click handlers dereference it, so they rely on
     * the view having been created first.
     */
    private IhtDeviceSetPresenter presenter;
    /**
     * Either the Celsius or the Fahrenheit sign, and null until initDeviceUnit assigns it (the
     * only place it is set); onClick and the value dialog compare it with the literal signs to
     * choose the ±4.9 or ±9.9 range.
     */
    private String unit;
    /**
     * Offsets in display units with one decimal; initCalibration turns a device value of "25" into
     * 2.5.
     */
    private double pCaliValue;
    private double p1CaliValue;
    private double p2CaliValue;
    /**
     * Last backlight time the picker settled on, as text; stays null unless the user scrolls the
     * picker.
     */
    private String sendTime;
    /**
     * Set when any unit-switch dialog opens, even if it is then cancelled, and never reset; it
     * suppresses the backlight-time send in onDestroy.
     */
    private boolean isUnitChange = false;

    private NumberPicker lightPicker;
    private RelativeLayout rl_p_value;
    private RelativeLayout rl_p1_value;
    private RelativeLayout rl_p2_value;
    private ImageView iv_p_sub;
    private ImageView iv_p_add;
    private ImageView iv_p1_sub;
    private ImageView iv_p1_add;
    private ImageView iv_p2_sub;
    private ImageView iv_p2_add;
    private TextView tv_unitC;
    private TextView tv_unitF;
    private TextView tv_voiceOn;
    private TextView tv_voiceOff;
    private TextView tv_p_value;
    private TextView tv_p_unit;
    private TextView tv_p1_value;
    private TextView tv_p1_unit;
    private TextView tv_p2_value;
    private TextView tv_p2_unit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view fields are bound before the presenter is created, so they already exist when it
        // can call any init method.
        View view = inflater.inflate(R.layout.fragment_iht_device_set, container, false);
        initView(view);
        initPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the picked time only if the picker was scrolled and no unit switch was started
        // here; sendTime always comes from the picker's int, so Integer.valueOf parses it.
        if(sendTime != null && !isUnitChange){
            presenter.changeBGLightTime(Integer.valueOf(sendTime));
        }
        // Releases the presenter after the last command has been handed to it.
        presenter.onDestroy();
    }

    /**
     * Binds every control and routes each clickable one to onClick; the picker instead gets its
     * listener in initBGLightTime.
     */
    private void initView(View view) {
        tv_unitC = view.findViewById(R.id.deviceSet_unitC);
        tv_unitF = view.findViewById(R.id.deviceSet_unitF);
        tv_voiceOn = view.findViewById(R.id.deviceSet_mcuVoiceOn);
        tv_voiceOff = view.findViewById(R.id.deviceSet_mcuVoiceOff);
        iv_p_sub = view.findViewById(R.id.deviceSet_p_sub);
        iv_p_add = view.findViewById(R.id.deviceSet_p_add);
        iv_p1_sub = view.findViewById(R.id.deviceSet_p1_sub);
        iv_p1_add = view.findViewById(R.id.deviceSet_p1_add);
        iv_p2_sub = view.findViewById(R.id.deviceSet_p2_sub);
        iv_p2_add = view.findViewById(R.id.deviceSet_p2_add);
        tv_p_value = view.findViewById(R.id.deviceSet_p_value);
        tv_p_unit = view.findViewById(R.id.deviceSet_p_unit);
        tv_p1_value = view.findViewById(R.id.deviceSet_p1_value);
        tv_p1_unit = view.findViewById(R.id.deviceSet_p1_unit);
        tv_p2_value = view.findViewById(R.id.deviceSet_p2_value);
        tv_p2_unit = view.findViewById(R.id.deviceSet_p2_unit);
        rl_p_value = view.findViewById(R.id.deviceSet_p_rl_value);
        rl_p1_value = view.findViewById(R.id.deviceSet_p1_rl_value);
        rl_p2_value = view.findViewById(R.id.deviceSet_p2_rl_value);
        lightPicker = view.findViewById(R.id.deviceSet_lightPicker);

        tv_unitC.setOnClickListener(this);
        tv_unitF.setOnClickListener(this);
        tv_voiceOn.setOnClickListener(this);
        tv_voiceOff.setOnClickListener(this);
        iv_p_sub.setOnClickListener(this);
        iv_p_add.setOnClickListener(this);
        iv_p1_sub.setOnClickListener(this);
        iv_p1_add.setOnClickListener(this);
        iv_p2_sub.setOnClickListener(this);
        iv_p2_add.setOnClickListener(this);
        rl_p_value.setOnClickListener(this);
        rl_p1_value.setOnClickListener(this);
        rl_p2_value.setOnClickListener(this);
    }

    private void initPresenter() {
        // getActivity() must be non-null here, which holds while onCreateView runs on an attached
        // fragment.
        presenter = new IhtDeviceSetPresenter(getActivity(), this);
    }

    @Override
    public void initDeviceUnit(boolean isFahrenheit) {
        // Exactly one unit button is highlighted by calling the two style helpers with opposite
        // flags; the escapes are the same Celsius and Fahrenheit signs that onClick compares as
        // literal characters.
        if (isFahrenheit) {
            unit = "\u2109";
            unitFStyle(true);
            unitCStyle(false);
        } else {
            unit = "\u2103";
            unitCStyle(true);
            unitFStyle(false);
        }
    }

    @Override
    public void initKeySound(boolean isOpen) {
        // Same pattern as the unit buttons: exactly one of on or off is styled as checked.
        if (isOpen) {
            soundOn(true);
            soundOff(false);
        } else {
            soundOff(true);
            soundOn(false);
        }
    }

    @Override
    public void initBGLightTime(String value) {
        // The range is fixed at 5 to 60 before the value is applied; value must be an integer
        // string or Integer.valueOf throws.
        lightPicker.setMinValue(5);
        lightPicker.setMaxValue(60);
        lightPicker.setValue(Integer.valueOf(value));
        lightPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                // Only the idle state records the value, so a fling stores just where it stops;
                // nothing is sent here.
                if (i == SCROLL_STATE_IDLE) {
                    Log.i("IhtDeviceSetFragment", "onScrollStateChange0: " + numberPicker.getValue());
                    sendTime = String.valueOf(numberPicker.getValue());
                }
            }
        });
    }

    @Override
    public void initCalibration(String vlaueP, String valueP1, String valueP2) {
        // All three strings must be non-null or nothing changes. Each is an integer in tenths:
        // "-12" gives -1.2, and a non-numeric string throws NumberFormatException. The unit labels
        // show whatever initDeviceUnit set, so it must run first for a sign to appear.
        if(vlaueP != null && valueP1 != null && valueP2 != null){
            pCaliValue = (double) Integer.valueOf(vlaueP) / 10;
            tv_p_value.setText(pCaliValue + "");
            tv_p_unit.setText(unit);
            p1CaliValue = (double) Integer.valueOf(valueP1) / 10;
            tv_p1_value.setText(p1CaliValue + "");
            tv_p1_unit.setText(unit);
            p2CaliValue = (double) Integer.valueOf(valueP2) / 10;
            tv_p2_value.setText(p2CaliValue + "");
            tv_p2_unit.setText(unit);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch first requires getBleStatus() to equal 2; otherwise the click changes
        // neither the UI nor the device.
        switch (v.getId()){
            case R.id.deviceSet_unitC:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showUnitSwitchDialog("c");
                    // The flag is set when the dialog opens, not when it is confirmed.
                    isUnitChange = true;
                }
                break;
            case R.id.deviceSet_unitF:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showUnitSwitchDialog("f");
                    isUnitChange = true;
                }
                break;
            case R.id.deviceSet_mcuVoiceOn:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // The buttons are restyled at once, before the presenter is asked to send the
                    // setting.
                    soundOn(true);
                    soundOff(false);
                    presenter.changeSoundSet(true);
                }
                break;
            case R.id.deviceSet_mcuVoiceOff:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    soundOn(false);
                    soundOff(true);
                    presenter.changeSoundSet(false);
                }
                break;
            case R.id.deviceSet_p_add:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // The click is dropped when isFastClick() returns true and the p flag is
                    // false; a true flag lets even a fast click through. Each step clears the
                    // flag, so later fast clicks are dropped until it becomes true again.
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.p_isCali) {

                    } else {
                        // Steps only while below the top of the unit's range. From 4.8 in Celsius,
                        // one step gives 4.9; at 4.9 the test fails, so values stop at 4.9, or at
                        // 9.9 in Fahrenheit. A unit that is still null matches neither sign and
                        // blocks the step.
                        if("℃".equals(unit) && pCaliValue < 4.9 || "℉".equals(unit) && pCaliValue < 9.9){
                            // Building BigDecimal from the double's decimal text keeps steps
                            // exact: 0.2 plus 0.1 as doubles yields 0.30000000000000004, while
                            // this path yields 0.3.
                            BigDecimal b1 = BigDecimal.valueOf(pCaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            pCaliValue = b1.add(b2).doubleValue();
                            presenter.changePCalibration(pCaliValue);
                            Iht2pbDataUtil.p_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p_sub:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.p_isCali) {

                    } else {
                        // Mirror of the add case: -4.8 steps to -4.9 and then no further, with
                        // -9.9 as the Fahrenheit floor.
                        if("℃".equals(unit) && pCaliValue > -4.9 || "℉".equals(unit) && pCaliValue > -9.9){
                            BigDecimal b1 = BigDecimal.valueOf(pCaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            pCaliValue = b1.subtract(b2).doubleValue();
                            presenter.changePCalibration(pCaliValue);
                            Iht2pbDataUtil.p_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p1_add:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // Same debounce, bounds and exact stepping as the p row, but with exp1_isCali
                    // and changeP1Calibration.
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.exp1_isCali) {

                    } else {
                        if("℃".equals(unit) && p1CaliValue < 4.9 || "℉".equals(unit) && p1CaliValue < 9.9){
                            BigDecimal b1 = BigDecimal.valueOf(p1CaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            p1CaliValue = b1.add(b2).doubleValue();
                            presenter.changeP1Calibration(p1CaliValue);
                            Iht2pbDataUtil.exp1_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p1_sub:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // Lower-bound counterpart for p1, stopping at -4.9 or -9.9.
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.exp1_isCali) {

                    } else {
                        if("℃".equals(unit) && p1CaliValue > -4.9 || "℉".equals(unit) && p1CaliValue > -9.9){
                            BigDecimal b1 = BigDecimal.valueOf(p1CaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            p1CaliValue = b1.subtract(b2).doubleValue();
                            presenter.changeP1Calibration(p1CaliValue);
                            Iht2pbDataUtil.exp1_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p2_add:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // Same as the p row, using exp2_isCali and changeP2Calibration.
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.exp2_isCali) {

                    } else {
                        if("℃".equals(unit) && p2CaliValue < 4.9 || "℉".equals(unit) && p2CaliValue < 9.9){
                            BigDecimal b1 = BigDecimal.valueOf(p2CaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            p2CaliValue = b1.add(b2).doubleValue();
                            presenter.changeP2Calibration(p2CaliValue);
                            Iht2pbDataUtil.exp2_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p2_sub:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    // Lower-bound counterpart for p2.
                    if (FastClick.isFastClick() && !Iht2pbDataUtil.exp2_isCali) {

                    } else {
                        if("℃".equals(unit) && p2CaliValue > -4.9 || "℉".equals(unit) && p2CaliValue > -9.9){
                            BigDecimal b1 = BigDecimal.valueOf(p2CaliValue);
                            BigDecimal b2 = BigDecimal.valueOf(0.1);
                            p2CaliValue = b1.subtract(b2).doubleValue();
                            presenter.changeP2Calibration(p2CaliValue);
                            Iht2pbDataUtil.exp2_isCali = false;
                        }
                    }
                }
                break;
            case R.id.deviceSet_p_rl_value:
                // Tapping a value row opens the typed-entry dialog; 0, 1 and 2 select which of the
                // p, p1 and p2 offsets it writes back.
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showSetCaliValueDialog(unit, 0);
                }
                break;
            case R.id.deviceSet_p1_rl_value:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showSetCaliValueDialog(unit, 1);
                }
                break;
            case R.id.deviceSet_p2_rl_value:
                if(Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                    showSetCaliValueDialog(unit, 2);
                }
                break;
        }
    }


    /**
     * 自定义校准值
     */
    private void showSetCaliValueDialog(final String unit, final int probe){
        // The unit parameter shadows the field, so the clamping range stays fixed for the dialog's
        // whole lifetime.
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_change_2pb_correction,null);
        dialog.setContentView(view);
        // Makes the window full width and only as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        // Focus and caret go to the end of the field so typing appends.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps each edit by rewriting the text. In Celsius, typing 7 becomes 4.9; the
                // rewrite re-enters this callback, finds 4.9 in range and stops. Partial input
                // such as "-" or "." fails to parse, and the swallowed exception leaves the text
                // as typed.
                try {
                    if(!TextUtils.isEmpty(s)) {
                        // A typed negative zero is rewritten as 0.0.
                        if("-0.0".equals(editText.getText().toString().trim())) {
                            editText.setText(String.valueOf(0.0));
                        }

                        // Any unit other than the Celsius sign gets the ±9.9 bounds; a null unit
                        // throws inside the try and skips clamping.
                        if(unit.equals("℃")){
                            if(Double.parseDouble(editText.getText().toString().trim()) > 4.9){
                                editText.setText(String.valueOf(4.9));
                            }else if(Double.parseDouble(editText.getText().toString().trim()) < -4.9){
                                editText.setText(String.valueOf(-4.9));
                            }
                        }else{
                            if(Double.parseDouble(editText.getText().toString().trim()) > 9.9){
                                editText.setText(String.valueOf(9.9));
                            }else if(Double.parseDouble(editText.getText().toString().trim()) < -9.9){
                                editText.setText(String.valueOf(-9.9));
                            }
                        }
                        // Moves the caret back to the end after a rewrite, so further typing
                        // appends.
                        editText.setSelection(editText.getText().length());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        TextView cancel = dialog.findViewById(R.id.tv_preset_temp_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = dialog.findViewById(R.id.tv_preset_temp_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is parsed inside the presenter call, before anything is stored. Text
                // that does not parse therefore sends and stores nothing, and the catch lets the
                // dialog close; empty text is skipped. Unlike the stepper buttons, this path also
                // refreshes the shown label.
                try {
                    if(!TextUtils.isEmpty(editText.getText())) {
                        // The presenter is told first, then the field and its label are set from
                        // the same text.
                        if(probe == 0){
                            presenter.changePCalibration(Double.valueOf(editText.getText().toString().trim()));
                            pCaliValue = Double.valueOf(editText.getText().toString().trim());
                            tv_p_value.setText(pCaliValue + "");
                        }else if(probe == 1){
                            presenter.changeP1Calibration(Double.valueOf(editText.getText().toString().trim()));
                            p1CaliValue = Double.valueOf(editText.getText().toString().trim());
                            tv_p1_value.setText(p1CaliValue + "");
                        }else if(probe == 2){
                            presenter.changeP2Calibration(Double.valueOf(editText.getText().toString().trim()));
                            p2CaliValue = Double.valueOf(editText.getText().toString().trim());
                            tv_p2_value.setText(p2CaliValue + "");
                        }
                    }
                } catch (Exception e) {}
                // The dialog closes whether or not a value was accepted.
                dialog.dismiss();
            }
        });
    }

    /**
     * 切换单位的提示
     */
    public void showUnitSwitchDialog(final String unit){
        // Asks for confirmation before a unit change; unit is "c" or "f" as passed from onClick.
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_2pb_tip,null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tip = dialog.findViewById(R.id.dialog_2pb_tip);
        tip.setText(getActivity().getResources().getString(R.string.iht2pb_setting_device_unit_change));

        dialog.findViewById(R.id.dialog_2pb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_2pb_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On OK the buttons are restyled and the presenter is asked to switch; this does
                // not touch the unit field, so the ranges stay as before until initDeviceUnit runs
                // again. Any other string restyles nothing but is still passed to changeUnit.
                if("c".equals(unit)){
                    unitCStyle(true);
                    unitFStyle(false);
                }else if("f".equals(unit)){
                    unitFStyle(true);
                    unitCStyle(false);
                }
                presenter.changeUnit(unit);
            }
        });
    }

    /**
     * 设置摄氏度颜色样式
     * @param isChecked
     */
    private void unitCStyle(boolean isChecked) {
        // Checked uses bg_2pb_checked with normalWhite text, unchecked uses bg_2pb_normal with
        // black_overlay; callers pass opposite flags to the C and F helpers.
        if(isChecked){
            tv_unitC.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            tv_unitC.setTextColor(getResources().getColor(R.color.normalWhite));
        }else{
            tv_unitC.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            tv_unitC.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * 设置华氏度颜色样式
     * @param isChecked
     */
    private void unitFStyle(boolean isChecked) {
        // Fahrenheit counterpart of unitCStyle, with the same two looks.
        if(isChecked){
            tv_unitF.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            tv_unitF.setTextColor(getResources().getColor(R.color.normalWhite));
        }else{
            tv_unitF.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            tv_unitF.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * 设置声音开启样式
     * @param isChecked
     */
    private void soundOn(boolean isChecked) {
        // Same checked and unchecked looks, applied to the sound-on button.
        if(isChecked){
            tv_voiceOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            tv_voiceOn.setTextColor(getResources().getColor(R.color.normalWhite));
        }else{
            tv_voiceOn.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            tv_voiceOn.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * 设置声音关闭样式
     * @param isChecked
     */
    private void soundOff(boolean isChecked) {
        // Sound-off counterpart; callers always pair it with soundOn using the opposite flag.
        if(isChecked){
            tv_voiceOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_checked));
            tv_voiceOff.setTextColor(getResources().getColor(R.color.normalWhite));
        }else{
            tv_voiceOff.setBackground(getResources().getDrawable(R.drawable.bg_2pb_normal));
            tv_voiceOff.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }
}
