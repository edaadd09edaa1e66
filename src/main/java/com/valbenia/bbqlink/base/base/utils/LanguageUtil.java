/*
 * Maps the language codes held by LanguageType to Locale objects and applies the chosen locale to
 * a context's resources. getLocaleByLanguage does the mapping for both changeAppLanguage, which
 * only updates the resource configuration, and updateResources, which for an Application also
 * swaps in a context built from the new configuration. Codes it does not recognise fall back to
 * English.
 */
package com.valbenia.bbqlink.base.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.Locale;

public class LanguageUtil {

    /**
     * Null or empty input returns with no change; otherwise the current configuration of the
     * Resources is changed in place and pushed back through updateConfiguration.
     */
    public static void changeAppLanguage(Context context, String sta) {
        if (TextUtils.isEmpty(sta)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocaleByLanguage(sta));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }

    /**
     * language must not be null, because equals is called on it. Danish, Russian, Spanish, German
     * and Dutch have no Locale constant, so their locale is built from the code: forLanguageTag on
     * API 21 and later, the Locale constructor before that.
     */
    public static Locale getLocaleByLanguage(String language) {
        Locale locale = Locale.ENGLISH;//默认英语
        if (language.equals(LanguageType.CHINESE.getLanguage())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
            locale = Locale.ENGLISH;
        } else if (language.equals(LanguageType.FRENCH.getLanguage())) {
            locale = Locale.FRENCH;
        } else if (language.equals(LanguageType.ITALIAN.getLanguage())) {
            locale = Locale.ITALIAN;
        } else if (language.equals(LanguageType.DANISH.getLanguage())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        } else if (language.equals(LanguageType.RUSSIAN.getLanguage())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        } else if (language.equals(LanguageType.JAPANESE.getLanguage())) {
            locale = Locale.JAPANESE;
        } else if (language.equals(LanguageType.SPANISH.getLanguage())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        } else if (language.equals(LanguageType.GERMAN.getLanguage())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        }else if (language.equals(LanguageType.DUTCH.getLanguage())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(language);
            } else {
                locale = new Locale(language);
            }
        }
        return locale;
    }

    /**
     * Unlike changeAppLanguage there is no empty check here; an empty string matches no code and
     * falls through to English.
     */
    public static void updateResources(Context context, String language) {
        Locale locale = getLocaleByLanguage(language);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The locale is set before the configuration context is created so that new context picks
        // up the chosen language.
        config.setLocale(locale);


        if (context instanceof Application) {
            Context configurationContext = context.createConfigurationContext(config);
            try {
                // Replace the application's base context with the reconfigured one
                Field mBaseField = ContextWrapper.class.getDeclaredField("mBase");
                mBaseField.setAccessible(true);
                mBaseField.set(context, configurationContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        res.updateConfiguration(config, dm);
    }
}
