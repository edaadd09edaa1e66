/*
 * Login screen. The user enters an account and password, picks a country from the country list
 * screen, and must tick the agreement box before signing in through the Tuya user SDK. The country
 * defaults to the one matching the system locale, and the chosen index into
 * Utils.getDefaultCountryData() supplies the country code for the login call. An account
 * containing '@' logs in by email; any other account logs in by phone and password. Success posts
 * a MessageEvent of type 2 on the default EventBus and closes the screen, while failure shows the
 * SDK's error text. Spans in the agreement line open the service agreement and privacy policy
 * screens.
 */
package com.valbenia.bbqlink.base.login;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.bean.BeanCountry;
import com.valbenia.bbqlink.base.base.eventbus.MessageEvent;
import com.valbenia.bbqlink.base.base.utils.RequestCode;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    private RelativeLayout regionLayout, checkLayout;
    private EditText accountEdit, pwdEdit;
    private TextView regionText, loginText, smsText, forgotText, registerText, agreementText;
    private ImageView checkImage;
    /**
     * Index into mCountryArrayList. It stays 0 until a locale match or a picked row sets it.
     */
    private int mPositionOfCountrySelected;
    /**
     * Loaded by setLocaleValue, which onCreate calls last; tuyaLogin and setSelectedRegion read
     * it.
     */
    private ArrayList<BeanCountry> mCountryArrayList;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loadingDialog = new LoadingDialog(this);

        regionLayout = (RelativeLayout) findViewById(R.id.rl_welcome_region_selection);
        checkLayout = (RelativeLayout) findViewById(R.id.rl_welcome_check);
        accountEdit = (EditText) findViewById(R.id.et_welcome_account);
        pwdEdit = (EditText) findViewById(R.id.et_welcome_pwd);
        regionText = (TextView) findViewById(R.id.tv_welcome_locale);
        loginText = (TextView) findViewById(R.id.tv_welcome_login);
        smsText = (TextView) findViewById(R.id.tv_welcome_sms);
        forgotText = (TextView) findViewById(R.id.tv_welcome_forgot);
        registerText = (TextView) findViewById(R.id.tv_welcome_register);
        agreementText = (TextView) findViewById(R.id.tv_welcome_agreement);
        checkImage = (ImageView) findViewById(R.id.iv_welcome_check_status);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCountryListActivity();
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuyaLogin();
            }
        });

        smsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, LoginViaCodeActivity.class));
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, LoginForgotPwdActivity.class));
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // Toggles the tick image. Its visibility is what tuyaLogin checks to decide whether the
        // agreement was accepted.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkImage.getVisibility() == View.GONE) {
                    checkImage.setVisibility(View.VISIBLE);
                } else if (checkImage.getVisibility() == View.VISIBLE) {
                    checkImage.setVisibility(View.GONE);
                }

            }
        });

        setAgreementText();

        setLocaleValue();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Builds the agreement line with two clickable, black-coloured ranges. Each range is located
     * with lastIndexOf of the sub-string within the full string, so both sub-strings must appear
     * in R.string.sign_agreement for their spans to land on the right text.
     */
    private void setAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        //单独设置字符串的点击事件，部分字符串的颜色
        String string = getResources().getString(R.string.sign_agreement);
        spannableStringBuilder.append(string);
        String sub_string1 = this.getResources().getString(R.string.sign_agreement_subtext_agreement);
        final int start1 = string.lastIndexOf(sub_string1);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, RegisterServiceAgreementActivity.class));
            }
        }, start1, start1 + sub_string1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start1, start1 + sub_string1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String sub_string2 = this.getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        final int start2 = string.lastIndexOf(sub_string2);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, RegisterPrivacyPolicyActivity.class));
            }
        }, start2, start2 + sub_string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start2, start2 + sub_string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the press colour on the linked text.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setText(spannableStringBuilder);
    }

    /**
     * Checks the account, then the password, then the agreement tick; the first check that fails
     * shows its toast and stops. After that the loading dialog is shown, and every callback
     * dismisses it.
     */
    private void tuyaLogin() {
        if (android.text.TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (android.text.TextUtils.isEmpty(pwdEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (checkImage.getVisibility() == View.GONE) {
            Toast.makeText(this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
            return;
        }
        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String username = accountEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        loadingDialog.show();
        // An '@' anywhere in the account selects email login: "a@b" goes to loginWithEmail and
        // "5551234" goes to loginWithPhonePassword. The same country code is passed in both cases.
        if (username.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, username, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    loadingDialog.dismiss();
                    gotoMainActivity();
                }

                @Override
                public void onError(String code, String error) {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, username, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    loadingDialog.dismiss();
                    gotoMainActivity();
                }

                @Override
                public void onError(String code, String error) {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void gotoCountryListActivity() {
        // INTENT_RESULT_COUNTRY must match the check in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), CountryListActivity.class), RequestCode.INTENT_RESULT_COUNTRY);
    }

    /**
     * Uses the first locale of the system configuration, not the app's. It selects the country
     * whose abbreviation equals the locale's country code; for example, a US locale picks the
     * entry with abbreviation "US". With no match, the label is left unchanged and the index stays
     * as it was. With several matches, the last one wins.
     */
    private void setLocaleValue() {
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Locale locale = localeList.get(0);
        String country = locale.getCountry();
        mCountryArrayList = Utils.getDefaultCountryData();
        for (int index = 0; index < mCountryArrayList.size(); index++) {
            BeanCountry beanCountry = mCountryArrayList.get(index);
            if (beanCountry.getAbbr().equals(country)) {
                regionText.setText(beanCountry.getEnglish() + " +" + beanCountry.getCode());
                mPositionOfCountrySelected = index;
            }
        }
    }

    /**
     * position must be a valid index into mCountryArrayList. It comes from CountryListActivity,
     * which indexes its own copy of the default country data, so both lists must be in the same
     * order.
     */
    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;
        BeanCountry country = mCountryArrayList.get(position);
        regionText.setText(country.getEnglish() + " +" + country.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the extra is missing, the default of 0 selects the first country.
        if (requestCode == RequestCode.INTENT_RESULT_COUNTRY && resultCode == RESULT_OK) {
            setSelectedRegion(data.getIntExtra("position", 0));
        }
    }

    /**
     * Type 2 is the value posted on a successful login. Subscribers on the default bus act on it,
     * and this screen only closes.
     */
    private void gotoMainActivity() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(2);
        EventBus.getDefault().post(messageEvent);
        finish();
    }
}
