/*
 * Requests a verification code for a username and logs in with it through the Tuya user SDK.
 * onCreate takes the country code and username from the intent sent by LoginViaCodeActivity,
 * builds the views and requests a code at once. That request also starts a 60-second resend
 * countdown in phoneText, and when the countdown ends the resend word becomes a link back to
 * sendVerifyCode. Completing the pin field calls submitLogin. A successful login posts a
 * MessageEvent and closes activities through ActivityManager.
 */
package com.valbenia.bbqlink.base.login;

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
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.greenrobot.eventbus.EventBus;

public class LoginViaCodeInputActivity extends BaseActivity {
    private String mCountryCode;
    private String mUsername;
    private TextView phoneText;
    private String mVerifyCode;
    private CountDownTimer resendCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_via_code_input);
        mCountryCode = getIntent().getStringExtra("login_via_code_activity_country_code");
        mUsername = getIntent().getStringExtra("login_via_code_activity_username");
        // initViews has to come first, because sendVerifyCode writes to phoneText and starts
        // resendCountDownTime, and both are assigned there.
        initViews();


        sendVerifyCode();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(resendCountDownTime!=null){
            // Cancelling keeps the timer from updating this screen's views after the activity is
            // destroyed.
            resendCountDownTime.cancel();
        }
    }

    private void initViews(){
        phoneText = (TextView) findViewById(R.id.login_verification_code_phone);

        LinePinField lineField = (LinePinField) findViewById(R.id.lineField);
        lineField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String enteredText) {
                mVerifyCode = enteredText;
                // Each completed pin entry sends one login attempt. A wrong code only shows the
                // SDK's error toast, so the screen stays open for another try.
                submitLogin();
                return true;
            }
        });
        resendCountDownTime = new CountDownTimer(60000,1000) {
            public void onTick(long millisUntilFinished) {
                // The cast applies first and integer division follows, so 7,900 ms remaining is
                // displayed as "7s".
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
                phoneText.setMovementMethod(LinkMovementMethod.getInstance());
                phoneText.setHighlightColor(Color.TRANSPARENT);
                // The span offsets are the prefix length and the full text length, so only the
                // trailing resend string gets the link and the blue color.
                ssb.setSpan(clickableSpan,(getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", ").length(), normalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                phoneText.setText(ssb);
            }
        };
    }

    public void goBack(View view){
        finish();
    }

    private void sendVerifyCode(){
        phoneText.setText(getString(R.string.personal_change_pwd_notice)+"\n"+mCountryCode+"-"+mUsername+", "+getString(R.string.normal_resend)+"(60s)");
        // The timer starts whether or not a code is requested below; the request is skipped when
        // mUsername is null or empty.
        resendCountDownTime.start();
        if(mUsername!=null&&!TextUtils.isEmpty(mUsername)) {
            TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(mUsername, "", mCountryCode, 2, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(LoginViaCodeInputActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }


    private void submitLogin(){
        // The phone login call is used for every username, with the entered pin passed as the
        // code.
        TuyaHomeSdk.getUserInstance().loginWithPhone(mCountryCode, mUsername, mVerifyCode, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                gotoMain();
            }

            @Override
            public void onError(String code, String error) {
                Toast.makeText(LoginViaCodeInputActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void gotoMain(){
        MessageEvent messageEvent = new MessageEvent();
        // The event carries type 2 and is posted on the default EventBus. After posting,
        // ActivityManager is asked to finish three activities.
        messageEvent.setEventType(2);
        EventBus.getDefault().post(messageEvent); //发消息
        ActivityManager.getAppManager().finishActivityCount(3);
    }
}
