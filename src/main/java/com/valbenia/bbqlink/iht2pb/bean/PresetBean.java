/*
 * Describes one food preset and the doneness choices that belong to it. Iht2pbFoodAdapter reads
 * iconId, foodName and foodCheck to draw each tile, while the nested DegreeBean holds one
 * temperature level or range. The class only stores values: nothing keeps foodCheck exclusive
 * across presets or checks the temperature fields against each other.
 */
package com.valbenia.bbqlink.iht2pb.bean;

import java.util.List;

public class PresetBean {
    /**
     * Values 0 to 10 select a built-in name and image in Iht2pbFoodAdapter. Larger values make it
     * show foodName with the shared custom image.
     */
    private int     iconId;
    private String  foodName;           /* 食物名称 */
    private boolean foodCheck;          /* 是否被选中 */
    private boolean foodCustom;         /* 是否是自定义 */
    private boolean alarmSwitch;        /* 报警开关 */
    /**
     * Null until setDegreeBeans is called; the getter returns the stored list itself.
     */
    private List<DegreeBean> degreeBeans;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public boolean isFoodCheck() {
        return foodCheck;
    }

    public void setFoodCheck(boolean foodCheck) {
        this.foodCheck = foodCheck;
    }

    public boolean isFoodCustom() {
        return foodCustom;
    }

    public void setFoodCustom(boolean foodCustom) {
        this.foodCustom = foodCustom;
    }

    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public List<DegreeBean> getDegreeBeans() {
        return degreeBeans;
    }

    public void setDegreeBeans(List<DegreeBean> degreeBeans) {
        this.degreeBeans = degreeBeans;
    }

    /**
     * Static nested, so instances exist without an outer PresetBean.
     */
    public static class DegreeBean {
        private String  degreeName;     /* 温度名称：三分熟、五分熟等 */
        /**
         * Stored as a double with no unit conversion and no ordering check against tempH.
         */
        private double  tempL;          /* 最低体温 */
        private double  tempH;          /* 最高体温 */
        /**
         * Kept apart from tempL and tempH, so edits to the current range leave these values
         * unchanged.
         */
        private double  defaultL;       /* 温度范围的默认最低体温 */
        private double  defaultH;       /* 温度范围的默认最高体温 */
        private boolean degreeCheck;    /* 根据"是否为温度范围"判断：单个温度是否被选中，温度范围是否显示 */
        private boolean isCustom;       /* is custom */
        private boolean isRange;        /* 是否是温度范围 */

        public String getDegreeName() {
            return degreeName;
        }

        public void setDegreeName(String degreeName) {
            this.degreeName = degreeName;
        }

        public double getTempL() {
            return tempL;
        }

        public void setTempL(double tempL) {
            this.tempL = tempL;
        }

        public double getTempH() {
            return tempH;
        }

        public void setTempH(double tempH) {
            this.tempH = tempH;
        }

        public double getDefaultL() {
            return defaultL;
        }

        public void setDefaultL(double defaultL) {
            this.defaultL = defaultL;
        }

        public double getDefaultH() {
            return defaultH;
        }

        public void setDefaultH(double defaultH) {
            this.defaultH = defaultH;
        }

        public boolean isDegreeCheck() {
            return degreeCheck;
        }

        public void setDegreeCheck(boolean degreeCheck) {
            this.degreeCheck = degreeCheck;
        }

        public boolean isCustom() {
            return isCustom;
        }

        /**
         * Setter names drop the "is" prefix: setCustom writes isCustom, and setRange writes
         * isRange.
         */
        public void setCustom(boolean custom) {
            isCustom = custom;
        }

        public boolean isRange() {
            return isRange;
        }

        public void setRange(boolean range) {
            isRange = range;
        }
    }
}
