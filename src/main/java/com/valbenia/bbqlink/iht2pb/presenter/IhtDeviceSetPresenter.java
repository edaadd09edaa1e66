/*
 * Connects the device-settings view to IhtDeviceSetModel. User changes are sent to the model as
 * commands. Bluetooth data from the shared Iht2pbBluetoothManager is parsed by the model, and the
 * view is then refreshed from the cached Iht2pbBean device bean. Construction fills the view from
 * that bean and registers for Bluetooth data; onDestroy must run to unregister, because the
 * singleton manager keeps its listeners. Calibration changes and view refreshes travel as messages
 * through mHandler and are acted on in handleMessage.
 */
package com.valbenia.bbqlink.iht2pb.presenter;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.valbenia.bbqlink.iht2pb.activity.fragment.IIhtDeviceSetView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.model.IhtDeviceSetModel;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbDataUtil;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

public class IhtDeviceSetPresenter extends BasePresenter implements Iht2pbBluetoothManager.BluetoothDataListener {
    private IIhtDeviceSetView mView;
    private IhtDeviceSetModel mModel;
    private Activity context;

    /**
     * Message codes posted to mHandler. The three calibration codes carry the offset as a boxed
     * Double in obj; BLUETOOTH_INIT_DATA carries nothing and asks for a view refresh from the
     * device bean.
     */
    private static final int BLE_SET_P_CALIBRATION = 0;
    private static final int BLE_SET_EXP_1_CALIBRATION = 1;
    private static final int BLE_SET_EXP_2_CALIBRATION = 2;
    private static final int BLUETOOTH_INIT_DATA = 3;

