package com.valbenia.bbqlink.base.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valbenia.bbqlink.base.base.utils.ActivityManager;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;

/**
 * The base of every screen: keeps the activity stack in {@link ActivityManager} and shows the texts
 * in the language that the language pickers saved.
 */
public class BaseActivity extends FragmentActivity {

  @Override
  protected void attachBaseContext(Context base) {
    String language = base.getSharedPreferences(base.getPackageName(), MODE_PRIVATE)
        .getString("language", null);
    if (language != null) {
      Configuration configuration = new Configuration(base.getResources().getConfiguration());
      configuration.setLocale(LanguageUtil.getLocaleByLanguage(language));
      base = base.createConfigurationContext(configuration);
    }
    super.attachBaseContext(base);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityManager.getAppManager().addActivity(this);
  }

  @Override
  protected void onDestroy() {
    ActivityManager.getAppManager().removeActivity(this);
    super.onDestroy();
  }
}
