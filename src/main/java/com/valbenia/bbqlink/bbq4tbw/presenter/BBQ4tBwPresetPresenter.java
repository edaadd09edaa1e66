/*
 * Backs the preset screen for the single probe passed in the intent as "probeBean". Its saved
 * preset list is read as JSON from shared preferences and handed to the view with a temperature
 * range that depends on the unit. Target temperatures go to the device through the model: over BLE
 * when ble status is 2, else through the Tuya device when wifi status is 1. Icon, degree and name
 * changes are written onto that same ProbeBean object.
 */
package com.valbenia.bbqlink.bbq4tbw.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwPresetModel;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bbq4tbw.view.IBBQ4tBwPresetView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.List;

public class BBQ4tBwPresetPresenter extends BasePresenter {


    private BBQ4tBwPresetModel mModel;
    private IBBQ4tBwPresetView mView;
    private Activity mContext;

    private ProbeBean probeBean;
    private SharedPreferences sp;
    /**
     * Created only when wifi status is 1 at start-up, and released in onDestroy.
     */
    private ITuyaDevice mDevice;

    public BBQ4tBwPresetPresenter(Activity context, IBBQ4tBwPresetView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
        this.mModel = new BBQ4tBwPresetModel(context, mHandler);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    private void initData() {
        if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
            mDevice = TuyaHomeSdk.newDeviceInstance(Bbq4tBwBean.getDeviceBean().getDevId());
        }
        sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        probeBean = (ProbeBean) mContext.getIntent().getSerializableExtra("probeBean");
        // The key is the device address directly followed by the probe number, e.g. probe 2 uses
        // the address plus "2". BBQ4tBwDataUtils.defaultJson is used until something is saved.
        String json = sp.getString(Bbq4tBwBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);
        Gson gson = new Gson();
        List<PresetBean> presetBeans = gson.fromJson(json, new TypeToken<List<PresetBean>>() {
        }.getType());

        // The view gets 0 to 310 for ℃ and 32 to 590 for ℉. Any other unit string skips
        // initPresetData, but initTempControl still runs.
        if (Bbq4tBwBean.getDeviceBean().getUnit().equals("℃")) {
            mView.initPresetData(probeBean, presetBeans, 0, 310);
        } else if (Bbq4tBwBean.getDeviceBean().getUnit().equals("℉")) {
            mView.initPresetData(probeBean, presetBeans, 32, 590);
        }

        mView.initTempControl(Bbq4tBwBean.getDeviceBean().getUnit());
    }

    public void clickButton() {
        mView.initTempControl(Bbq4tBwBean.getDeviceBean().getUnit());
    }

    public void removePreset(int iconIndex) {
        // Mode "00" means no target is set, and removing a preset other than the active icon only
        // updates views. Only removing the active preset clears icon and degree and sends mode
        // "00" with zero temperatures.
        if (probeBean.getMode().equals("00") || (iconIndex != probeBean.getIconIndex())) {
            mView.removeOtherPresetView(iconIndex, probeBean.getIconIndex());
        } else {
            probeBean.setIconIndex(0);
            probeBean.setDegreeIndex(0);

            if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "00", 0, 0);
            } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                mModel.setWifiTargetTemp(mDevice, probeBean.getProbeNum(), "00", 0, 0);
            }
            mView.removePresetView(iconIndex);
        }
    }

    public void setIconIndex(int iconIndex) {
        probeBean.setIconIndex(iconIndex);
    }

    public void setupPreset() {
        mView.setupPresetView();
    }

    /**
     * Mode "11" sends a min to max range; mode "10" sends only maxTemp with a min of 0. BLE is
     * preferred when both links are up. If neither is, nothing is sent, but the probe's icon,
     * degree and name are still updated.
     */
    public void sendPresetData(boolean isRange, int minTemp, int maxTemp, int iconIndex, int collectDegree, String foodName) {
        if (isRange) {
            if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "11", minTemp, maxTemp);
            } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                mModel.setWifiTargetTemp(mDevice, probeBean.getProbeNum(), "11", minTemp, maxTemp);
            }
        } else {
            if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "10", 0, maxTemp);
            } else if (Bbq4tBwBean.getDeviceBean().getWifiStatus() == 1) {
                mModel.setWifiTargetTemp(mDevice, probeBean.getProbeNum(), "10", 0, maxTemp);
            }
        }

        probeBean.setIconIndex(iconIndex);
        probeBean.setDegreeIndex(collectDegree);
        probeBean.setName(foodName);
    }

    public void foodClick(int num) {
        mView.foodItemChange(num, probeBean.getMode(), probeBean.getIconIndex());
        mView.initTempControl(Bbq4tBwBean.getDeviceBean().getUnit());
    }

    public void maxViewInputTempH() {
        mView.showChangeTempDialog(Bbq4tBwBean.getDeviceBean().getUnit(), true);
    }

    public void minViewInputTempL() {
        mView.showChangeTempDialog(Bbq4tBwBean.getDeviceBean().getUnit(), false);
    }

    /**
     * Overwrites the whole list under the same key initData reads; commit writes synchronously.
     */
    public void savePresetBeans(ArrayList<PresetBean> presetBeans) {
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        editor.putString(Bbq4tBwBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), gson.toJson(presetBeans));
        editor.commit();
    }

}
