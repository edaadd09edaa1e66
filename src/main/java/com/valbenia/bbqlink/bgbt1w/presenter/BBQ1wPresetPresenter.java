/*
 * Loads the food-preset list for one probe and keeps that probe's preset choice, held in the
 * shared device bean, in step with the preset screen. The constructor reads the probe address from
 * the launching Intent. It then loads that address's saved preset JSON from SharedPreferences,
 * falling back to BBQ1wPresetHelper.defaultJson, and gives the parsed list, the probe bean and
 * unit-based temperature limits to the view. Later view events either ask the view to redraw or
 * write mode, temperatures, icon and degree indices and food name onto the probe bean found under
 * curAddress. savePresetData persists both the list and that probe bean, so edits stay in memory
 * until it is called.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.utils.BBQ1wPresetHelper;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wPresetView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.List;

public class BBQ1wPresetPresenter extends BasePresenter implements IBBQ1wPresetPresenter {
    private Activity mContext;
    private BBQ1wPresetView mView;
    /**
     * Key for both the SharedPreferences entry and the probe lookup; it is set once in initData,
     * so every other method depends on the constructor having run.
     */
    private String curAddress;
    private SharedPreferences sp;
    public BBQ1wPresetPresenter(Activity context, BBQ1wPresetView view){
        this.mContext = context;
        this.mView = view;
        initData();
    }

    /**
     * Runs from the constructor, so the view must be ready to accept initPresetData and
     * initTempControl calls by then.
     */
    private void initData() {
        curAddress = mContext.getIntent().getStringExtra("address");
        sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // An address with no saved entry gets the built-in default list; after savePresetData, the
        // saved list is used instead.
        String presetJson = sp.getString(curAddress, BBQ1wPresetHelper.defaultJson);
        Gson gson = new Gson();
        List<PresetBean> preset = gson.fromJson(presetJson, new TypeToken<List<PresetBean>>() {
        }.getType());
        // The two limit pairs are the same span in each unit: -25 ℃ equals -13 ℉, and 100 ℃ equals
        // 212 ℉. Only these two unit strings lead to initPresetData, while initTempControl below
        // runs for any unit.
        if(BbqBt1wBean.getDeviceBean().getUnit().equals("℃")){
            mView.initPresetData(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), preset, -25, 100);
        }else if(BbqBt1wBean.getDeviceBean().getUnit().equals("℉")){
            mView.initPresetData(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), preset, -13, 212);
        }
        mView.initTempControl(BbqBt1wBean.getDeviceBean().getUnit());
    }

    @Override
    public void setupPreset() {
        mView.setupPresetView();
    }

    @Override
    public void removePreset(int index) {
        // Mode 0 means the probe has no active preset, so removing any item cannot clear the
        // probe's selection. The view only gets the current icon index so it can adjust its list.
        if(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getMode() == 0){//当前没有预设
            mView.removeOtherPresetView(index,BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getIconIndex());
        }else {
            // Removing the item that is the active preset resets icon index, degree index and mode
            // to 0 before the view drops it. Removing any other item leaves the probe bean
            // untouched.
            if(index == BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getIconIndex()){
                BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setIconIndex(0);
                BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setDegreeIndex(0);
                BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setMode(0);
                mView.removePresetView(index);
            }else {
                mView.removeOtherPresetView(index,BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getIconIndex());
            }
        }

    }

    @Override
    public void sendPresetData(boolean isRange, int tempL, int tempH, int iconIdx, int degreeIdx, String foodName) {
        // Mode 2 stores both bounds of a range. Mode 1 stores only tempH, so the probe keeps
        // whatever low temperature it had before.
        if(isRange){
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setMode(2);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setHighTemp(tempH);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setLowTemp(tempL);
        }else {
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setMode(1);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setHighTemp(tempH);
        }
        // Icon, degree and food name are written for both modes. Nothing is persisted here; that
        // only happens in savePresetData.
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setIconIndex(iconIdx);
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setDegreeIndex(degreeIdx);
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setFoodName(foodName);
    }

    @Override
    public void setIconIndex(int index) {
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setIconIndex(index);
    }

    @Override
    public void foodClick(int position) {
        // The view gets the probe's current mode and icon index along with the tapped position, so
        // it can tell whether the tapped food is the active preset.
        mView.foodItemChange(position,BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getMode(),BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getIconIndex());
        mView.initTempControl(BbqBt1wBean.getDeviceBean().getUnit());
    }

    @Override
    public void clickButton() {
        mView.initTempControl(BbqBt1wBean.getDeviceBean().getUnit());
    }

    @Override
    public void maxViewInputTempH() {
        mView.showChangeTempDialog(BbqBt1wBean.getDeviceBean().getUnit(),true);
    }

    @Override
    public void minViewInputTempL() {
        mView.showChangeTempDialog(BbqBt1wBean.getDeviceBean().getUnit(), false);
    }

    @Override
    public void savePresetData(List<PresetBean> list) {
        // apply() writes the JSON asynchronously under the same curAddress key that initData
        // reads. The probe bean is then stored separately through SimpleDB, so both the list and
        // the selection survive a restart.
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(curAddress,json);
        // 提交数据
        editor.apply();
        //保存到本地
        SimpleDB.saveDevice(curAddress, BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress));
    }
    
}
