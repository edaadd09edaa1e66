// Stand-in for the Tuya SDK's device handle (TuyaHomeSdk.newDeviceInstance(devId)): sends data points to a
// device of the stand-in cloud (TuyaCloud), removes it, reads its Wi-Fi signal, and carries one
// IDevListener per handle. The device must be in a home of the signed-in user, and online to take commands.
package com.tuya.smart.standin;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tuya.smart.standin.TuyaCloud.LOCK;
import static com.tuya.smart.standin.TuyaCloud.post;

public class CloudDevice implements ITuyaDevice {
    private final String devId;

    public CloudDevice(String devId) {
        this.devId = devId;
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        synchronized (LOCK) {
            Map<CloudDevice, IDevListener> map = TuyaCloud.devListeners.get(devId);
            if (map == null) {
                map = new LinkedHashMap<>();
                TuyaCloud.devListeners.put(devId, map);
            }
            map.put(this, listener);
        }
    }

    @Override
    public void unRegisterDevListener() {
        synchronized (LOCK) {
            Map<CloudDevice, IDevListener> map = TuyaCloud.devListeners.get(devId);
            if (map != null) {
                map.remove(this);
            }
        }
    }

    /**
     * The dps JSON ({"dp id": value, ...}) goes to the device: the cloud's copy of its dps is updated,
     * the device's command listener is told, then the callback and every IDevListener of the device
     * (onDpUpdate with the same JSON) hear of it.
     */
    @Override
    public void publishDps(final String dps, final IResultCallback callback) {
        Map<String, Object> values;
        TuyaCloud.CommandListener commandListener;
        List<IDevListener> listeners;
        synchronized (LOCK) {
            if (!TuyaCloud.signedIn(callback::onError)) {
                return;
            }
            TuyaCloud.Device d = TuyaCloud.ownDevice(devId);
            if (d == null) {
                TuyaCloud.fail(callback::onError, TuyaCloud.DEVICE_NOT_EXIST, "The device does not exist");
                return;
            }
            if (!d.bean.getIsOnline()) {
                TuyaCloud.fail(callback::onError, TuyaCloud.DEVICE_OFFLINE, "The device is offline");
                return;
            }
            values = new LinkedHashMap<>(JSON.parseObject(dps));
            d.bean.getDps().putAll(values);
            TuyaCloud.record(d, values);
            commandListener = d.commandListener;
            listeners = TuyaCloud.devListeners(devId);
        }
        if (commandListener != null) {
            commandListener.onCommand(devId, values);
        }
        post(callback::onSuccess);
        for (final IDevListener l : listeners) {
            post(() -> l.onDpUpdate(devId, dps));
        }
    }

    /** Unbinds the device from its home; its listeners get onRemoved and the home's onDeviceRemoved. */
    @Override
    public void removeDevice(final IResultCallback callback) {
        List<IDevListener> listeners;
        List<ITuyaHomeStatusListener> homeListeners;
        synchronized (LOCK) {
            if (!TuyaCloud.signedIn(callback::onError)) {
                return;
            }
            TuyaCloud.Device d = TuyaCloud.ownDevice(devId);
            if (d == null) {
                TuyaCloud.fail(callback::onError, TuyaCloud.DEVICE_NOT_EXIST, "The device does not exist");
                return;
            }
            TuyaCloud.devices.remove(devId);
            d.home.devIds.remove(devId);
            Iterator<String> it = TuyaCloud.joined.values().iterator();
            while (it.hasNext()) {
                if (devId.equals(it.next())) {
                    it.remove();
                }
            }
            listeners = TuyaCloud.devListeners(devId);
            homeListeners = TuyaCloud.homeListeners(d.home.homeId);
        }
        post(callback::onSuccess);
        for (final IDevListener l : listeners) {
            post(() -> l.onRemoved(devId));
        }
        for (final ITuyaHomeStatusListener l : homeListeners) {
            post(() -> l.onDeviceRemoved(devId));
        }
    }

    /** Answers the signal strength (dBm) the device last reported. */
    @Override
    public void requestWifiSignal(final WifiSignalListener listener) {
        synchronized (LOCK) {
            if (!TuyaCloud.signedIn(listener::onError)) {
                return;
            }
            TuyaCloud.Device d = TuyaCloud.ownDevice(devId);
            if (d == null) {
                TuyaCloud.fail(listener::onError, TuyaCloud.DEVICE_NOT_EXIST, "The device does not exist");
            } else if (!d.bean.getIsOnline()) {
                TuyaCloud.fail(listener::onError, TuyaCloud.DEVICE_OFFLINE, "The device is offline");
            } else if (d.signal == null) {
                TuyaCloud.fail(listener::onError, TuyaCloud.SIGNAL_UNKNOWN, "The device has not reported its signal");
            } else {
                final String signal = String.valueOf(d.signal);
                post(() -> listener.onSignalValueFind(signal));
            }
        }
    }

    @Override
    public void onDestroy() {
        unRegisterDevListener();
    }
}
