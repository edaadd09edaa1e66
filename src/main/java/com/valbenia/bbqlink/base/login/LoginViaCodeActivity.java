/*
 * Lets the user pick a region and enter an account name, then opens LoginViaCodeInputActivity with
 * both values. onCreate builds the views and preselects a region that matches the system locale.
 * Tapping the region row opens CountryListActivity for a result, and the position it returns
 * replaces that selection. mCountryArrayList and mPositionOfCountrySelected together define the
 * chosen region, and tuyaLogin reads the country code from that pair.
 */
package com.valbenia.bbqlink.base.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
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

public class LoginViaCodeActivity extends BaseActivity {
    private static final String TAG = LoginViaCodeActivity.class.getSimpleName();

    private RelativeLayout regionLayout;
    private EditText accountEdit;
    private TextView regionText;
    private TextView continueText;
    /**
     * Request code used to recognise the CountryListActivity result in onActivityResult.
     */
    private static final int INTENT_RESULT_COUNTRY = 6;
    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Index into mCountryArrayList. It stays at its default of 0 if neither a locale match nor a
     * list result sets it.
     */
    private int mPositionOfCountrySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_via_code);
        initViews();
        // setLocaleValue fills mCountryArrayList, so tuyaLogin and setSelectedRegion both depend
        // on it having run first.
        setLocaleValue();
    }

    private void initViews(){
        regionLayout = (RelativeLayout) findViewById(R.id.rl_via_region_selection);
        accountEdit = (EditText) findViewById(R.id.et_via_account);
        regionText = (TextView) findViewById(R.id.tv_via_locale);
        continueText = (TextView) findViewById(R.id.tv_via_continue);

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCountryListActivity();
            }
        });
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaLogin();
            }
        });
    }

    public void goBack(View view){
        finish();
    }

    private void tuyaLogin(){
        // Only an empty field is rejected; text made of whitespace, or any other text, is passed
        // on unchanged.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        String countryCode = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        String userName = accountEdit.getText().toString();

        Intent intent = new Intent(this,LoginViaCodeInputActivity.class);
        // These extra keys must match the ones LoginViaCodeInputActivity reads in its onCreate.
        intent.putExtra("login_via_code_activity_country_code",countryCode);
        intent.putExtra("login_via_code_activity_username",userName);
        startActivity(intent);
    }

    private void gotoCountryListActivity(){
        Intent intent = new Intent(getApplicationContext(), CountryListActivity.class);
        startActivityForResult(intent,INTENT_RESULT_COUNTRY);
    }

    // preselects the region matching the system locale's country
    private void setLocaleValue() {
        // Resources.getSystem() returns the device configuration, so the country of the first
        // device locale decides the preselection, not the app's own configuration.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String mCountry = locales.get(0).getCountry();
        mCountryArrayList = Utils.getDefaultCountryData();
        // The loop does not stop at the first match, so when two entries share an abbreviation,
        // the later one wins. When nothing matches, regionText keeps its layout text and index 0
        // stays selected.
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            BeanCountry mCountry2 = mCountryArrayList.get(i);
            if (mCountry2.getAbbr().equals(mCountry)) {
                regionText.setText(mCountry2.getEnglish() + " +" + mCountry2.getCode());
                mPositionOfCountrySelected = i;
            }
        }
    }

    private void setSelectedRegion(int position){
        mPositionOfCountrySelected = position;
        BeanCountry mCountry2 = mCountryArrayList.get(position);
        regionText.setText(mCountry2.getEnglish()+" +"+ mCountry2.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_RESULT_COUNTRY && resultCode == RESULT_OK) {
            // A result without a "position" extra falls back to 0, the first country in the list.
            int position = data.getIntExtra("position", 0);
            setSelectedRegion(position);
        }
    }
}
