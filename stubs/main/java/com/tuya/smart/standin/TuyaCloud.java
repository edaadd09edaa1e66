// Stand-in for the Tuya cloud service behind the SDK (a cloud and sign-in service not to be had here):
// accounts with verification codes, homes, devices and their data points (dps), activation tokens and
// push settings, all kept in memory for the process. The app reaches it through TuyaHomeSdk (see
// CloudUser, CloudServices, CloudDevice, CloudActivator); every answer to the app is posted to the main
// looper, as the real SDK does. A stand-in device or a test uses the public static methods below.
package com.tuya.smart.standin;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class TuyaCloud {
    static final String TAG = "TuyaCloud";
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    // Error codes and messages given to onError/onFailure.
    static final String NOT_LOGGED_IN = "USER_SESSION_INVALID";
    static final String USER_NOT_EXIST = "USER_NOT_EXIST";
    static final String USER_EXISTS = "USER_NAME_EXISTS";
    static final String PASSWORD_WRONG = "PASSWORD_WRONG";
    static final String CODE_WRONG = "VERIFY_CODE_WRONG";
    static final String HOME_NOT_EXIST = "HOME_NOT_EXIST";
    static final String DEVICE_NOT_EXIST = "DEVICE_NOT_EXIST";
    static final String DEVICE_OFFLINE = "DEVICE_OFFLINE";
    static final String SIGNAL_UNKNOWN = "SIGNAL_UNKNOWN";
    static final String API_NOT_FOUND = "API_NOT_FOUND";
    static final String ACTIVATE_TIMEOUT = "ACTIVATE_TIMEOUT";

    /** Told of each app command (publishDps) sent to a device, on the caller's thread. */
    public interface CommandListener {
        void onCommand(String devId, Map<String, Object> dps);
    }

    /** Told when the app starts an activator: its mode, Wi-Fi credentials and token. */
    public interface ActivatorWatcher {
        void onActivatorStarted(ActivatorBuilder request);
    }

    /** One data point value as the cloud recorded it, with the time (ms) it arrived. */
    public static final class DpRecord {
        public final long time;
        public final String dpId;
        public final Object value;

        DpRecord(long time, String dpId, Object value) {
            this.time = time;
            this.dpId = dpId;
            this.value = value;
        }
    }

    static final class Account {
        final String countryCode;
        final String email;
        final String mobile;
        String password;
        String timezoneId = TimeZone.getDefault().getID();
        boolean pushEnabled = true;
        String pushToken;
        final List<Long> homeIds = new ArrayList<>();

        Account(String countryCode, String email, String mobile, String password) {
            this.countryCode = countryCode;
            this.email = email;
            this.mobile = mobile;
            this.password = password;
        }
    }

    static final class Home {
        final long homeId;
        final String name;
        final Account owner;
        final List<String> devIds = new ArrayList<>();

        Home(long homeId, String name, Account owner) {
            this.homeId = homeId;
            this.name = name;
            this.owner = owner;
        }
    }

    static final class Device {
        DeviceBean bean;
        Home home;
        String ip;
        String mac;
        Integer signal;
        String moduleVersion;
        String mcuVersion;
        CommandListener commandListener;
        final List<DpRecord> history = new ArrayList<>();
    }

    static Application application;
    static INeedLoginListener needLoginListener;
    static Account current;
    static long nextHomeId = 100000 + RANDOM.nextInt(900000);
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> lastCodes = new HashMap<>();
    static final Map<Long, Home> homes = new HashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();
    static final Map<String, String> joined = new HashMap<>();
    static final Map<String, Map<CloudDevice, IDevListener>> devListeners = new HashMap<>();
    static final Map<Long, List<ITuyaHomeStatusListener>> homeListeners = new HashMap<>();
    static final List<CloudActivator> running = new ArrayList<>();
    static final List<ActivatorWatcher> watchers = new ArrayList<>();

    private TuyaCloud() {
    }

    public static void init(Application app) {
        synchronized (LOCK) {
            application = app;
        }
    }

    public static void setNeedLoginListener(INeedLoginListener listener) {
        synchronized (LOCK) {
            needLoginListener = listener;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** The error half of any of the SDK's callbacks, e.g. callback::onError. */
    interface Failure {
        void fail(String code, String message);
    }

    /** Posts an error answer to the main looper. */
    static void fail(final Failure failure, final String code, final String message) {
        post(() -> failure.fail(code, message));
    }

    /**
     * True when a user is signed in; otherwise posts NOT_LOGGED_IN to the callback, tells the app's
     * need-login listener and returns false. Call with LOCK held.
     */
    static boolean signedIn(Failure failure) {
        if (current != null) {
            return true;
        }
        fail(failure, NOT_LOGGED_IN, "Please sign in first");
        final INeedLoginListener l = needLoginListener;
        if (l != null) {
            post(() -> l.onNeedLogin(application));
        }
        return false;
    }

    /** The device if it is in a home of the signed-in user, else null. Call with LOCK held. */
    static Device ownDevice(String devId) {
        Device d = devices.get(devId);
        return d != null && d.home.owner == current ? d : null;
    }

    static List<DeviceBean> deviceBeans(Home home) {
        List<DeviceBean> list = new ArrayList<>();
        for (String devId : home.devIds) {
            list.add(devices.get(devId).bean);
        }
        return list;
    }

    static List<IDevListener> devListeners(String devId) {
        Map<CloudDevice, IDevListener> map = devListeners.get(devId);
        return map == null ? new ArrayList<>() : new ArrayList<>(map.values());
    }

    static List<ITuyaHomeStatusListener> homeListeners(long homeId) {
        List<ITuyaHomeStatusListener> list = homeListeners.get(homeId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static void record(Device d, Map<String, Object> dps) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : dps.entrySet()) {
            d.history.add(new DpRecord(now, e.getKey(), e.getValue()));
        }
    }

    // ---- Device side: what a stand-in device (or a test) calls ----

    /**
     * A device joins the cloud with an activation token that the app got from getActivatorToken (and
     * passed to the device over BLE, or through a running activator). The device is added, online, to
     * the token's home; a running activator with this token reports success and the home's status
     * listeners get onDeviceAdded. Returns the new devId, or null when the token is unknown.
     */
    public static String activate(String token, String productId, String name, String ip, String mac, Map<String, Object> dps) {
        final String devId;
        final DeviceBean bean;
        List<CloudActivator> toReport = new ArrayList<>();
        List<ITuyaHomeStatusListener> listeners;
        synchronized (LOCK) {
            Long homeId = tokens.get(token);
            Home home = homeId == null ? null : homes.get(homeId);
            if (home == null) {
                Log.w(TAG, "activate: unknown token " + token);
                return null;
            }
            devId = random("0123456789abcdef", 20);
            bean = new DeviceBean(devId, name, productId, home.owner.timezoneId, new LinkedHashMap<>(dps), true);
            Device d = new Device();
            d.bean = bean;
            d.home = home;
            d.ip = ip;
            d.mac = mac;
            record(d, dps);
            devices.put(devId, d);
            home.devIds.add(devId);
            joined.put(token, devId);
            for (CloudActivator a : running) {
                if (token.equals(a.builder.getToken())) {
                    toReport.add(a);
                }
            }
            listeners = homeListeners(home.homeId);
        }
        Log.i(TAG, "device " + devId + " (" + productId + ") joined with token " + token);
        for (CloudActivator a : toReport) {
            CloudActivator.reportJoined(a, devId);
        }
        for (final ITuyaHomeStatusListener l : listeners) {
            post(() -> l.onDeviceAdded(devId));
        }
        return devId;
    }

    /** The device reports data points: its dps are updated and recorded, and the app's listeners get onDpUpdate. */
    public static void reportDps(final String devId, Map<String, Object> dps) {
        final String json = JSON.toJSONString(dps);
        List<IDevListener> listeners;
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d == null) {
                return;
            }
            d.bean.getDps().putAll(dps);
            record(d, dps);
            listeners = devListeners(devId);
        }
        for (final IDevListener l : listeners) {
            post(() -> l.onDpUpdate(devId, json));
        }
    }

    /** The device goes online or offline; the app's listeners get onStatusChanged. */
    public static void setOnline(final String devId, final boolean online) {
        List<IDevListener> listeners;
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d == null) {
                return;
            }
            d.bean.setIsOnline(online);
            listeners = devListeners(devId);
        }
        for (final IDevListener l : listeners) {
            post(() -> l.onStatusChanged(devId, online));
        }
    }

    /** The device reports its Wi-Fi signal strength (dBm). */
    public static void setWifiSignal(String devId, int dBm) {
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d != null) {
                d.signal = dBm;
            }
        }
    }

    /** The device reports its firmware versions (Wi-Fi module, then MCU; null for none). */
    public static void setFirmware(String devId, String moduleVersion, String mcuVersion) {
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d != null) {
                d.moduleVersion = moduleVersion;
                d.mcuVersion = mcuVersion;
            }
        }
    }

    /** The device listens for the app's commands (null to stop). */
    public static void setCommandListener(String devId, CommandListener listener) {
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d != null) {
                d.commandListener = listener;
            }
        }
    }

    /** Every data point value the device reported or the app sent, oldest first. */
    public static List<DpRecord> getDpHistory(String devId) {
        synchronized (LOCK) {
            Device d = devices.get(devId);
            return d == null ? new ArrayList<>() : new ArrayList<>(d.history);
        }
    }

    /** The activators the app has started and that have not ended yet. */
    public static List<ActivatorBuilder> getRunningActivators() {
        synchronized (LOCK) {
            List<ActivatorBuilder> list = new ArrayList<>();
            for (CloudActivator a : running) {
                list.add(a.builder);
            }
            return list;
        }
    }

    public static void addActivatorWatcher(ActivatorWatcher watcher) {
        synchronized (LOCK) {
            watchers.add(watcher);
        }
    }

    /** The last verification code sent to this user name (the "mail" or "SMS"), or null. */
    public static String getLastVerificationCode(String userName) {
        synchronized (LOCK) {
            return lastCodes.get(userName);
        }
    }

    /** The push token the app last registered for this user name (email or phone), or null. */
    public static String getPushToken(String userName) {
        synchronized (LOCK) {
            for (Account a : accounts.values()) {
                if (userName.equalsIgnoreCase(a.email) || userName.equals(a.mobile)) {
                    return a.pushToken;
                }
            }
            return null;
        }
    }

    /** Forgets every account, home, device, token and listener (for tests). */
    public static void reset() {
        synchronized (LOCK) {
            for (CloudActivator a : running) {
                a.cancelTimeout();
            }
            running.clear();
            watchers.clear();
            current = null;
            accounts.clear();
            codes.clear();
            lastCodes.clear();
            homes.clear();
            devices.clear();
            tokens.clear();
            joined.clear();
            devListeners.clear();
            homeListeners.clear();
        }
    }
}
