package com.valbenia.bbqlink.base.base.bean;

/**
 * One choice of a settings list (a time such as "5" with its unit, or a word such as "Never" with
 * no unit) and whether it is the ticked one.
 */
public class LockTimeBean {

    private String content;
    private String unit;
    private boolean check;

    public LockTimeBean(String content, String unit, boolean check) {
        this.content = content;
        this.unit = unit;
        this.check = check;
    }

    public String getContent() {
        return content;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
