/*
 * Settings screen with two entries: one opens the about screen and the other a language picker
 * dialog. The dialog lists eight language codes and ticks the one stored under "language" in the
 * package-named preferences, or the system language if none is stored. Tapping an entry saves the
 * new code and restarts the app's task at EmptyDeviceActivity, so screens are rebuilt with it.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.LanguageUtil;
import com.valbenia.bbqlink.bbq4tbw.adapter.LanguageAdapter;
import com.valbenia.bbqlink.bbq4tbw.bean.LanguageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        findViewById(R.id.bbq_about_layout).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.bbq_language_layout).setOnClickListener(v -> showLanguageDialog());
    }

    public void goBack(View view) {
        finish();
    }

    private void showLanguageDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_setting, null);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        int height = d.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is sized from the screen at 80% wide and 60% tall, so a 1080×1920 screen
        // gives 864×1152 pixels.
        params.width = (int) (width * 0.8);
        params.height = (int) (height * 0.6);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // Each entry starts unchecked, and the loop below marks the current one.
        List<LanguageBean> list = new ArrayList<>();
        list.add(new LanguageBean("en", false));
        list.add(new LanguageBean("fr", false));
        list.add(new LanguageBean("it", false));
        list.add(new LanguageBean("ru", false));
        list.add(new LanguageBean("ja", false));
        list.add(new LanguageBean("es", false));
        list.add(new LanguageBean("de", false));
        list.add(new LanguageBean("zh", false));
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String language = pref.getString("language", null);
        if (language == null) {
            // fall back to the system language
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
            language = locale.getLanguage();
        }
        // Codes in the list are distinct, so at most one entry is checked. A system language not
        // in the list, say "pt", leaves none checked.
        for (int m = 0; m < list.size(); m++) {
            if (list.get(m).getLanguage().equals(language)) {
                list.get(m).setCheck(true);
            }
        }

        ListView listView = dialog.findViewById(R.id.lv_dialog_bbq_setting);
        LanguageAdapter adapter = new LanguageAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            dialog.dismiss();
            // This writes to the same file and key read above, so the choice shows as checked the
            // next time the dialog opens.
            SharedPreferences.Editor language1 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
            language1.putString("language", list.get(position).getLanguage());
            language1.apply();

            // Only on N and below is the locale pushed onto the application context here before
            // the restart.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                LanguageUtil.changeAppLanguage(getApplicationContext(), list.get(position).getLanguage());
            }

            Intent intent = new Intent(this, EmptyDeviceActivity.class);
            // Clearing the task drops every open activity, so none keeps strings from the old
            // language.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
