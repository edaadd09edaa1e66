/*
 * First step of a password reset. The user enters an account and a new password twice, and picks a
 * country. The values are checked and passed as extras to LoginForgotPwdVerifyCodeActivity, which
 * is started on top; no SDK call is made here. The country list and the default selection follow
 * the system locale, and the country list screen returns a row index through onActivityResult.
 */
package com.valbenia.bbqlink.base.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import java.util.Locale;

public class LoginForgotPwdActivity extends BaseActivity {

    /**
     * Request code 6 is local to this screen, and onActivityResult accepts only results that carry
     * it.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;
    private ArrayList<BeanCountry> mCountryArrayList;
    private RelativeLayout regionLayout;
    private EditText accountEdit, pwdEdit, againEdit;
    private TextView regionText, continueText;
    private int mPositionOfCountrySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_pwd);

        // Must run before setLocaleValue, which writes to regionText.
        initViews();

        setLocaleValue();
    }

    private void initViews() {
        regionLayout = (RelativeLayout) findViewById(R.id.rl_forgot_region_selection);
        accountEdit = (EditText) findViewById(R.id.et_forgot_account);
        pwdEdit = (EditText) findViewById(R.id.et_forgot_pwd);
        againEdit = (EditText) findViewById(R.id.et_forgot_pwd_again);
        regionText = (TextView) findViewById(R.id.tv_forgot_locale);
        continueText = (TextView) findViewById(R.id.tv_forgot_continue);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCountryListActivity();
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuyaResetPwd();
            }
        });

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Checks run in order: account, password, repeated password, then equality. The first failing
     * check shows a toast and returns, and both empty-password checks share one message. For
     * example, "abc" and "abd" pass the emptiness checks and fail on equals.
     */
    private void tuyaResetPwd() {
        if (android.text.TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (android.text.TextUtils.isEmpty(pwdEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (android.text.TextUtils.isEmpty(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_empty), Toast.LENGTH_SHORT).show();
            return;
        } else if (!(pwdEdit.getText().toString()).equals(againEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_password_twice), Toast.LENGTH_SHORT).show();
            return;
        }

        // The three extras use fixed keys, and the verify-code screen must read them under the
        // same names. The country code comes from the selected index.
        String account_fp = accountEdit.getText().toString();
        String code_fp = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String password_fp = pwdEdit.getText().toString();
        Intent intent = new Intent(this, LoginForgotPwdVerifyCodeActivity.class);
        intent.putExtra("forgot_pwd_verify_code_activity_country_code", code_fp);
        intent.putExtra("forgot_pwd_verify_code_activity_username", account_fp);
        intent.putExtra("forgot_pwd_verify_code_activity_password", password_fp);
        startActivity(intent);
    }

    private void gotoCountryListActivity() {
        startActivityForResult(new Intent(this, CountryListActivity.class), INTENT_RESULT_COUNTRY);
    }

    /**
     * The selected index stays 0 when no country matches the system locale's country; if several
     * match, the last one wins.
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
     * Called with the row index returned by the country list screen. That index is applied to this
     * screen's own copy of the default country data.
     */
    private void setSelectedRegion(int position) {
        mPositionOfCountrySelected = position;
        BeanCountry country = mCountryArrayList.get(position);
        regionText.setText(country.getEnglish() + " +" + country.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier selection unchanged.
        if (requestCode == INTENT_RESULT_COUNTRY && resultCode == RESULT_OK) {
            setSelectedRegion(data.getIntExtra("position", 0));
        }
    }
}
