// Stand-in for the Tuya SDK's user service (TuyaHomeSdk.getUserInstance()): sign-up, sign-in and password
// reset against the accounts of the stand-in cloud (TuyaCloud). A user name with "@" is an email,
// anything else a phone number within its country code. Verification codes are 6 random digits, one per
// request and purpose (type 1 register, 2 sign in, 3 reset password), written to the log as a mail or
// SMS would carry them; a code is used up by the call it is right for.
package com.tuya.smart.standin;

import android.util.Log;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

import static com.tuya.smart.standin.TuyaCloud.LOCK;
import static com.tuya.smart.standin.TuyaCloud.post;

public class CloudUser {
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_LOGIN = 2;
    private static final int TYPE_RESET = 3;

    private static String key(String countryCode, String userName) {
        return userName.contains("@") ? "email:" + userName.toLowerCase() : "phone:" + countryCode + "-" + userName;
    }

    /** True when the code matches the last one sent for this purpose; the code is then used up. */
    private static boolean takeCode(int type, String key, String code) {
        String sent = TuyaCloud.codes.get(type + "|" + key);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        TuyaCloud.codes.remove(type + "|" + key);
        return true;
    }

    private static User user(TuyaCloud.Account a) {
        return new User(a.mobile, a.email, a.countryCode, a.timezoneId);
    }

    public boolean isLogin() {
        synchronized (LOCK) {
            return TuyaCloud.current != null;
        }
    }

    public User getUser() {
        synchronized (LOCK) {
            return TuyaCloud.current == null ? null : user(TuyaCloud.current);
        }
    }

    /**
     * This stub never reads the region argument, and the code is checked only against the local
     * account map; the Tuya SDK passes the region to the cloud with the request.
     */
    public void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type, final IResultCallback callback) {
        synchronized (LOCK) {
            String key = key(countryCode, userName);
            boolean exists = TuyaCloud.accounts.containsKey(key);
            if (type == TYPE_REGISTER && exists) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_EXISTS, "This account is already registered");
                return;
            }
            if (type != TYPE_REGISTER && !exists) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_NOT_EXIST, "This account does not exist");
                return;
            }
            String code = TuyaCloud.random("0123456789", 6);
            TuyaCloud.codes.put(type + "|" + key, code);
            TuyaCloud.lastCodes.put(userName, code);
            Log.i(TuyaCloud.TAG, "verification code for " + userName + " (type " + type + "): " + code);
            post(callback::onSuccess);
        }
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, String code, IRegisterCallback callback) {
        register(countryCode, email, email, "", password, code, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code, IRegisterCallback callback) {
        register(countryCode, phone, "", phone, password, code, callback);
    }

    /** A new account is signed in at once. */
    private void register(String countryCode, String userName, String email, String mobile, String password, String code, final IRegisterCallback callback) {
        synchronized (LOCK) {
            String key = key(countryCode, userName);
            if (TuyaCloud.accounts.containsKey(key)) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_EXISTS, "This account is already registered");
                return;
            }
            if (!takeCode(TYPE_REGISTER, key, code)) {
                TuyaCloud.fail(callback::onError, TuyaCloud.CODE_WRONG, "The verification code is wrong");
                return;
            }
            TuyaCloud.Account account = new TuyaCloud.Account(countryCode, email, mobile, password);
            TuyaCloud.accounts.put(key, account);
            TuyaCloud.current = account;
            final User user = user(account);
            post(() -> callback.onSuccess(user));
        }
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        loginWithPassword(countryCode, email, password, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        loginWithPassword(countryCode, phone, password, callback);
    }

    private void loginWithPassword(String countryCode, String userName, String password, final ILoginCallback callback) {
        synchronized (LOCK) {
            TuyaCloud.Account account = TuyaCloud.accounts.get(key(countryCode, userName));
            if (account == null) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_NOT_EXIST, "This account does not exist");
                return;
            }
            if (!account.password.equals(password)) {
                TuyaCloud.fail(callback::onError, TuyaCloud.PASSWORD_WRONG, "The password is wrong");
                return;
            }
            TuyaCloud.current = account;
            final User user = user(account);
            post(() -> callback.onSuccess(user));
        }
    }

    public void loginWithPhone(String countryCode, String phone, String code, final ILoginCallback callback) {
        synchronized (LOCK) {
            String key = key(countryCode, phone);
            TuyaCloud.Account account = TuyaCloud.accounts.get(key);
            if (account == null) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_NOT_EXIST, "This account does not exist");
                return;
            }
            if (!takeCode(TYPE_LOGIN, key, code)) {
                TuyaCloud.fail(callback::onError, TuyaCloud.CODE_WRONG, "The verification code is wrong");
                return;
            }
            TuyaCloud.current = account;
            final User user = user(account);
            post(() -> callback.onSuccess(user));
        }
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(countryCode, email, code, newPassword, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(countryCode, phone, code, newPassword, callback);
    }

    private void resetPassword(String countryCode, String userName, String code, String newPassword, final IResetPasswordCallback callback) {
        synchronized (LOCK) {
            String key = key(countryCode, userName);
            TuyaCloud.Account account = TuyaCloud.accounts.get(key);
            if (account == null) {
                TuyaCloud.fail(callback::onError, TuyaCloud.USER_NOT_EXIST, "This account does not exist");
                return;
            }
            if (!takeCode(TYPE_RESET, key, code)) {
                TuyaCloud.fail(callback::onError, TuyaCloud.CODE_WRONG, "The verification code is wrong");
                return;
            }
            account.password = newPassword;
            post(callback::onSuccess);
        }
    }

    public void logout(ILogoutCallback callback) {
        synchronized (LOCK) {
            TuyaCloud.current = null;
            post(callback::onSuccess);
        }
    }

    public void updateTimeZone(String timezoneId, final IResultCallback callback) {
        synchronized (LOCK) {
            if (!TuyaCloud.signedIn(callback::onError)) {
                return;
            }
            TuyaCloud.current.timezoneId = timezoneId;
            post(callback::onSuccess);
        }
    }
}
