package com.valbenia.bbqlink.bbq4tbw.bean;

/**
 * One entry of a language picker: a two-letter language code and whether it is the chosen one.
 */
public class LanguageBean {
    private String language; //语言代码，如 "en"
    private boolean check; //是否选中

    public LanguageBean(String language, boolean check) {
        this.language = language;
        this.check = check;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
