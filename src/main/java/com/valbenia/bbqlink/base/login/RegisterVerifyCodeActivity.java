/*
 * Takes the country code, username and password from RegisterActivity's extras and requests a
 * verification code at once. It then lets the user enter that code in a pin field. A 60-second
 * CountDownTimer shows the remaining wait and then turns the word "resend" into a link that calls
 * sendVerifyCode again. Completing the pin field calls submitRegister. That method registers by
 * email or by phone, depending on the username. On success it posts an event and closes the
 * registration screens.
 */
package com.valbenia.bbqlink.base.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.greenrobot.eventbus.EventBus;

public class RegisterVerifyCodeActivity extends BaseActivity {

    private TextView phoneText;
    /**
     * Created in initViews, started by each sendVerifyCode call, cancelled in onDestroy.
     */
    private CountDownTimer resendCountDownTime;

    private String mCountryCode;
    private String mUsername;
    private String mPassword;
    /**
     * Set by the pin field's completion listener just before submitRegister reads it.
     */
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify_code);

        mCountryCode = getIntent().getStringExtra("register_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("register_verify_code_activity_username");
        mPassword = getIntent().getStringExtra("register_verify_code_activity_password");

        // initViews must run before sendVerifyCode, which writes to phoneText and starts the timer
        // that initViews creates.
        initViews();
        sendVerifyCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        if (resendCountDownTime != null) {
            resendCountDownTime.cancel();
        }
    }

    private void initViews() {
        phoneText = findViewById(R.id.register_verification_code_phone);

        LinePinField lineField = findViewById(R.id.lineField);

        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String s) {
                // Each time the pin field fills, the code is submitted, so a wrong code can be
                // retyped and sent again.
                mVerifyCode = s;
                submitRegister();
                return true;
            }
        });

        // Runs for 60000 ms with a tick every 1000 ms.
        resendCountDownTime = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // The cast applies to l before the division, so 42300 ms remaining shows as "42s".
                phoneText.setText(getString(R.string.personal_change_pwd_notice)
                        + "\n"
                        + mCountryCode
                        + "-"
                        + mUsername
                        + ", "
                        + getString(R.string.normal_resend)
                        + "("
                        + (int) l / 1000
                        + "s)");
            }

            @Override
            public void onFinish() {

                // After the countdown, the same text is rebuilt without the seconds, and only the
                // resend word becomes clickable.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                builder.append(getString(R.string.personal_change_pwd_notice)
                        + "\n"
                        + mCountryCode
                        + "-"
                        + mUsername
                        + ", "
                        + getString(R.string.normal_resend));

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull View widget) {
                        sendVerifyCode();
                    }

                    @Override
                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                        // Overriding updateDrawState without calling super sets only the colour,
                        // so the link is drawn without the usual underline.
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }
                };
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(Color.TRANSPARENT);

                // The span runs from the length of the text before the resend word to the length
                // of the whole text. For example, a 30-character prefix and a 6-character resend
                // string give the range 30 to 36.
                builder.setSpan(clickableSpan,
                        (getString(R.string.personal_change_pwd_notice)
                                + "\n"
                                + mCountryCode
                                + "-"
                                + mUsername
                                + ", ").length(),
                        (getString(R.string.personal_change_pwd_notice)
                                + "\n"
                                + mCountryCode
                                + "-"
                                + mUsername
                                + ", "
                                + getString(R.string.normal_resend)).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(builder);
            }
        };
    }

    public void goBack(View view) {
        finish();
    }

    private void sendVerifyCode() {

        // Shows "(60s)" straight away so the label is filled before the timer's first tick.
        phoneText.setText(getString(R.string.personal_change_pwd_notice)
                + "\n"
                + mCountryCode
                + "-"
                + mUsername
                + ", "
                + getString(R.string.normal_resend)
                + "(60s)");

        // Calling start again from the resend link restarts the countdown from 60 s.
        resendCountDownTime.start();

        // The countdown still runs when the username is empty; only the request is skipped.
        if (!TextUtils.isEmpty(mUsername)) {
            TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(mUsername, "", mCountryCode, 1, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // Only failures give feedback; success leaves the screen as it is.
                    Toast.makeText(RegisterVerifyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    private void submitRegister() {
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(mCountryCode, mUsername,
                    mPassword, mVerifyCode, new IRegisterCallback() {

                        @Override
                        public void onSuccess(User user) {
                            gotoMain();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(RegisterVerifyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(mCountryCode, mUsername,
                    mPassword, mVerifyCode, new IRegisterCallback() {

                        @Override
                        public void onSuccess(User user) {
                            gotoMain();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(RegisterVerifyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void gotoMain() {
        // Subscribers on the default EventBus receive this event with type 2 before the screens
        // close.
        MessageEvent event = new MessageEvent();
        event.setEventType(2);
        EventBus.getDefault().post(event);
        // 结束3个界面
        ActivityManager.getAppManager().finishActivityCount(3);
    }
}
