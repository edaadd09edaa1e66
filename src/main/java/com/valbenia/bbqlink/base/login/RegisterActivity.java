/*
 * Collects the sign-up details and hands them to the verification-code screen. onCreate builds the
 * views, turns two phrases of the agreement sentence into links, and preselects a region from the
 * device locale. Tapping the region row opens CountryListActivity for a result. onActivityResult
 * then stores the chosen index in mPositionOfCountrySelected and relabels the row. Tapping
 * register validates the fields and the agreement check mark. It then starts
 * RegisterVerifyCodeActivity with the country code, username and password as extras.
 */
package com.valbenia.bbqlink.base.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.valbenia.bbqlink.base.base.utils.Utils;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";

    /**
     * Request code for the country picker, so onActivityResult can tell its result apart from
     * others.
     */
    private final static int INTENT_RESULT_COUNTRY = 6;

    private RelativeLayout regionLayout;
    private RelativeLayout checkLayout;

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText againEdit;
    private TextView regionText;
    private TextView registerText;
    private TextView agreementText;

    private ImageView checkImage;
    /**
     * Filled by setLocaleValue from Utils.getDefaultCountryData; the picker result and
     * tuyaRegister both index into this same list.
     */
    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Stays 0 when no list entry matches the locale, so registration then uses the first entry's
     * dialling code.
     */
    private int mPositionOfCountrySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // initViews must run first, because setAgreementText and setLocaleValue write into views
        // it looks up.
        initViews();
        setAgreementText();
        setLocaleValue();
    }

    private void initViews(){
        regionLayout = findViewById(R.id.rl_register_region_selection);
        checkLayout = findViewById(R.id.rl_register_check);

        accountEdit = findViewById(R.id.et_register_account);
        pwdEdit = findViewById(R.id.et_register_pwd);
        againEdit = findViewById(R.id.et_register_pwd_again);

        regionText = findViewById(R.id.tv_register_locale);
        registerText = findViewById(R.id.tv_register);
        agreementText = findViewById(R.id.tv_register_agreement);

        checkImage = findViewById(R.id.iv_register_check_status);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaRegister();
            }
        });

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark's visibility is the only record of agreement; tuyaRegister
                // refuses to continue while it is GONE.
                if (checkImage.getVisibility() == View.GONE) {
                    checkImage.setVisibility(View.VISIBLE);
                } else if(checkImage.getVisibility() == View.VISIBLE) {
                    checkImage.setVisibility(View.GONE);
                }
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    private void setLocaleValue() {
        LocaleListCompat localeListCompat;
        // Reads the system configuration rather than the activity's resources, so the device's
        // first preferred locale picks the default region.
        localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String localeCountry = localeListCompat.get(0).getCountry();

        mCountryArrayList = Utils.getDefaultCountryData();
        // The loop has no break, so if several entries share the locale's country abbreviation,
        // the last one wins. With no match, the label keeps its layout text.
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry country = mCountryArrayList.get(i);
            if (country.getAbbr().equals(localeCountry)) {
                regionText.setText(country.getEnglish() + " +" + country.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setAgreementText() {

        // 点击文本事件
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String subText;

        String sign_agreement = getResources().getString(R.string.sign_agreement);
        spannableString.append(sign_agreement);

        subText = getResources().getString(R.string.sign_agreement_subtext_agreement);
        // Both link phrases must appear verbatim in the sign_agreement string for every
        // translation, because each span starts at the index lastIndexOf returns.
        int startService = sign_agreement.lastIndexOf(subText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                startActivity(new Intent(RegisterActivity.this, RegisterServiceAgreementActivity.class));
            }
        }, startService, startService + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A colour span over the same range as the link, so the linked phrase stands out from the
        // rest of the sentence.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), startService, startService + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        subText = getResources().getString(R.string.sign_agreement_subtext_privacy_policy);
        int startPp = sign_agreement.lastIndexOf(subText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                startActivity(new Intent(RegisterActivity.this, RegisterPrivacyPolicyActivity.class));
            }
        }, startPp, startPp + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), startPp, startPp + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans get no taps; the transparent highlight
        // hides the press background.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setText(spannableString);
    }

    private void gotoCountryListActivity() {
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        // The picker's answer comes back through onActivityResult with INTENT_RESULT_COUNTRY.
        startActivityForResult(intent, INTENT_RESULT_COUNTRY);
    }

    private void tuyaRegister() {
        // Checks run in order and the first failure shows one toast and returns, so later fields
        // are not examined.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            // 请输入用户名
            Toast.makeText(RegisterActivity.this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            // 请输入密码
            Toast.makeText(RegisterActivity.this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Reuses the empty-password message for the repeat field.
        if (TextUtils.isEmpty(againEdit.getText().toString())) {
            // 请重复输入密码
            Toast.makeText(RegisterActivity.this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Exact string comparison, so a trailing space in one field counts as a mismatch.
        if (!pwdEdit.getText().toString().equals(againEdit.getText().toString())) {
            // 两次输入的密码不一致
            Toast.makeText(RegisterActivity.this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkImage.getVisibility() == View.GONE) {
            // 没有同意协议
            Toast.makeText(RegisterActivity.this, getString(R.string.sign_register_error_agreement), Toast.LENGTH_SHORT).show();
            return;
        }

        String username = accountEdit.getText().toString();
        // Uses the region chosen by locale, by the picker, or index 0 if neither set it.
        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String password = pwdEdit.getText().toString();

        Intent intent = new Intent(RegisterActivity.this, RegisterVerifyCodeActivity.class);
        // These keys must match the ones RegisterVerifyCodeActivity reads in onCreate.
        intent.putExtra("register_verify_code_activity_country_code", countryCode);
        intent.putExtra("register_verify_code_activity_username", username);
        intent.putExtra("register_verify_code_activity_password", password);
        RegisterActivity.this.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_RESULT_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned "position" is applied to mCountryArrayList, so the picker must
                    // list countries in the same order. A missing extra falls back to 0.
                    setSelectedRegion(data.getIntExtra("position", 0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the stored index and the visible label in step.
     */
    private void setSelectedRegion(int i) {
        mPositionOfCountrySelected = i;
        BeanCountry country = mCountryArrayList.get(i);
        regionText.setText(country.getEnglish() + " +" + country.getCode());
    }
}
