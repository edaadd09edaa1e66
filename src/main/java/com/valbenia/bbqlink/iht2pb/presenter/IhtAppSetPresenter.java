/*
 * Backs the app settings view for the connected device: it fills the view from the shared device
 * bean, forwards switch and rename choices to the model, and can forget the device. The three
 * probe notification switches are read from the first three probe beans, so the device bean must
 * hold at least three. Incoming frames on the ffe4 characteristic are parsed by the model, with
 * temperature frames filtered by the device's unit and settings and name frames handled alongside
 * them. onDestroy unregisters the Bluetooth listener that initData registers.
 */
package com.valbenia.bbqlink.iht2pb.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.iht2pb.activity.fragment.IIhtAppSetView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.model.IhtAppSetModel;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

public class IhtAppSetPresenter extends BasePresenter implements Iht2pbBluetoothManager.BluetoothDataListener {

    private Activity context;
    private IIhtAppSetView mView;
    private IhtAppSetModel mModel;
    public IhtAppSetPresenter(Activity context, IIhtAppSetView mView) {
        this.context = context;
        this.mView = mView;
        mModel = new IhtAppSetModel(context, mHandler);

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    private void initData() {
        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);

        mView.initProbeNotifySwitch(Iht2pbBean.getDeviceBean().getProbeBeans().get(0).isDialogSwitch());
        mView.initExp1NotifySwitch(Iht2pbBean.getDeviceBean().getProbeBeans().get(1).isDialogSwitch());
        mView.initExp2NotifySwitch(Iht2pbBean.getDeviceBean().getProbeBeans().get(2).isDialogSwitch());
        mView.initDeviceName(Iht2pbBean.getDeviceBean().getDevName());
        mView.initMacAddress(Iht2pbBean.getDeviceBean().getRom());
        mView.initVersion();
    }

    public void changeProbeDialogSwitch(boolean isSwitch) {
        mModel.bleSetProbeDialogSwitch(isSwitch);
    }

    public void changeExp1DialogSwitch(boolean isSwitch) {
        mModel.bleSetExp1DialogSwitch(isSwitch);
    }

    public void changeExp2DialogSwitch(boolean isSwitch) {
        mModel.bleSetExp2DialogSwitch(isSwitch);
    }

    public void removeDevice() {
        // The shared BLE connection is disconnected and then closed, and only when one exists.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.disconnect();
            SmartApplication.mBLE.close();
        }

        // Clearing these keys forgets the stored device: type and address become null, probe count
        // 0 and name empty; the view is told of success afterwards.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("devType", null);
        editor.putInt("probeSum", 0);
        editor.putString("devName", "");
        editor.putString("address", null);
        editor.commit();
        mView.removeSuccess();
    }

    public void deviceReName(String name) {
        String nameHex = StringUtils.str2Hex(name);
        // Half the hex length must be under 16: a 30-character hex string (15) is sent, a
        // 32-character one (16) is refused. The view reports success right after sending, without
        // waiting for a reply.
        if (nameHex.length() / 2 < 16) {
            mModel.bleSetDeviceName(nameHex);
            mView.reNameSuccess(name);
        } else {
            mView.reNameFail();
        }
    }

    @Override
    public void onCharacteristicWrite(String deviceMac, String characUuid, String writeValue) {

    }

    @Override
    public void onCharacteristicRead(String deviceMac, String characUuid, String writeValue) {
        // Only notifications from a characteristic whose UUID starts with 0000ffe4 are parsed.
        if (characUuid.startsWith("0000ffe4")) {
            Log.i("IhtAppSetPresenter", "onCharacteristicRead: uuid: "+characUuid+" value: "+writeValue);

            String[] dataPacks =  Iht2pbDataUtil.splitFrames(writeValue);


            for (int i = 0; i < dataPacks.length; i++) {
                if (dataPacks[i].isEmpty() || dataPacks[i] == null)
                    continue;
                // Only one code of each temperature pair is accepted, chosen by unit: 03, 05 and
                // 07 when the device is in Fahrenheit, 02, 04 and 06 otherwise, so frames for the
                // other unit are dropped.
                if (Iht2pbBean.getDeviceBean().isUnitF()) {
                    if (dataPacks[i].substring(0, 2).equals("03")) {

                        mModel.bleParseProbeTemp(dataPacks[i]);

                    } else if (dataPacks[i].substring(0, 2).equals("05")) {

                        mModel.bleParseP1Temp(dataPacks[i]);

                    } else if (dataPacks[i].substring(0, 2).equals("07")) {

                        mModel.bleParseP2Temp(dataPacks[i]);
                    }
                } else {
                    if (dataPacks[i].substring(0, 2).equals("02")) {

                        mModel.bleParseProbeTemp(dataPacks[i]);

                    } else if (dataPacks[i].substring(0, 2).equals("04")) {

                        mModel.bleParseP1Temp(dataPacks[i]);

                    } else if (dataPacks[i].substring(0, 2).equals("06")) {

                        mModel.bleParseP2Temp(dataPacks[i]);
                    }
                }


                // This check runs for every frame, independently of the temperature branch above:
                // 01 goes to the device settings parser and 16 to the name parser.
                if (dataPacks[i].substring(0, 2).equals("01")) {

                    mModel.bleParseDevSetSwitch(dataPacks[i]);

                } else if (dataPacks[i].substring(0, 2).equals("16")) {

                    mModel.bleParseDeviceName(dataPacks[i]);
                }
            }
        }
    }
}
