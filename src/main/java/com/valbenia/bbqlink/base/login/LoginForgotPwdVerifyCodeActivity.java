/*
 * Collects a verification code and uses it to reset an account's password through the Tuya user
 * SDK. onCreate reads the country code, username and new password from the launching intent,
 * builds the views, and then requests a code at once. That request also starts a 60-second
 * countdown shown in phoneText. When the countdown ends, the resend word becomes a link that calls
 * sendVerifyCode again. Filling every box of the pin field triggers submitAction, which chooses
 * the email or phone reset call and, on success, leaves the screen through ActivityManager.
 */
package com.valbenia.bbqlink.base.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.WifiSettingActivity;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

public class LoginForgotPwdVerifyCodeActivity extends BaseActivity {
    private String mCountryCode;
    private String mUsername;
    private String mPassword;
    private TextView phoneText;
    private String mVerifyCode;
    /**
     * Created once in initViews, started by every sendVerifyCode call and cancelled in onDestroy.
     */
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd_verify_code);
        mCountryCode = getIntent().getStringExtra("forgot_pwd_verify_code_activity_country_code");
        mUsername = getIntent().getStringExtra("forgot_pwd_verify_code_activity_username");
        // The password extra is passed unchanged as the new-password argument of whichever reset
        // call submitAction makes.
        mPassword = getIntent().getStringExtra("forgot_pwd_verify_code_activity_password");
        // initViews must run before sendVerifyCode, because that method writes to phoneText and
        // starts resendCountDownTime, and both stay null until initViews sets them.
        initViews();


        sendVerifyCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(resendCountDownTime!=null){
            // Stops further onTick and onFinish callbacks from writing into this activity's text
            // view after it has been destroyed.
            resendCountDownTime.cancel();
        }
    }

    private void initViews(){
        phoneText = (TextView) findViewById(R.id.forgot_verification_code_phone);

        LinePinField lineField = (LinePinField) findViewById(R.id.lineField);
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                // The completed pin is stored in a field because submitAction reads it from there
                // instead of taking it as an argument.
                mVerifyCode = enteredText;
                submitAction();
                return true;
            }
        });
        resendCountDownTime = new CountDownTimer(60000,1000) {
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so the remaining milliseconds become an
                // int and integer division drops the fraction: 42,800 ms left shows as "42s".
                phoneText.setText(getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", "+getString(R.string.normal_resend)+"("+(int)millisUntilFinished/1000+"s)");
            }
            public void onFinish() {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String normalText = getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", "+getString(R.string.normal_resend);

                ssb.append(normalText);

                // the "resend" part becomes a link that requests a new code
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        sendVerifyCode();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.personalBlueColor));
                    }

                };

                // LinkMovementMethod is what lets the ClickableSpan respond to taps, and the
                // transparent highlight stops a colored box from appearing on press.
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(Color.TRANSPARENT);
                // The span starts right after the ", " prefix and ends at the full text length, so
                // only the resend string is clickable: with a 10-character prefix and a
                // 6-character resend word, it covers offsets 10 to 16.
                ssb.setSpan(clickableSpan,(getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", ").length(), normalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                phoneText.setText(ssb);
            }
        };
    }

    public void goBack(View view){
        finish();
    }

    private void sendVerifyCode(){
        // The label first shows a fixed "(60s)" so the full count appears before the first tick
        // arrives.
        phoneText.setText(getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", "+getString(R.string.normal_resend)+"(60s)");
        resendCountDownTime.start();
        // The countdown has already been started at this point, so it runs even when no code is
        // requested because mUsername is null or empty.
        if(mUsername!=null&&!TextUtils.isEmpty(mUsername)) {
            TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(mUsername, "", mCountryCode, 3, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(LoginForgotPwdVerifyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    private void submitAction(){
        // Any username that contains an '@' is treated as an email address, and everything else
        // goes to the phone reset. mUsername must be non-null here, because matches is called on
        // it directly.
        if (mUsername.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().resetEmailPassword(mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(LoginForgotPwdVerifyCodeActivity.this, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String code, String message) {
                    Toast.makeText(LoginForgotPwdVerifyCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().resetPhonePassword( mCountryCode, mUsername, mVerifyCode, mPassword, new IResetPasswordCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(LoginForgotPwdVerifyCodeActivity.this, getString(R.string.personal_reset_pwd_success), Toast.LENGTH_SHORT).show();
                    gotoSplashActivity();
                }

                @Override
                public void onError(String code, String message) {
                    Toast.makeText(LoginForgotPwdVerifyCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void gotoSplashActivity(){
        // When BBQ4tBwActivity is not on the ActivityManager stack, two activities are closed and
        // the method returns. Otherwise the stack is unwound to BBQ4tBwActivity and
        // WifiSettingActivity is opened.
        if (!ActivityManager.getAppManager().hasActivity(BBQ4tBwActivity.class)) {
            ActivityManager.getAppManager().finishActivityCount(2); // back to the sign-in screen
            return;
        }
        Intent intent = new Intent(this, WifiSettingActivity.class);
        // finishUntilActivity runs before startActivity, so the new screen is launched only after
        // the stack has been unwound.
        ActivityManager.getAppManager().finishUntilActivity(BBQ4tBwActivity.class);
        startActivity(intent);
    }
}
