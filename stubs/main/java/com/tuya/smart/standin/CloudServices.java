// Stand-ins for the Tuya SDK's home manager, home, device cache, push, named-API request, OTA and
// activator services (what TuyaHomeSdk hands out), answered from the state of the stand-in cloud
// (TuyaCloud). Every answer is posted to the main looper.
package com.tuya.smart.standin;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.push.PushStatusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.tuya.smart.standin.TuyaCloud.LOCK;
import static com.tuya.smart.standin.TuyaCloud.post;

public final class CloudServices {

    private CloudServices() {
    }

    /** The signed-in user's homes. */
    public static class HomeManager {

        public void queryHomeList(final ITuyaGetHomeListCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                final List<HomeBean> list = new ArrayList<>();
                for (long homeId : TuyaCloud.current.homeIds) {
                    TuyaCloud.Home home = TuyaCloud.homes.get(homeId);
                    list.add(new HomeBean(homeId, TuyaCloud.deviceBeans(home)));
                }
                post(() -> callback.onSuccess(list));
            }
        }

        /** Location and rooms are not kept: nothing reads them back. */
        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, final ITuyaHomeResultCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                long homeId = TuyaCloud.nextHomeId++;
                TuyaCloud.homes.put(homeId, new TuyaCloud.Home(homeId, name, TuyaCloud.current));
                TuyaCloud.current.homeIds.add(homeId);
                final HomeBean bean = new HomeBean(homeId, new ArrayList<>());
                post(() -> callback.onSuccess(bean));
            }
        }
    }

    /** One home: its details and its status listeners. */
    public static class Home {
        private final long homeId;

        public Home(long homeId) {
            this.homeId = homeId;
        }

        public void getHomeDetail(final ITuyaHomeResultCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                TuyaCloud.Home home = TuyaCloud.homes.get(homeId);
                if (home == null || home.owner != TuyaCloud.current) {
                    TuyaCloud.fail(callback::onError, TuyaCloud.HOME_NOT_EXIST, "The home does not exist");
                    return;
                }
                final HomeBean bean = new HomeBean(homeId, TuyaCloud.deviceBeans(home));
                post(() -> callback.onSuccess(bean));
            }
        }

        public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
            synchronized (LOCK) {
                List<ITuyaHomeStatusListener> list = TuyaCloud.homeListeners.get(homeId);
                if (list == null) {
                    list = new ArrayList<>();
                    TuyaCloud.homeListeners.put(homeId, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }

        public void unRegisterHomeStatusListener(ITuyaHomeStatusListener listener) {
            synchronized (LOCK) {
                List<ITuyaHomeStatusListener> list = TuyaCloud.homeListeners.get(homeId);
                if (list != null) {
                    list.remove(listener);
                }
            }
        }
    }

    /** The SDK's device cache: the cloud's current bean of a device, or null. */
    public static class DataService {

        public DeviceBean getDeviceBean(String devId) {
            synchronized (LOCK) {
                TuyaCloud.Device d = TuyaCloud.devices.get(devId);
                return d == null ? null : d.bean;
            }
        }
    }

    /** Push registration and the account's push switch. */
    public static class PushService {

        /**
         * In this stub the provider argument is neither kept nor checked, and only the token is
         * stored on the signed-in account; the Tuya SDK registers the token with the named push
         * provider.
         */
        public void registerDevice(String token, String provider, final IResultCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                TuyaCloud.current.pushToken = token;
                post(callback::onSuccess);
            }
        }

        public void getPushStatus(final ITuyaResultCallback<PushStatusBean> callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                final PushStatusBean bean = new PushStatusBean(TuyaCloud.current.pushEnabled ? "1" : "0");
                post(() -> callback.onSuccess(bean));
            }
        }

        public void setPushStatus(boolean enable, final ITuyaDataCallback<Boolean> callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onError)) {
                    return;
                }
                TuyaCloud.current.pushEnabled = enable;
                post(() -> callback.onSuccess(Boolean.TRUE));
            }
        }
    }

    /** Named cloud APIs; "tuya.m.device.get" answers a device's id, name, product, ip and mac. */
    public static class RequestService {

        /**
         * Here only the API name chooses the answer, and version shows up only in the error text;
         * the Tuya SDK sends both the name and the version to the cloud.
         */
        public void requestWithApiName(String apiName, String version, Map<String, Object> params, final IRequestCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onFailure)) {
                    return;
                }
                if (!"tuya.m.device.get".equals(apiName)) {
                    TuyaCloud.fail(callback::onFailure, TuyaCloud.API_NOT_FOUND, "Unknown API " + apiName + " " + version);
                    return;
                }
                TuyaCloud.Device d = TuyaCloud.ownDevice(String.valueOf(params.get("devId")));
                if (d == null) {
                    TuyaCloud.fail(callback::onFailure, TuyaCloud.DEVICE_NOT_EXIST, "The device does not exist");
                    return;
                }
                final Map<String, Object> result = new HashMap<>();
                result.put("devId", d.bean.getDevId());
                result.put("name", d.bean.getName());
                result.put("productId", d.bean.getProductId());
                result.put("ip", d.ip);
                result.put("mac", d.mac);
                result.put("isOnline", d.bean.getIsOnline());
                post(() -> callback.onSuccess(result));
            }
        }
    }

    /** Firmware of one device: an entry for the Wi-Fi module, then one for the MCU, as the device reported them. */
    public static class OtaService {
        private final String devId;

        public OtaService(String devId) {
            this.devId = devId;
        }

        public void getOtaInfo(final IGetOtaInfoCallback callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onFailure)) {
                    return;
                }
                TuyaCloud.Device d = TuyaCloud.ownDevice(devId);
                if (d == null) {
                    TuyaCloud.fail(callback::onFailure, TuyaCloud.DEVICE_NOT_EXIST, "The device does not exist");
                    return;
                }
                final List<UpgradeInfoBean> list = new ArrayList<>();
                if (d.moduleVersion != null) {
                    list.add(new UpgradeInfoBean(d.moduleVersion));
                }
                if (d.mcuVersion != null) {
                    list.add(new UpgradeInfoBean(d.mcuVersion));
                }
                post(() -> callback.onSuccess(list));
            }
        }
    }

    /** Activation tokens (one per request, bound to a home of the user) and activators. */
    public static class ActivatorService {

        public void getActivatorToken(long homeId, final ITuyaActivatorGetToken callback) {
            synchronized (LOCK) {
                if (!TuyaCloud.signedIn(callback::onFailure)) {
                    return;
                }
                TuyaCloud.Home home = TuyaCloud.homes.get(homeId);
                if (home == null || home.owner != TuyaCloud.current) {
                    TuyaCloud.fail(callback::onFailure, TuyaCloud.HOME_NOT_EXIST, "The home does not exist");
                    return;
                }
                final String token = TuyaCloud.random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
                TuyaCloud.tokens.put(token, homeId);
                post(() -> callback.onSuccess(token));
            }
        }

        public ITuyaActivator newActivator(ActivatorBuilder builder) {
            return new CloudActivator(builder);
        }
    }
}
