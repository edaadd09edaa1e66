package com.valbenia.bbqlink.base.base.utils;

/**
 * Two-letter language codes that getLocaleByLanguage maps to a Locale.
 */
public enum LanguageType {
    ENGLISH("en"),//英文
    FRENCH("fr"),//法语
    ITALIAN("it"),//意大利语
    DANISH("da"),//丹麦语
    RUSSIAN("ru"),//俄罗斯语
    JAPANESE("ja"),//日本语
    SPANISH("es"),//西班牙语
    GERMAN("de"),//德语
    CHINESE("zh"), // 简体
    DUTCH("nl"); // 荷兰语
    LanguageType(String language) {
        this.language = language;
    }

    private String language;

    public String getLanguage() {
        return language == null ? "" : language;
    }
}
