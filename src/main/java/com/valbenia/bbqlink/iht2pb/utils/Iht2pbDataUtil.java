/*
 * Shared constants and state for the Iht2pb screens: warning codes, parallel arrays of colour,
 * image and text resource IDs, calibration flags, a splitter for incoming hex frames, and the
 * built-in preset list. The food arrays are indexed by the iconId stored in each preset, so
 * defaultJson and getDefaultCustom must keep iconId within their twelve entries. The static fields
 * are global and are written from the Bluetooth path, as IhtDeviceSetPresenter does for the
 * calibration flags.
 */
package com.valbenia.bbqlink.iht2pb.utils;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;

import java.util.ArrayList;

public class Iht2pbDataUtil {

    public static final int IHT_2PB_REQUEST = 0X01;

    /**
     * The warning codes run consecutively from 2 to 12; hex and decimal forms are mixed, but the
     * values have no gaps.
     */
    public static final int WARING_PROBE_HIGH_TEMP_ALARM = 0X02; //探针高温警报
    public static final int WARING_PROBE_LOW_TEMP_ALARM = 0X03; //探针低温警报
    public static final int WARING_EXP1_HIGH_TEMP_ALARM = 0X04;//环境1高温警报
    public static final int WARING_EXP1_LOW_TEMP_ALARM = 0X05;//环境1低温警报
    public static final int WARING_EXP2_HIGH_TEMP_ALARM = 0X06;//环境2高温警报
    public static final int WARING_EXP2_LOW_TEMP_ALARM = 0X07;//环境2低温警报
    public static final int WARING_PROBE_FAULT = 0X08; //探针故障
    public static final int WARING_EXP1_FAULT = 0X09;//环境1故障
    public static final int WARING_EXP2_FAULT = 10;//环境2故障
    public static final int WARING_LOW_POWER = 11; //电量过低
    public static final int WARING_BLE_DISCONNECT = 12; //蓝牙断开连接

    public static int[] color = new int[]{R.color.normalWhite, R.color.bbqNumber1, R.color.bbqNumber2};

    /**
     * Twelve food images. foodName below has the same order and length, and a preset's iconId
     * indexes both, with index 11 being the custom entry.
     */
    public static int[] foodImages = new int[]{
            R.mipmap.bull_2pb, R.mipmap.calf_2pb, R.mipmap.mutton_2pb, R.mipmap.pig_2pb, R.mipmap.chicken_2pb, R.mipmap.turkey_2pb, R.mipmap.fish_2pb,
            R.mipmap.burger_2pb, R.mipmap.fume_2pb, R.mipmap.fire_2pb, R.mipmap.pot_2pb, R.mipmap.custom_2pb
    };

    public static int[] foodName = new int[]{
            R.string.iht2pb_beef, R.string.iht2pb_veal, R.string.iht2pb_lamb, R.string.iht2pb_pork,
            R.string.iht2pb_chichen, R.string.iht2pb_turkey, R.string.iht2pb_fish,
            R.string.iht2pb_hamburger, R.string.iht2pb_BBQ_smoke, R.string.iht2pb_Hot_smoke, R.string.iht2pb_Cold_smoke, R.string.iht2pb_custom
    };

    /**
     * Five doneness levels, in the same order as degreeText and as the five degree beans of the
     * first three presets in defaultJson.
     */
    public static int[] degreeImgs = new int[]{R.mipmap.cook_rare_2pb, R.mipmap.cook_m_rare_2pb, R.mipmap.cook_medium_2pb, R.mipmap.cook_m_well_2pb, R.mipmap.cook_done_2pb};

    public static int[] degreeText = new int[]{
            R.string.iht2pb_Rare, R.string.iht2pb_M_Rare, R.string.iht2pb_medium, R.string.iht2pb_M_Well, R.string.iht2pb_Done
    };

    public static String last01;
    /**
     * These flags start true; IhtDeviceSetPresenter sets the matching one to true again whenever a
     * correction frame of type 12, 13 or 14 arrives.
     */
    public static boolean p_isCali = true;
    public static boolean exp1_isCali = true;
    public static boolean exp2_isCali = true;

    public static boolean batteryAlarm = false;

    /**
     * Splits a notification's hex text at each "55aa" frame header, as split("55aa") does, but
     * only where the header starts on a byte boundary. A leading header leaves an empty first
     * piece.
     */
    public static String[] splitFrames(String hex) {
        // Example: for two frames run together, 55aa0102 followed by 55aa1203, the header at
        // offset 0 adds an empty piece and moves start to 4. The header at offset 8 adds 0102, and
        // the tail adds 1203, giving the pieces "", "0102" and "1203".
        ArrayList<String> frames = new ArrayList<String>();
        int start = 0;
        // Stepping by two checks only even offsets. In a55aa0, the 55aa at offset 1 is therefore
        // not a header, and the whole string stays one piece. With odd-length input, the last
        // character stays in the final piece.
        for (int i = 0; i + 4 <= hex.length(); i += 2) {
            if (hex.startsWith("55aa", i)) {
                frames.add(hex.substring(start, i));
                start = i + 4;
            }
        }
        // The tail is always added. An empty input therefore gives one empty piece, and a trailing
        // header gives an empty last piece, which String.split would drop.
        frames.add(hex.substring(start));
        return frames.toArray(new String[0]);
    }

    /**
     * Builds a user-made food preset that is checked, marked custom and has its alarm off. It
     * holds one checked Done degree whose bounds are -58 and 572, with its defaults set to the
     * same values.
     */
    public static PresetBean getDefaultCustom(String name, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<PresetBean.DegreeBean>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean defaultCustom = new PresetBean.DegreeBean();
        presetBean.setIconId(iconId);
        presetBean.setFoodCheck(true);
        presetBean.setFoodCustom(true);
        presetBean.setFoodName(name);
        presetBean.setAlarmSwitch(false);
        defaultCustom.setDegreeName("Done");
        defaultCustom.setTempL(-58);
        defaultCustom.setTempH(572);
        defaultCustom.setDegreeCheck(true);
        // Only the food carries the custom flag; the single degree is marked as not custom.
        defaultCustom.setCustom(false);
        defaultCustom.setDefaultL(-58);
        defaultCustom.setDefaultH(572);
        // Range is on, as in the smoke presets of defaultJson. Those are the only presets there
        // with isRange true and tempL below tempH; all the others keep the two values equal.
        defaultCustom.setRange(true);
        degreeBeans.add(defaultCustom);
        presetBean.setDegreeBeans(degreeBeans);
        return presetBean;
    }

    /**
     * Eleven built-in presets with iconId 0 to 10, matching foodImages and foodName; slot 11 is
     * left to getDefaultCustom. The keys mirror the PresetBean fields set in getDefaultCustom.
     * Only Beef has foodCheck true, and in each preset only the first degree is checked. The first
     * three presets list Rare through Done at 120, 130, 140, 150 and 170; the rest have a single
     * Done degree.
     */
    public static String defaultJson = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":230.0,\"defaultL\":216.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"alarmSwitch\":false,\"foodCustom\":false,\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

}
