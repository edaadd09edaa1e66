package com.valbenia.bbqlink.base.base.bean;

/**
 * One entry of the region list: the English name shown and sorted on, the telephone country code
 * passed to the account API (e.g. "1", "86") and the ISO 3166 alpha-2 code matched against the
 * system locale.
 */
public class BeanCountry {

    private String english;
    private String code;
    private String abbr;

    public BeanCountry(String english, String code, String abbr) {
        this.english = english;
        this.code = code;
        this.abbr = abbr;
    }

    public String getEnglish() {
        return english;
    }

    public String getCode() {
        return code;
    }

    public String getAbbr() {
        return abbr;
    }
}
