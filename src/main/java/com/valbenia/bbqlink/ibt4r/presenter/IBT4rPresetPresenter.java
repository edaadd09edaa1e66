/*
 * Loads one probe's saved preset list from SharedPreferences, gives it to the view with a
 * temperature range that matches the device unit, and passes preset edits on to the view, to the
 * probe bean and, while bleStatus is 2, to the device through the model. The probe comes from the
 * launching Intent's "probeBean" extra and the device from the static Ibt4rBean, so both must be
 * set before construction. Lists are stored as JSON under the device address joined with the probe
 * number, and savePresetBeans writes the same key that initData reads.
 */
package com.valbenia.bbqlink.ibt4r.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rPresetModel;
import com.valbenia.bbqlink.ibt4r.view.IIBT4rPresetView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class IBT4rPresetPresenter extends BasePresenter {
    private IIBT4rPresetView mView;
    private IBT4rPresetModel mModel;
    private Activity mContext;
    private ProbeBean probeBean;
    private SharedPreferences sp;

    public IBT4rPresetPresenter(Activity context, IIBT4rPresetView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
        mModel = new IBT4rPresetModel(context, mHandler);
        initData();
    }

    private void initData() {
        sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        probeBean = (ProbeBean) mContext.getIntent().getSerializableExtra("probeBean");
        // When nothing is stored under this key, BBQ4tBwDataUtils.defaultJson is parsed instead.
        // For example, address "AA:BB" and probe 2 give the key "AA:BB2".
        String s = sp.getString(Ibt4rBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), BBQ4tBwDataUtils.defaultJson);//读取sp中保存的数据
        Gson gson = new Gson();
        List<PresetBean> presetBeanList = gson.fromJson(
                s, new TypeToken<List<PresetBean>>() {
                }.getType());
        // Celsius gets the range 0–310 and Fahrenheit gets 32–590. With any other unit string
        // initPresetData is skipped, but initTempControl below still runs.
        if (Ibt4rBean.getDeviceBean().getUnit().equals("\u2103")) {
            mView.initPresetData(probeBean, presetBeanList, 0, 310);
        } else if (Ibt4rBean.getDeviceBean().getUnit().equals("\u2109")) {
            mView.initPresetData(probeBean, presetBeanList, 32, 590);
        }
        mView.initTempControl(Ibt4rBean.getDeviceBean().getUnit());
    }

    public void clickButton() {
        mView.initTempControl(Ibt4rBean.getDeviceBean().getUnit());
    }


    /**
     * 移除预设
     *
     * @param position 所移除 数据 在list的 位置
     */
    public void removePreset(int position) {
        // Mode "00" is the same mode sent below to clear a target. Only when the probe is in
        // another mode and the removed row is the active icon index does the active preset reset
        // to index 0.
        if (!probeBean.getMode().equals("00") && position == probeBean.getIconIndex()) {
            //移除的是正在 使用的预设
            probeBean.setIconIndex(0);//将预设恢复默认值
            probeBean.setDegreeIndex(0);//将预设口味恢复默认值
            // A bleStatus of 2 is the only state in which these presenters write commands to the
            // device; otherwise only local state changes.
            if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
                //下发预设无效模式
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "00", 0, 0);
            }
            mView.removePresetView(position);
        } else {
            //移除的不是 正在使用的预设
            mView.removeOtherPresetView(position, probeBean.getIconIndex());
        }
    }

    /**
     * 设置 预设下标值
     */
    public void setIconIndex(int index) {
        probeBean.setIconIndex(index);
    }

    /**
     * 启动 预设编辑 界面
     */
    public void setupPreset() {
        mView.setupPresetView();
    }

    /**
     * 发送预设信息
     *
     * @param isScopeTarget 是否是 范围 预设
     * @param minv          最小温度
     * @param maxv          最大温度
     * @param iconIndex     预设 值
     * @param degreeIndex   预设 口味 值
     * @param aftName       预设名称
     */
    public void sendPresetData(boolean isScopeTarget, int minv, int maxv, int iconIndex, int degreeIndex, String aftName) {
        // Range presets send mode "11" with both bounds, and normal presets send mode "10" with
        // only maxv and a minimum of 0.
        if (isScopeTarget) {
            //范围 预设
            if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
                //下发范围预设模式
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "11", minv, maxv);
            }
        } else {
            //普通 预设
            if (Ibt4rBean.getDeviceBean().getBleStatus() == 2) {
                //下发普通预设模式
                mModel.setBleTargetTemp(probeBean.getProbeNum(), "10", 0, maxv);
            }
        }
        // The bean is updated even when nothing was sent, so it can show a preset the device has
        // not received.
        probeBean.setIconIndex(iconIndex);
        probeBean.setDegreeIndex(degreeIndex);
        probeBean.setName(aftName);
    }

    /**
     * 改变食物类型
     */
    public void foodClick(int iconIndex) {
        mView.foodItemChange(iconIndex, probeBean.getMode(), probeBean.getIconIndex());
        mView.initTempControl(Ibt4rBean.getDeviceBean().getUnit());
    }

    /**
     * 输入最高温度
     */
    public void maxViewInputTempH() {
        mView.showChangeTempDialog(Ibt4rBean.getDeviceBean().getUnit(), true);
    }

    /**
     * 输入最低温度
     */
    public void minViewInputTempL() {
        mView.showChangeTempDialog(Ibt4rBean.getDeviceBean().getUnit(), false);
    }

    /**
     * 保存预设数据
     */
    public void savePresetBeans(ArrayList<PresetBean> presetBeans) {
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        editor.putString(Ibt4rBean.getDeviceBean().getAddress() + probeBean.getProbeNum(), gson.toJson(presetBeans));
        // commit writes synchronously, so the list is stored under initData's key before this
        // method returns.
        editor.commit();
    }
}
