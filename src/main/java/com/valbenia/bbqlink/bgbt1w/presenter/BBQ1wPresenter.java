/*
 * Runs the main screen for a set of Bluetooth temperature probes saved in SharedPreferences, all
 * stored in the device bean singleton's probe map keyed by address. initData restores the unit and
 * address list, makes the last sorted address current and prepares the Bluetooth list. Scan
 * results lead to connections, and each read is parsed by the model, checked for alerts, shown
 * when it is for the current probe, and then queued for saving as history. The handler runs a
 * 10-second timer-refresh loop for the current probe. Finishing the timer screen schedules an
 * AlarmManager broadcast for that probe.
 */
package com.valbenia.bbqlink.bgbt1w.presenter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;

import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wChartActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wClockActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wPresetActivity;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.model.BBQ1wModel;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleBluetoothManager;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wView;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BBQ1wPresenter extends BasePresenter implements IBBQ1wPresenter, SimpleBluetoothManager.BluetoothDataListener {

    /**
     * Posted after every read; handling it writes one history row per connected probe.
     */
    private static final int BLUETOOTH_SAVE_TEMP = 1;//保存温度数据
    /**
     * Self-re-posting 10-second loop that refreshes the current probe's timer display.
     */
    private static final int UPDATE_DEVICE_TIMER = 2;//查询时钟是否更改了

    private static final int REQUEST_CODE_SET_PRESET = 3;
    private static final int REQUEST_CODE_SET_TIMER = 4;

    private BBQ1wModel mModel;
    private BBQ1wView mView;
    private Activity mContext;

    private String curAddress;
    /**
     * Probe numbers that were alerting at the previous checkAlert call, used to detect a change in
     * the alert set.
     */
    private List<Integer> probeNumbers = new ArrayList<>();//正在报警的probes


    public BBQ1wPresenter(Activity context, BBQ1wView view) {
        super(context);
        mContext = context;
        mView = view;
        mModel = new BBQ1wModel(mContext, mHandler);
        initData();
    }

    private void initData() {
        SimpleBluetoothManager.getInstance().registerBluetoothDataListener(this);
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        Set<String> set = sp.getStringSet("addresses", new TreeSet<String>());
        List<String> addresses = new ArrayList<>(set);
        // Sorted as strings, so the last element is the greatest; with "A1" and "B2" saved, "B2"
        // becomes the current probe.
        java.util.Collections.sort(addresses);
        // Defaults when nothing is saved: empty type, zero probes, Celsius.
        BbqBt1wBean.getDeviceBean().setDeviceInfo(sp.getString("devType",""), sp.getInt("probeSum", 0),
                sp.getString("devUnit", "℃"), addresses);
        //默认显示最后一个通道
        if (addresses.size() > 0) {
            curAddress = addresses.get(addresses.size()-1);
            if (curAddress != null && BbqBt1wBean.getDeviceBean().getProbeBeans() != null) {
                mView.deviceEmpty(false);
                mView.setProbeName(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getProbeName());
                mView.initAdapter(curAddress, new ArrayList<>(BbqBt1wBean.getDeviceBean().getProbeBeans().values()));
                mView.initUnitView(BbqBt1wBean.getDeviceBean().getUnit());
            }
            //初始化蓝牙列表
            SimpleBluetoothManager.getInstance().initBleList(mContext, addresses);
            SimpleBluetoothManager.getInstance().stopBLE();
            // Drops every pending message of this handler, including queued saves, so only one
            // timer loop is running afterwards.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(UPDATE_DEVICE_TIMER, 10 * 1000);

        } else {
            mView.deviceEmpty(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists each probe's state before the Bluetooth connections are torn down.
        for (ProbeBean probeBean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()) {
            SimpleDB.saveDevice(probeBean.getAddress(), probeBean);
        }
        SimpleBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        SimpleBluetoothManager.getInstance().stopBLE();
        SimpleBluetoothManager.getInstance().disconnectBLE();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BLUETOOTH_SAVE_TEMP:
                // Rows follow the read rate: two connected probes and one read produce two history
                // rows.
                for (ProbeBean probeBean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()) {
                    if (probeBean.getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
                        Bbq1wHistoryBean history = new Bbq1wHistoryBean();
                        history.setDateline(System.currentTimeMillis());
                        history.setFoodTemp(probeBean.getFoodTemp());
                        history.setStoveTemp(probeBean.getStoveTemp());
                        SimpleDB.saveDeviceHistory(probeBean.getAddress(), history);
                    }
                }
                break;
            case UPDATE_DEVICE_TIMER:
                // Assumes curAddress is set and present in the map; the loop is only started when
                // at least one address was saved.
                if ((BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getBleStatus() == BluetoothAdapter.STATE_CONNECTED)) {
                    mView.updateTimer(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress));
                }
                mHandler.sendEmptyMessageDelayed(UPDATE_DEVICE_TIMER, 10 * 1000);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void initBluetooth() {
        // Avoids restarting a scan that is already running.
        if (!SimpleBluetoothManager.getInstance().mScanning) {
            SimpleBluetoothManager.getInstance().startBLE(mContext);
        }
    }

    @Override
    public void changedCurAddress(String address) {
        curAddress = address;
        mView.changedProbe(address, BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), BbqBt1wBean.getDeviceBean().getUnit());
    }

    @Override
    public void changeUnit() {
        // Flips between Celsius and Fahrenheit and stores the result under "devUnit", which
        // initData reads on the next start.
        if (BbqBt1wBean.getDeviceBean().getUnit().equals("℃")) {
            BbqBt1wBean.getDeviceBean().setUnit("℉");
        } else {
            BbqBt1wBean.getDeviceBean().setUnit("℃");
        }
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("devUnit", BbqBt1wBean.getDeviceBean().getUnit());
        edit.apply();
        mView.initUnitView(BbqBt1wBean.getDeviceBean().getUnit());
        // Preset and live views are redrawn only for a connected current probe; a disconnected one
        // updates just the unit view.
        if (BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
            mView.initPresetView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), BbqBt1wBean.getDeviceBean().getUnit());
            mView.updateBbqData(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), BbqBt1wBean.getDeviceBean().getUnit());
        }
    }

    @Override
    public void changeName(String name) {
        BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).setProbeName(name);
        // Saved immediately so the new name survives without waiting for onDestroy.
        SimpleDB.saveDevice(curAddress, BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress));
    }


    @Override
    public void clickChartBtn() {
        // curAddress stays null when no device was saved, so the buttons do nothing then.
        if (curAddress != null) {
            Intent intent = new Intent(mContext, BBQ1wChartActivity.class);
            intent.putExtra("address", curAddress);
            mContext.startActivity(intent);
        }
    }


    @Override
    public void clickTimerBtn() {
        if (curAddress != null) {
            Intent intent = new Intent(mContext, BBQ1wClockActivity.class);
            intent.putExtra("address", curAddress);
            mContext.startActivityForResult(intent, REQUEST_CODE_SET_TIMER);
        }
    }


    @Override
    public void clickPresetBtn() {
        if (curAddress != null) {
            Intent intent = new Intent(mContext, BBQ1wPresetActivity.class);
            intent.putExtra("address", curAddress);
            mContext.startActivityForResult(intent, REQUEST_CODE_SET_PRESET);
        }
    }

    /**
     * 检查报警并设置dialog展示
     */
    @Override
    public void checkAlert() {
        List<ProbeBean> beans = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        // Only connected probes can alert.
        for (ProbeBean probeBean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()) {
            if (probeBean.getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
                // The stored limits are converted from Fahrenheit with rounding before being
                // compared with the food temperature: 212 gives 180/1.8 + 0.5 = 100.5, truncated
                // to 100; 165 gives 73.89 + 0.5, so 74.
                int alertHigh = (int) (((double) (probeBean.getHighTemp() - 32))/ 1.8 + 0.5);
                int alertLow = (int) (((double) (probeBean.getLowTemp() - 32))/ 1.8 + 0.5);
                int curTemp = probeBean.getFoodTemp();
                int mode = probeBean.getMode();
                // Mode 1 alerts on the high limit only, mode 2 when outside the range with both
                // bounds inclusive; any other mode never alerts.
                if (mode == 1) {
                    if (curTemp >= alertHigh) {
                        beans.add(probeBean);
                        numbers.add(probeBean.getProbeNumber());
                    }
                } else if (mode == 2){
                    if (curTemp >= alertHigh || curTemp <= alertLow) {
                        beans.add(probeBean);
                        numbers.add(probeBean.getProbeNumber());
                    }
                }
            }
        }
        //当不在前台且警告不一样时发起通知
        if (beans.size() > 0 && !probeNumbers.equals(numbers) && !Utils.isAppForeground(mContext)) {
            BleNotificationUtils.sendBluetoothAlertNotification(mContext, "BBQ Bluetooth", "Probe Temperature Alert", 1);
        }
        // Called on every check, even with an empty list, and the flag tells the view whether the
        // alert set changed.
        mView.showAlertDialog(beans, !probeNumbers.equals(numbers));
        // Stored after the comparison so the next call compares against this result.
        probeNumbers.clear();
        probeNumbers.addAll(numbers);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SET_PRESET) {//保存成功并更新UI
                if (BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
                    mView.initPresetView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), BbqBt1wBean.getDeviceBean().getUnit());
                }
            } else if (requestCode == REQUEST_CODE_SET_TIMER) {//保存成功并更新UI
                if (BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getBleStatus() == BluetoothAdapter.STATE_CONNECTED) {
                    mView.updateTimer(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress));
                }
                // The alarm is rescheduled even when the probe is disconnected, since it depends
                // only on the stored timer value.
                sendTimerBroadcast();
            }
        }
    }

    /**
     * The broadcast PendingIntent uses the probe number as its request code, so each probe has its
     * own alarm, and FLAG_UPDATE_CURRENT replaces the extras of an existing one. Any earlier alarm
     * for that probe is cancelled first, so a timer of 0 or one already in the past simply removes
     * it.
     */
    private void sendTimerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("TIMER_ACTION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("content", BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getTimerContent());
        intent.putExtra("title", "Alarm for BBQ");
        intent.putExtra("address", curAddress);
        intent.putExtra("number", BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getProbeNumber());
        PendingIntent pi = PendingIntent.getBroadcast(mContext, BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getProbeNumber(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
        long clock = BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress).getTimer();
        if (clock != 0 && clock > System.currentTimeMillis()){
            // API 23 and later fire exactly even while idle; API 21–22 use an alarm clock entry;
            // older versions use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, clock, pi);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(clock, pi);
                alarmMgr.setAlarmClock(info, pi);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, clock, pi);
            }
        }
    }


    @Override
    public void onLeScanDataUpdate() {
        // Scan results arriving before the probe map is set up are ignored.
        if (BbqBt1wBean.getDeviceBean().getProbeBeans() == null) {
            return;
        }
        for (ProbeBean probeBean : BbqBt1wBean.getDeviceBean().getProbeBeans().values()) {
            // Connects each known probe that the latest scan found, keyed by address.
            if (SimpleBluetoothManager.getInstance().scanDevice.containsKey(probeBean.getAddress())) {
                SimpleBluetoothManager.getInstance().connectBLE(probeBean.getAddress());
            }
        }
    }


    @Override
    public void onConnectedStatusChanged(String address, boolean isConnected) {
        // Ignores addresses that are not saved probes.
        if (BbqBt1wBean.getDeviceBean().getProbeBeans() == null || !BbqBt1wBean.getDeviceBean().getProbeBeans().containsKey(address)) {
            return;
        }
        if (isConnected) {
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setBleStatus(BluetoothAdapter.STATE_CONNECTED);
            // The probe list is refreshed for any probe, while connection-specific views are only
            // updated for the current one.
            mView.initAdapter(curAddress, new ArrayList<>(BbqBt1wBean.getDeviceBean().getProbeBeans().values()));
            // Requests current data right after connecting, which leads to onCharacteristicRead.
            SimpleBluetoothManager.getInstance().readRealTimeData(address);
            if (address.equals(curAddress)) {
                mView.connectedBle();
                mView.initPresetView(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress), BbqBt1wBean.getDeviceBean().getUnit());
                mView.updateTimer(BbqBt1wBean.getDeviceBean().getProbeBeans().get(curAddress));
            }
        } else {
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setBleStatus(BluetoothAdapter.STATE_DISCONNECTED);
            mView.initAdapter(curAddress, new ArrayList<>(BbqBt1wBean.getDeviceBean().getProbeBeans().values()));
            if (address.equals(curAddress)) {
                mView.disconnectedBle();
            }
        }

    }

    @Override
    public void onCharacteristicWrite(String address, String serviceUuid, String characteristicUuid) {

    }

    @Override
    public void onCharacteristicRead(String address, String serviceUuid, String value) {
        if (BbqBt1wBean.getDeviceBean().getProbeBeans() == null || !BbqBt1wBean.getDeviceBean().getProbeBeans().containsKey(address)) {
            return;
        }
        // Parsed first so that the alert check, the display and the queued save all see the new
        // values.
        mModel.parseBleData(address, value);
        checkAlert();
        if (address.equals(curAddress)) {
            mView.updateBbqData(BbqBt1wBean.getDeviceBean().getProbeBeans().get(address), BbqBt1wBean.getDeviceBean().getUnit());
        }
        // The save runs later on the handler, after this callback has returned.
        mHandler.sendEmptyMessage(BLUETOOTH_SAVE_TEMP);
    }
}
