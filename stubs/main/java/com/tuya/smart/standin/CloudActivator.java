// Stand-in for the Tuya SDK's activator (network configuration of a new device) working against the
// stand-in cloud (TuyaCloud): start() announces the request (mode, Wi-Fi name and password, token) to the
// cloud's activator watchers and waits until a device joins with the token (TuyaCloud.activate), then
// reports the steps "device_find" and "device_bind_success" and onActiveSuccess; after the builder's
// timeout (seconds) without a device it reports onError. stop() and onDestroy() end the wait.
package com.tuya.smart.standin;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import static com.tuya.smart.standin.TuyaCloud.LOCK;

public class CloudActivator implements ITuyaActivator {
    final ActivatorBuilder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            boolean expired;
            synchronized (LOCK) {
                expired = TuyaCloud.running.remove(CloudActivator.this);
            }
            ITuyaSmartActivatorListener l = builder.getListener();
            if (expired && l != null) {
                l.onError(TuyaCloud.ACTIVATE_TIMEOUT, "No device joined within " + builder.getTimeOut() + " s");
            }
        }
    };

    public CloudActivator(ActivatorBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void start() {
        String devId;
        List<TuyaCloud.ActivatorWatcher> watchers;
        synchronized (LOCK) {
            if (TuyaCloud.running.contains(this)) {
                return;
            }
            TuyaCloud.running.add(this);
            devId = TuyaCloud.joined.get(builder.getToken());
            watchers = new ArrayList<>(TuyaCloud.watchers);
        }
        handler.postDelayed(timeout, builder.getTimeOut() * 1000);
        for (TuyaCloud.ActivatorWatcher w : watchers) {
            w.onActivatorStarted(builder);
        }
        // A device that joined with this token before start() is reported at once.
        if (devId != null) {
            reportJoined(this, devId);
        }
    }

    @Override
    public void stop() {
        synchronized (LOCK) {
            TuyaCloud.running.remove(this);
        }
        cancelTimeout();
    }

    @Override
    public void onDestroy() {
        stop();
    }

    void cancelTimeout() {
        handler.removeCallbacks(timeout);
    }

    /** Posts the steps and the success of a device that joined with this activator's token. */
    static void reportJoined(final CloudActivator a, final String devId) {
        TuyaCloud.post(() -> {
            DeviceBean bean;
            synchronized (LOCK) {
                TuyaCloud.Device d = TuyaCloud.devices.get(devId);
                if (!TuyaCloud.running.remove(a) || d == null) {
                    return;
                }
                bean = d.bean;
            }
            a.cancelTimeout();
            ITuyaSmartActivatorListener l = a.builder.getListener();
            if (l != null) {
                l.onStep("device_find", devId);
                l.onStep("device_bind_success", bean);
                l.onActiveSuccess(bean);
            }
        });
    }
}