    public IhtDeviceSetPresenter(Activity context, IIhtDeviceSetView iIhtDeviceSetView) {
        this.context = context;
        mView = iIhtDeviceSetView;
        // The model is built before initData registers the listener, so an incoming frame can
        // never reach a null mModel; it also receives mHandler, which comes from BasePresenter.
        mModel = new IhtDeviceSetModel(context, mHandler);
        initData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The calibration cases multiply the offset by ten and narrow it to a byte, cutting
        // decimals toward zero: 1.5 becomes 15, -0.5 becomes -5 and 1.25 becomes 12.
        switch (msg.what) {
            case BLE_SET_P_CALIBRATION:
                double messageP = (double) msg.obj;
                mModel.bleSetProbeCalibration((byte) (messageP * 10));
                break;
            case BLE_SET_EXP_1_CALIBRATION:
                double messageE1 = (double) msg.obj;
                mModel.bleSetExp1Calibration((byte) (messageE1 * 10));
                break;
            case BLE_SET_EXP_2_CALIBRATION:
                double messageE2 = (double) msg.obj;
                mModel.bleSetExp2Calibration((byte) (messageE2 * 10));
                break;
            case BLUETOOTH_INIT_DATA:
                // Every setting is re-read from the shared bean, so one refresh covers whichever
                // frame changed it. The backlight time is skipped while the bean holds none.
                mView.initDeviceUnit(Iht2pbBean.getDeviceBean().isUnitF());
                mView.initKeySound(Iht2pbBean.getDeviceBean().isBeeSwitch());
                if (Iht2pbBean.getDeviceBean().getBgLightTime() != null) {
                    mView.initBGLightTime(Iht2pbBean.getDeviceBean().getBgLightTime());
                }
                mView.initCalibration(Iht2pbBean.getDeviceBean().getProbeCalibration(), Iht2pbBean.getDeviceBean().getExp1Calibration(), Iht2pbBean.getDeviceBean().getExp2Calibration());
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * The view-filling steps here mirror the BLUETOOTH_INIT_DATA case and must be kept in step
     * with it.
     */
    private void initData() {
        Iht2pbBluetoothManager.getInstance().registerBluetoothDataListener(this);
        mView.initDeviceUnit(Iht2pbBean.getDeviceBean().isUnitF());
        mView.initKeySound(Iht2pbBean.getDeviceBean().isBeeSwitch());
        if (Iht2pbBean.getDeviceBean().getBgLightTime() != null) {
            mView.initBGLightTime(Iht2pbBean.getDeviceBean().getBgLightTime());
        }
        mView.initCalibration(Iht2pbBean.getDeviceBean().getProbeCalibration(), Iht2pbBean.getDeviceBean().getExp1Calibration(), Iht2pbBean.getDeviceBean().getExp2Calibration());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the singleton manager would keep calling this presenter after the screen
        // is gone.
        Iht2pbBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
    }

    public void changeUnit(String unit) {
        mModel.bleSetTempUnit(unit);
    }

    public void changeSoundSet(boolean beeSwitch) {
        mModel.bleSetMCUSound(beeSwitch);
    }

    public void changeBGLightTime(int bgLightTime) {
        mModel.bleSetBgLightTime(bgLightTime);
    }

    /**
     * Callers pass the offset as the user sees it, for example 1.5 rather than 15, because
     * handleMessage does the scaling. Unit, sound and backlight changes call the model directly
     * instead.
     */
    public void changePCalibration(double p) {
        Message message = new Message();
        message.what = BLE_SET_P_CALIBRATION;
        message.obj = p;
        mHandler.sendMessage(message);
    }

    public void changeP1Calibration(double e1) {
        Message message = new Message();
        message.what = BLE_SET_EXP_1_CALIBRATION;
        message.obj = e1;
        mHandler.sendMessage(message);
    }

    public void changeP2Calibration(double e2) {
        Message message = new Message();
        message.what = BLE_SET_EXP_2_CALIBRATION;
        message.obj = e2;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        // Only data from characteristics whose UUID starts with this prefix is parsed; everything
        // else the manager forwards is ignored.
        if (uuid.startsWith("0000ffe4")) {
            Log.i("IhtDeviceSetPresenter", "onCharacteristicRead: uuid: " + uuid + " value: " + value);
            // One read may hold several frames. splitFrames cuts them at each header, and the
            // empty piece before a leading header is passed over by the isEmpty check.
            String[] strings = Iht2pbDataUtil.splitFrames(value);
            for (int i = 0; i < strings.length; i++) {
                if (!strings[i].isEmpty() && strings[i] != null) {
                    // The first two hex characters (one byte) pick the frame type. Types 02 to 07
                    // are temperature frames; 01 and 12 to 15 carry settings and also post a view
                    // refresh; any other type is dropped.
                    if (strings[i].substring(0, 2).equals("02") || strings[i].substring(0, 2).equals("03")) {
                        mModel.bleParseProbeTemp(strings[i]);
                    } else if (strings[i].substring(0, 2).equals("04") || strings[i].substring(0, 2).equals("05")) {
                        mModel.bleParseP1Temp(strings[i]);
                    } else if (strings[i].substring(0, 2).equals("06") || strings[i].substring(0, 2).equals("07")) {
                        mModel.bleParseP2Temp(strings[i]);
                    } else if (strings[i].substring(0, 2).equals("01")) {
                        mModel.bleParseDevSetSwitch(strings[i]);
                        // The refresh is posted after the parse so it reads the updated bean. It
                        // is posted rather than called, so the view is updated from the handler
                        // and not from the Bluetooth callback.
                        mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA);
                    } else if (strings[i].substring(0, 2).equals("12")) {
                        mModel.bleParseProbeTempCorrection(strings[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA);
                        // Set to true whenever a probe correction frame arrives; the next two
                        // branches do the same for the other two channels.
                        Iht2pbDataUtil.p_isCali = true;
                    } else if (strings[i].substring(0, 2).equals("13")) {
                        mModel.bleParseExp1TempCorrection(strings[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA);
                        Iht2pbDataUtil.exp1_isCali = true;
                    } else if (strings[i].substring(0, 2).equals("14")) {
                        mModel.bleParseExp2TempCorrection(strings[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA);
                        Iht2pbDataUtil.exp2_isCali = true;
                    } else if (strings[i].substring(0, 2).equals("15")) {
                        mModel.bleParseBGLightTime(strings[i]);
                        mHandler.sendEmptyMessage(BLUETOOTH_INIT_DATA);
                    }
                }
            }
        }
    }

}
