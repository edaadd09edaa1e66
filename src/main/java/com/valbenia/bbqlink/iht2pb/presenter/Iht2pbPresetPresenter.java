/*
 * Backs the preset screen for one probe, which arrives as a serialized extra in the launching
 * intent. Saved presets are kept per device and probe as a JSON list in shared preferences, read
 * at start with a default list and written back by savePresetBeans. The view shows temperature
 * ranges in the device's unit, and user actions update the view, update the local probe bean, or
 * send target temperatures and alarm switches through the model. BLE frames on the ffe4
 * characteristic are parsed by the model, and a target-temperature frame matching this probe
 * switches its alarm on.
 */
package com.valbenia.bbqlink.iht2pb.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.iht2pb.activity.activity.IIht2pbPresetView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.iht2pb.model.Iht2pbPresetModel;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.List;

public class Iht2pbPresetPresenter extends BasePresenter implements Iht2pbBluetoothManager.BluetoothDataListener {

    /**
     * Probe being edited; its probe number (1, 2 or 3 in the checks below) selects the preferences
     * key, the BLE target and the alarm command.
     */
    private Iht2pbProbeBean probeBean;

    private SharedPreferences sp;
    private Activity context;
    private IIht2pbPresetView mView;
    private Iht2pbPresetModel mModel;
    public Iht2pbPresetPresenter(Activity context, IIht2pbPresetView mView) {
        this.context = context;
        this.mView = mView;
        mModel = new Iht2pbPresetModel(context, mHandler);


        initData();
    }

    private void initData() {
        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // initData needs the intent to carry a "probeBean" extra of this type, since the next
        // statement reads its probe number.
        probeBean = (Iht2pbProbeBean) context.getIntent().getSerializableExtra("probeBean");

        // The key is the device address followed by the probe number, e.g. the address plus "2"
        // for probe 2; when nothing is saved, the default JSON list from Iht2pbDataUtil is parsed
        // instead.
        String presetBeansStr = sp.getString(
                Iht2pbBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), Iht2pbDataUtil.defaultJson);

        Gson gson = new Gson();

        List<PresetBean> presetBeans = gson.fromJson(presetBeansStr, new TypeToken<List<PresetBean>>() {
        }.getType());

