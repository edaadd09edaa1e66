/*
 * Holds the values of one feedback request as nine strings set one by one. There are no getters,
 * so the values only leave the object by serialising it.
 */
package com.valbenia.bbqlink.iht2pb.bean;

/**
 * Body of the feedback request (PUT sendEmail). Gson writes the fields under their own names.
 */
public class FeedbackBean {

    /**
     * Each field starts null and stays null until its setter runs. The setters do no checks, so
     * empty or null values pass through as given.
     */
    private String productType;
    private String order;
    private String shopPing;
    private String problem;
    private String email;
    private String sendEmail;
    private String appName;
    private String appVersion;
    private String languages;

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setShopPing(String shopPing) {
        this.shopPing = shopPing;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }
}
