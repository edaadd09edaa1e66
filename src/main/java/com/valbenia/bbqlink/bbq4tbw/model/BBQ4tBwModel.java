/*
 * Keeps the shared state returned by Bbq4tBwBean.getDeviceBean() in step with the device over two
 * paths: cloud data points handed in as a DeviceBean, and Bluetooth LE characteristics read or
 * written through SmartApplication.mBLE. On the BLE path each bleGet method only sends a request,
 * either a read of a characteristic picked by UUID prefix or a short hex command. A caller then
 * passes the hex reply to the matching bleParse method, which decodes it into the same state.
 * Multi-byte fields arrive low byte first, so most parsers swap byte pairs before parsing base 16.
 * It also picks the first cloud API host that answers, sets up the push channel and token, and
 * stores per-probe temperature rows in a local database that onDestroy closes.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.DeviceUtils;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.retrofit.WifiApi;
import com.valbenia.bbqlink.bgbt1x.database.DbHelper;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BBQ4tBwModel extends BaseModel implements IBBQ4tBwModel {

    /**
     * The only open database helper; bleSaveTempData closes and replaces it for each probe it
     * writes, so after a save it points at the last probe's database until onDestroy closes it.
     */
    private DbHelper dbHelper;
    /**
     * Set to true by sendPing and cleared by the first successful ping response, so later answers
     * from the other hosts do not overwrite the API url already chosen.
     */
    private boolean getApiFlag;

    public BBQ4tBwModel(Context context, SafeHandler safeHandler) {
        super(context, safeHandler);
    }

    @Override
    public void onDestroy() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Fires all five pings at once rather than one after another; whichever returns a body first
     * wins, and calling this again re-arms the choice.
     */
    @Override
    public void sendPing() {
        getApiFlag = true;
        ping("https://api-global.cloud-one.example/");
        ping("https://api-global.cloud-two.example/");
        ping("https://api.cloud-one.example/");
        ping("https://api-us.cloud-one.example/");
        ping("https://api-eu.cloud-one.example/");
    }

    /**
     * Builds a separate Retrofit client per host, so each base url is probed on its own; failures
     * are ignored, and if no host answers, the activity's API url is left as it was.
     */
    private void ping(String url) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi service = retrofit.create(WifiApi.class);
        Call<JSONObject> pingCall = service.pingAddress();
        pingCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // the first server that answers becomes the API base url
                if (response.body() != null && getApiFlag) {
                    // The chosen url is the ping base plus a "v1/" suffix, so the base passed in
                    // must end with a slash for the join to be well formed.
                    BBQ4tBwActivity.setApiUrl(url + "v1/");
                    getApiFlag = false;
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }

    /**
     * Creates the notification channel first on Android 8.0 and later, then asynchronously fetches
     * the Firebase token and registers it with the push service; errors at either step are
     * silently dropped.
     */
    @Override
    public void initFcmToken(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Firebase Cloud Message appear in this channel");
            // Android keeps a channel's sound from its first creation, so re-running this with the
            // same channel id will not change the sound on devices that already have the channel.
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/alarm_sound"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token task ends the chain quietly, so push registration simply does not
                // happen until this method runs again.
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult().getToken();
                TuyaHomeSdk.getPushInstance().registerDevice(token, "fcm", new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        });
    }

    /**
     * Decodes the cloud data-point map into the shared device state. It expects data points 13,
     * 101, 102 and 104, plus 106+n and 115+n for each probe number n, to be present and numeric.
     * Data points 103, 112, 113 and 119+n are optional and are skipped when absent. Probe-level
     * fields are indexed by each probe's own number, not by its list position.
     */
    @Override
    public void wifiParseDeviceData(DeviceBean deviceBean) {
        Bbq4tBwBean.getDeviceBean().setDevId(deviceBean.getDevId());
        Bbq4tBwBean.getDeviceBean().setProductId(deviceBean.getProductId());
        // Data point 13 is a bit field. For any int, (x >> k) % 2 is non-zero exactly when bit k
        // is set, so each test below reads a single bit.
        int alarm = Integer.valueOf(deviceBean.getDps().get("13").toString());
        if (((alarm >> 18) % 2) != 0) {
            Bbq4tBwBean.getDeviceBean().setCharge(true);
        } else {
            Bbq4tBwBean.getDeviceBean().setCharge(false);
        }
        // Bit 16 is checked before bit 17, so when both are set the alarm value is 1, not 2.
        if (((alarm >> 16) % 2) != 0) {
            Bbq4tBwBean.getDeviceBean().setDevTempAlarm(1);
        } else if (((alarm >> 17) % 2) != 0) {
            Bbq4tBwBean.getDeviceBean().setDevTempAlarm(2);
        } else {
            Bbq4tBwBean.getDeviceBean().setDevTempAlarm(0);
        }

        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            // Probe n's alert flag is bit n-1; for example, probe 3 reads bit 2.
            if (((alarm >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1)) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);
            } else {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);
            }
            // Each probe has three fault bits at n+3, n+7 and n+11, and any one of them set marks
            // a fault. Probe 1 uses bits 4, 8 and 12, and probe 4 uses bits 7, 11 and 15, so four
            // probes fill bits 0 to 15 with no overlap.
            int num1 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 3;
            int num2 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 7;
            int num3 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 11;
            if (((alarm >> num1) % 2) == 0 && ((alarm >> num2) % 2) == 0 && ((alarm >> num3) % 2) == 0) {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setWifiFault(false);
            } else {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setWifiFault(true);
            }
        }

        // Only the exact string "F" selects Fahrenheit; any other value, including a missing one,
        // falls back to Celsius.
        if ("F".equals(deviceBean.getDps().get("19"))) {
            Bbq4tBwBean.getDeviceBean().setUnit("℉");
        } else {
            Bbq4tBwBean.getDeviceBean().setUnit("℃");
        }

        // A battery reading of 0 is ignored, so the previously stored level is kept.
        int battery = Integer.valueOf(deviceBean.getDps().get("101").toString());
        if (battery != 0) {
            Bbq4tBwBean.getDeviceBean().setBattery(battery);
        }
        Bbq4tBwBean.getDeviceBean().setDisplayTime(Integer.valueOf(deviceBean.getDps().get("102").toString()));
        // Data point 103 must hold at least four hex characters. "01" in the first byte turns
        // alarm mode on, and the second byte is the ring time in base 16; for example, "0105" sets
        // the mode on with a ring time of 5.
        if (deviceBean.getDps().get("103") != null) {
            if (deviceBean.getDps().get("103").toString().substring(0, 2).equals("01")) {
                Bbq4tBwBean.getDeviceBean().setAlarmMode(true);
            } else {
                Bbq4tBwBean.getDeviceBean().setAlarmMode(false);
            }
            Bbq4tBwBean.getDeviceBean().setRingTime(Integer.valueOf(deviceBean.getDps().get("103").toString().substring(2, 4), 16));
        }
        // The stored switch is the inverse of data point 104: a value of "true", in any case,
        // gives false.
        Bbq4tBwBean.getDeviceBean().setSoundSwitch(!Boolean.valueOf(deviceBean.getDps().get("104").toString()));
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int currentTemp = Integer.valueOf(deviceBean.getDps().get(String.valueOf(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 106)).toString());
            // The cloud value is ten times the stored temperature, and integer division drops the
            // remainder; for example, 253 is stored as 25 and -253 as -25.
            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setCurrentTemp(currentTemp / 10);
            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setTempCompen(Integer.valueOf(deviceBean.getDps().get(String.valueOf(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 115)).toString()));
            // Data point 119+n is at least ten hex characters: a mode byte, then high and low
            // limits of two bytes each, low byte first. For example, "11e8031400" gives mode "11",
            // high "03e8" = 1000 and low "0014" = 20. A mode other than 01, 10 or 11 is stored,
            // but both limits are left unchanged.
            if (deviceBean.getDps().get(String.valueOf(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 119)) != null) {
                String str = String.valueOf(deviceBean.getDps().get(String.valueOf(Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 119)));
                String mode = str.substring(0, 2);
                String high = str.substring(4, 6) + str.substring(2, 4);
                String low = str.substring(8, 10) + str.substring(6, 8);
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setMode(mode);
                if (mode.equals("01")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(low, 16));
                } else if (mode.equals("10")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(high, 16));
                } else if (mode.equals("11")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(low, 16));
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(high, 16));
                }
            }
        }
        // String.valueOf turns a missing data point into "null", which Boolean.valueOf reads as
        // false, so an absent data point 111 switches the light off.
        Bbq4tBwBean.getDeviceBean().setLight(Boolean.valueOf(String.valueOf(deviceBean.getDps().get("111"))));
        Object o = deviceBean.getDps().get("112");
        if (o != null) {
            // Concatenating with "" lets Integer.valueOf accept whatever type the map holds, as
            // long as its text is a plain integer.
            Bbq4tBwBean.getDeviceBean().setDevTemp(Integer.valueOf(o + ""));
        }
        Object color = deviceBean.getDps().get("113");
        if (color != null) {
            // Colors are applied only when the string has exactly eight hex characters, one byte
            // per probe; probe 3, for example, reads characters 4 to 6. Any other length leaves
            // every probe's color unchanged.
            if (color.toString().length() == 8) {
                for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
                    int probeNum = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setColorIndex(Integer.valueOf(color.toString().substring((probeNum - 1) * 2, probeNum * 2), 16));
                }
            }
        }
        // Only two states come from the cloud path, 1 online and 0 offline; the BLE status parser
        // can set the other values.
        if (deviceBean.getIsOnline()) {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(1);
        } else {
            Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
        }
    }

    /**
     * Descriptors are written only if enabling notifications locally succeeds. Then every
     * descriptor of the characteristic gets the enable-notification value, not just the client
     * configuration one.
     */
    @Override
    public void bleSetCharacteristicNotify(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE.setCharacteristicNotification(characteristic, true)) {
            List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    SmartApplication.mBLE.writeDescriptor(descriptor);
                }
            }
        }
    }

    @Override
    public void bleGetVerifyCode(BluetoothGattCharacteristic characteristic) {
        // Sends a fixed seven-byte request; the code that comes back is what bleSendVerifyCode
        // later sends after its own prefix byte.
        characteristic.setValue(StringUtils.hexStringToBytes("fb000000000000"));
        SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    @Override
    public void bleSendVerifyCode(BluetoothGattCharacteristic characteristic, String verifyCode) {
        // verifyCode must be an even-length hex string, because it is appended directly to the
        // prefix and converted to bytes together with it.
        characteristic.setValue(StringUtils.hexStringToBytes("fc" + verifyCode));
        SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * Reads the first characteristic whose UUID starts with the given prefix and then stops; if
     * none matches, or mBLE is null, nothing is requested.
     */
    @Override
    public void bleGetDeviceStatus(List<BluetoothGattCharacteristic> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().toString().startsWith("0000ff04")) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.readCharacteristic(list.get(i));
                }
                break;
            }
        }
    }

    @Override
    public void bleParseDeviceStaus(String str) {
        // An empty or odd-length string is ignored entirely, so no field is touched.
        if (str.length() > 0 && str.length() % 2 == 0) {
            // reverse the byte order (little endian to big endian)
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length() / 2; i++) {
                sb.append(str.substring(str.length() - (i + 1) * 2, str.length() - i * 2));
            }
            // The reversed hex must fit Integer.valueOf's positive range: eight hex digits
            // starting with 8 or higher throw NumberFormatException.
            int alarm = Integer.valueOf(sb.toString(), 16);
            // Same layout as cloud data point 13 for bits 0 to 18; bit 19 here also carries the
            // light flag.
            if (((alarm >> 16) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setDevTempAlarm(1);
            } else if (((alarm >> 17) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setDevTempAlarm(2);
            } else {
                Bbq4tBwBean.getDeviceBean().setDevTempAlarm(0);
            }
            if (((alarm >> 18) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setCharge(true);
            } else {
                Bbq4tBwBean.getDeviceBean().setCharge(false);
            }

            if (((alarm >> 19) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setLight(true);
            } else {
                Bbq4tBwBean.getDeviceBean().setLight(false);
            }

            // The first matching case wins, in this order: bit 20 clear gives 2, then bits 21, 22,
            // 23 and 24 give 5, 4, 0 and 3. Bit 25 posts an event of type 1 instead and leaves the
            // stored status unchanged, as does having none of bits 21 to 25 set.
            if (((alarm >> 20) % 2) == 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(2);
            } else if (((alarm >> 21) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(5);
            } else if (((alarm >> 22) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(4);
            } else if (((alarm >> 23) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(0);
            } else if (((alarm >> 24) % 2) != 0) {
                Bbq4tBwBean.getDeviceBean().setWifiStatus(3);
            } else if (((alarm >> 25) % 2) != 0) {
                MessageEvent event = new MessageEvent();
                event.setEventType(1);
                EventBus.getDefault().post(event);
            }

            // Uses the same per-probe bit positions as the cloud parser, but records faults in the
            // BLE fault flag rather than the Wi-Fi one.
            for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
                if (((alarm >> (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1)) % 2) != 0) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(true);
                } else {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setAlertState(false);
                }
                int num1 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 3;
                int num2 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 7;
                int num3 = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() + 11;
                if (((alarm >> num1) % 2) == 0 && ((alarm >> num2) % 2) == 0 && ((alarm >> num3) % 2) == 0) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
                } else {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
                }
            }
        }
    }

    /**
     * Asks for the temperature characteristic; the hex value read back is decoded by
     * bleParseCurrentTemp.
     */
    @Override
    public void bleGetCurrentTemp(List<BluetoothGattCharacteristic> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().toString().startsWith("0000ff01")) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.readCharacteristic(list.get(i));
                }
                break;
            }
        }
    }

    /**
     * Expects at least 20 hex characters: four 2-byte probe values at offsets 0, 4, 8 and 12, then
     * the device temperature at offset 16, all low byte first.
     */
    @Override
    public void bleParseCurrentTemp(String str) {
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int index = (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1) * 4;
            String temp = str.substring(index + 2, index + 4) + str.substring(index, index + 2);
            // The three listed raw values mark a faulted probe. The fault flag is set and the last
            // stored temperature is kept instead of being overwritten.
            if (!temp.equals("7ffe") && !temp.equals("7fff") && !temp.equals("8000")) {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(false);
                // shortValue gives the 16-bit value its sign; for example, "fff6" is 65526 as an
                // int and becomes -10.
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(temp, 16).shortValue());
            } else {
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setBleFault(true);
            }
        }
        // The device temperature is taken without a sentinel check, and it is also sign-extended
        // through short.
        String devTemp = str.substring(18, 20) + str.substring(16, 18);
        Bbq4tBwBean.getDeviceBean().setDevTemp(Integer.valueOf(devTemp, 16).shortValue());
    }

    @Override
    public void bleGetDeviceBattery(List<BluetoothGattCharacteristic> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().toString().startsWith("00002a19")) {
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.readCharacteristic(list.get(i));
                }
                break;
            }
        }
    }

    /**
     * The whole string is one base-16 number; for example, "5a" gives a battery level of 90.
     */
    @Override
    public void bleParseDeviceBattery(String str) {
        Bbq4tBwBean.getDeviceBean().setBattery(Integer.valueOf(str, 16));
    }

    @Override
    public void bleGetTargetTemp(BluetoothGattCharacteristic characteristic, int port) {
        if (SmartApplication.mBLE != null) {
            // The second byte selects the probe as a bit mask, 2 to the power port-1, so port 3
            // sends mask 4; the rest of the seven-byte frame is zero.
            characteristic.setValue(StringUtils.hexStringToBytes("02" + StringUtils.intToHex2((int) (Math.pow(2, port - 1)), 2) + "0000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * The first byte is the probe mask sent by bleGetTargetTemp, and it is turned back into a
     * probe number as log2(mask)+1; for example, 0x08 gives port 4. Only the probe with that
     * number is updated.
     */
    @Override
    public void bleParseTargetTemp(String data) {
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int port = (int) (Math.log(Integer.valueOf(data.substring(0, 2), 16)) / Math.log(2)) + 1;
            if (port == Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum()) {
                String mode = data.substring(2, 4);
                // The limits follow the mode byte, each two bytes with the low byte first: high at
                // characters 4 to 8 and low at 8 to 12, matching the cloud 119+n layout shifted by
                // one byte.
                String high = data.substring(6, 8) + data.substring(4, 6);
                String low = data.substring(10, 12) + data.substring(8, 10);
                Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setMode(mode);
                if (mode.equals("01")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(low, 16));
                } else if (mode.equals("10")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(high, 16));
                } else if (mode.equals("11")) {
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setLowTemp(Integer.valueOf(low, 16));
                    Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setHighTemp(Integer.valueOf(high, 16));
                }
            }
        }
    }

    @Override
    public void bleGetTempUnit(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("04000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    @Override
    public void bleParseTempUnit(String str) {
        String tempUnit;
        String substring = str.substring(0, 2);
        // "46" is the ASCII code of 'F'
        String fahrenheitHex = "46";
        if (fahrenheitHex.equals(substring)) {
            tempUnit = "℉";
        } else {
            tempUnit = "℃";
        }
        Bbq4tBwBean.getDeviceBean().setUnit(tempUnit);
    }

    @Override
    public void bleGetDisplayTime(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("08000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    @Override
    public void bleParseDisplayTime(String data) {
        // A 2-byte value sent low byte first; for example, "2c01" becomes "012c" = 300.
        int time = Integer.valueOf(data.substring(2, 4) + data.substring(0, 2), 16);
        Bbq4tBwBean.getDeviceBean().setDisplayTime(time);
    }

    @Override
    public void bleGetTempCompen(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("0a0f0000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Probe n's offset is the byte at position n, right after a leading byte that is skipped, so
     * probe 1 reads characters 2 to 4.
     */
    @Override
    public void bleParseTempCompen(String data) {
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int num = (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() - 1) * 2;
            // Casting to byte makes the value signed; for example, "fb" is 251 and becomes -5.
            byte comp = (byte) Integer.parseInt(data.substring(num + 2, num + 4), 16);
            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setTempCompen(comp);
        }
    }

    @Override
    public void bleGetSoundSwitch(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("0c000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Only the two listed first-byte values change the switch; any other reply leaves it as it
     * was.
     */
    @Override
    public void bleParseSoundSwitch(String data) {
        if (data.substring(0, 2).equals("11")) {
            Bbq4tBwBean.getDeviceBean().setSoundSwitch(true);
        } else if (data.substring(0, 2).equals("5a")) {
            Bbq4tBwBean.getDeviceBean().setSoundSwitch(false);
        }
    }

    @Override
    public void bleGetFirmwareVersion(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("0f000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    @Override
    public void bleParseFirmwareVersion(String data) {
        // The reply is passed whole to StringUtils.hex2Str, and the resulting text is stored as
        // the firmware version.
        String str = StringUtils.hex2Str(data);
        Bbq4tBwBean.getDeviceBean().setFirmwareVersion(str);
    }

    @Override
    public void bleGetAlarmMode(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("11000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * "01" sets alarm mode on and "11" sets it off, while other first bytes leave it as is. The
     * ring time is always updated from the second byte.
     */
    @Override
    public void bleParseAlarmMode(String data) {
        if (data.substring(0, 2).equals("01")) {
            Bbq4tBwBean.getDeviceBean().setAlarmMode(true);
        } else if (data.substring(0, 2).equals("11")) {
            Bbq4tBwBean.getDeviceBean().setAlarmMode(false);
        }
        Bbq4tBwBean.getDeviceBean().setRingTime(Integer.valueOf(data.substring(2, 4), 16));
    }

    @Override
    public void bleGetWifiSwitch(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("13000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * "01" and "00" are the only values acted on; any other first byte leaves the stored switch
     * unchanged.
     */
    @Override
    public void bleParseWifiSwitch(String data) {
        if (data.substring(0, 2).equals("01")) {
            Bbq4tBwBean.getDeviceBean().setWifiSwitch(true);
        } else if (data.substring(0, 2).equals("00")) {
            Bbq4tBwBean.getDeviceBean().setWifiSwitch(false);
        }
    }

    @Override
    public void bleGetLightSwitch(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("16000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Uses the same on and off bytes as the set command in bleSetLightSwitch; other values leave
     * the stored light state unchanged.
     */
    @Override
    public void bleParseLightSwitch(String data) {
        if (data.substring(0, 2).equals("01")) {
            Bbq4tBwBean.getDeviceBean().setLight(true);
        } else if (data.substring(0, 2).equals("00")) {
            Bbq4tBwBean.getDeviceBean().setLight(false);
        }
    }

    /**
     * Finds the write characteristic by UUID prefix inside the cached service list rather than
     * taking it as a parameter, so nothing is sent until Utils.gattlist has been filled.
     */
    @Override
    public void bleSetLightSwitch(boolean light) {
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                for (BluetoothGattService service : Utils.gattlist) {
                    if (service.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                                if (light) {
                                    characteristic.setValue(StringUtils.hexStringToBytes("16010000000000"));
                                } else {
                                    characteristic.setValue(StringUtils.hexStringToBytes("16000000000000"));
                                }
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                                // The break only leaves the inner loop, so if more than one
                                // service matches the prefix, each one gets the command.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void wifiSetLightSwitch(ITuyaDevice mDevice, boolean light) {
        // Writes cloud data point 111, the same one wifiParseDeviceData reads back into the light
        // flag.
        DeviceUtils.sendCommand("111", light, mDevice);
    }

    @Override
    public void bleGetProbeColor(BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            characteristic.setValue(StringUtils.hexStringToBytes("17000000000000"));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Same one-byte-per-probe layout as cloud data point 113, but with no length check, so the
     * string must reach probeNum*2 characters for every probe.
     */
    @Override
    public void bleParseProbeColor(String data) {
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            int probeNum = Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum();
            Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).setColorIndex(Integer.valueOf(data.substring((probeNum - 1) * 2, probeNum * 2), 16));
        }
    }

    @Override
    public void bleSetProbeColor(String color) {
        if (SmartApplication.mBLE != null) {
            if (Utils.gattlist != null && Utils.gattlist.size() > 0) {
                for (BluetoothGattService service : Utils.gattlist) {
                    if (service.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                                // With an eight-character color string, one byte per probe, the
                                // frame has the same seven-byte length as the other commands.
                                characteristic.setValue(StringUtils.hexStringToBytes("17" + color + "0000"));
                                SmartApplication.mBLE.writeCharacteristic(characteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void wifiSetProbeColor(ITuyaDevice mDevice, String data) {
        // Writes cloud data point 113, which wifiParseDeviceData decodes back into each probe's
        // color index.
        DeviceUtils.sendCommand("113", data, mDevice);
    }

    /**
     * Appends one row per probe that has no BLE fault, each in its own database named after the
     * device address followed by the probe number, with one table per calendar day.
     */
    @Override
    public void bleSaveTempData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (!Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).isBleFault()) {
                if (dbHelper != null) {
                    dbHelper.close();
                }
                // Closing the previous helper first keeps at most one database open, even though
                // each probe uses a different file.
                dbHelper = new DbHelper(mContext, Bbq4tBwBean.getDeviceBean().getAddress() + Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum(), null, 1);
                Date now = new Date(System.currentTimeMillis());
                // The table name changes with the day, and inItDb is run before every insert so
                // the first save of a new day finds its table ready.
                String tableName = "bbq" + simpleDateFormat.format(now);
                dbHelper.inItDb(tableName);
                ContentValues cv = new ContentValues();
                cv.put("time", simpleDateFormat2.format(now));
                // The temperature is stored as text; the time string is taken separately for each
                // probe, so rows from one call can differ by a second.
                cv.put("temp", Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getCurrentTemp() + "");
                dbHelper.insert(cv, tableName);
            }
        }
    }
}
