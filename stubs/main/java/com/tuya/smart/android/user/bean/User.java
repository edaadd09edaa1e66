// Stand-in for the Tuya SDK's user bean: the signed-in account as the stand-in cloud knows it.
package com.tuya.smart.android.user.bean;

public class User {
    private final String mobile;
    private final String email;
    private final String phoneCode;
    private final String timezoneId;

    public User(String mobile, String email, String phoneCode, String timezoneId) {
        this.mobile = mobile;
        this.email = email;
        this.phoneCode = phoneCode;
        this.timezoneId = timezoneId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getTimezoneId() {
        return timezoneId;
    }
}
