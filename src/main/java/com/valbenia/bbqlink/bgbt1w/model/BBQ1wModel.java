/*
 * Decodes one probe's hex notification into the ProbeBean for that MAC in the shared BbqBt1wBean
 * singleton.
 */
package com.valbenia.bbqlink.bgbt1w.model;

import android.content.Context;

import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;

public class BBQ1wModel extends BaseModel implements IBBQ1wModel {

    public BBQ1wModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void parseBleData(String mac, String data) {
        //蓝牙数值处理
        String temp = data.substring(2, 4) + data.substring(0, 2);
        String temp1 = data.substring(6, 8) + data.substring(4, 6);
        String voltage = data.substring(10,12) + data.substring(8,10);

        int pVoltage = (int) Math.ceil(Integer.valueOf(voltage, 16) / 33.0);

        // shortValue makes temperatures signed, so "FFFF" gives -1; mac must already be a key from
        // setDeviceInfo.
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(mac).setFoodTemp(Integer.valueOf(temp, 16).shortValue());
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(mac).setStoveTemp(Integer.valueOf(temp1, 16).shortValue());
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(mac).setBattery(pVoltage);
    }
}