        // The two ranges match: -50 °C is -58 °F and 300 °C is 572 °F, using C × 9/5 + 32.
        if (Iht2pbBean.getDeviceBean().isUnitF()) {
            mView.initPresetData(probeBean, presetBeans, -58, 572);
        } else {
            mView.initPresetData(probeBean, presetBeans, -50, 300);
        }
        mView.initTempControl(Iht2pbBean.getDeviceBean().isUnitF());
    }

    @Override
    public void onCharacteristicWrite(String deviceMac, String characUuid, String writeValue) {

    }

    @Override
    public void onCharacteristicRead(String deviceMac, String characUuid, String writeValue) {
        if (characUuid.startsWith("0000ffe4")) {
            Log.i("Iht2pbPresetPresenter", "onCharacteristicRead: uuid: "+characUuid+" value: "+writeValue);

            String[] dataPacks =  Iht2pbDataUtil.splitFrames(writeValue);

            for (int i = 0; i < dataPacks.length; i++) {
                if (dataPacks[i].isEmpty() || dataPacks[i] == null)
                    continue;

                // Frames are dispatched by their first two hex characters: 01 goes to the device
                // settings parser, and 0d, 0e and 0f to the probe, Exp1 and Exp2 target parsers,
                // which this class pairs with probe numbers 1, 2 and 3.
                if (dataPacks[i].substring(0, 2).equals("01")) {

                    mModel.bleParseDevSetSwitch(dataPacks[i]);
                } else if(dataPacks[i].substring(0, 2).equals("0d")) {

                    mModel.bleParseProbeTargetTemp(dataPacks[i]);
                    // A target-temperature packet for this screen's probe turns the alarm on, and
                    // setAlarmSwitch then closes this screen.
                    if (probeBean.getProbeNum() == 1) {
                        setAlarmSwitch(true);
                    }
                }else if(dataPacks[i].substring(0, 2).equals("0e")) {
                    mModel.bleParseExp1TargetTemp(dataPacks[i]);
                    if (probeBean.getProbeNum() == 2) {
                        setAlarmSwitch(true);
                    }
                }else if(dataPacks[i].substring(0, 2).equals("0f")) {
                    mModel.bleParseExp2TargetTemp(dataPacks[i]);
                    if (probeBean.getProbeNum() == 3) {
                        setAlarmSwitch(true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    public void minControlInputTempL() {
        // false opens the low-limit dialog; maxControlInputTempH passes true for the high limit.
        mView.showChangeTempDialog(Iht2pbBean.getDeviceBean().isUnitF(), false);
    }

    public void maxControlInputTempH() {
        mView.showChangeTempDialog(Iht2pbBean.getDeviceBean().isUnitF(), true);
    }

    public void updataTempControl() {
        mView.initTempControl(Iht2pbBean.getDeviceBean().isUnitF());

    }

    public void foodClick(int position) {
        mView.foodItemChange(position, probeBean.getIconIndex());
        mView.initTempControl(Iht2pbBean.getDeviceBean().isUnitF());
    }

    public void removePreset(int position) {
        // Removing the currently selected preset resets the probe's icon and degree index to 0;
        // removing any other keeps the selection, and the view is told which case applies.
        if (position == probeBean.getIconIndex()) {
            probeBean.setIconIndex(0);
            probeBean.setDegreeIndex(0);
            mView.removePresetView(position);

        } else {
            mView.removeOtherPresetView(position, probeBean.getIconIndex());
        }
    }

    public void setIconIndex(int index) {
        probeBean.setIconIndex(index);
    }

    public void setupPreset() {
        mView.setupPreset(Iht2pbBean.getDeviceBean().isUnitF());
    }

    /**
     * Serialises the whole list to JSON under the same device-plus-probe key that initData reads;
     * commit writes synchronously.
     */
    public void savePresetBeans(List<PresetBean> presetBeans) {
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String presetBeansStr = gson.toJson(presetBeans);
        editor.putString(Iht2pbBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), presetBeansStr);
        editor.commit();
    }

    public void sendPresetData(boolean isSwitch, int maxTemp, int minTemp, int iconIndex, int degreeIndex, String foodName) {
        // Targets are sent only while getBleStatus() returns 2; with the switch off, the caller's
        // maxTemp is replaced by 0xFFFF (65535) and minTemp is still sent.
        if (isSwitch) {
            if (Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                mModel.setBleTargetTemp(probeBean.getProbeNum(), maxTemp, minTemp);
            }
        } else {
            if (Iht2pbBean.getDeviceBean().getBleStatus() == 2) {
                mModel.setBleTargetTemp(probeBean.getProbeNum(), 0xFFFF, minTemp);
            }
        }
        // The local probe bean is updated whatever the connection state, even when no command was
        // sent.
        probeBean.setIconIndex(iconIndex);
        probeBean.setDegreeIndex(degreeIndex);
        probeBean.setFoodName(foodName);
    }

    /**
     * Probe numbers other than 1, 2 or 3 send no command, but the screen is finished in every
     * case.
     */
    public void setAlarmSwitch(boolean isSwitch) {
        if (probeBean.getProbeNum() == 1) {
            mModel.bleSetProbeAlarmSwitch(isSwitch);
        } else if (probeBean.getProbeNum() == 2) {
            mModel.bleSetExp1AlarmSwitch(isSwitch);
        } else if (probeBean.getProbeNum() == 3) {
            mModel.bleSetExp2AlarmSwitch(isSwitch);
        }

        context.finish();
    }
}
