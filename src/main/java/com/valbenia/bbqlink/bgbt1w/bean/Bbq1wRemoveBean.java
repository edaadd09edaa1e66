package com.valbenia.bbqlink.bgbt1w.bean;

/**
 * One row of the removal list: a probe's MAC and name, and whether the user ticked it.
 */
public class Bbq1wRemoveBean {

    private String address;
    private String name;
    private boolean checked;

    public Bbq1wRemoveBean(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
