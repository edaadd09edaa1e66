/*
 * Holds the built-in food presets plus icon and text resource tables for the preset screen, along
 * with a builder for a custom preset entry. BBQ1wPresetPresenter parses defaultJson with Gson as a
 * List of PresetBean when an address has no saved list. getDefaultCustom builds one new PresetBean
 * in code, with the same five degree names the first three JSON foods use. foodImages and
 * degreeText are plain arrays of Android resource ids, in a fixed order.
 */
package com.valbenia.bbqlink.bgbt1w.utils;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;

import java.util.ArrayList;

public class BBQ1wPresetHelper {
    /**
     * Eleven foods, with iconId running from 0 to 10 and only the first (Beef) having foodCheck
     * true. In each food, only the first degree entry has degreeCheck true. Beef, Veal and Lamb
     * carry five non-range degrees, Rare to Done, at 120, 130, 140, 150 and 170, with tempH equal
     * to tempL. Pork, Chicken, Turkey, Fish and Hamberger each have a single Done entry. The last
     * three foods are ranges with isRange true: 194–212, 126–176 and 68–86. The keys must stay
     * parseable into PresetBean and its DegreeBean, because the presenter reads this string
     * straight through Gson.
     */
    public static String defaultJson = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":212.0,\"defaultL\":194.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":212.0,\"tempL\":194.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";
    /**
     * Twelve icons: the first eleven line up in order with the default foods' iconId values 0 to
     * 10, Beef to Cold Smoke, and the twelfth is the custom icon. Reordering them breaks that
     * alignment.
     */
    public static int[] foodImages = {R.mipmap.icon_bbq_bull,R.mipmap.icon_bbq_calf,R.mipmap.icon_bbq_mutton
            ,R.mipmap.icon_bbq_pig,R.mipmap.icon_bbq_chicken,R.mipmap.icon_bbq_turkey,R.mipmap.icon_bbq_fish
            ,R.mipmap.icon_bbq_hamburger,R.mipmap.icon_bbq_fume,R.mipmap.icon_bbq_fire,R.mipmap.icon_bbq_pot
            ,R.mipmap.icon_bbq_custom};
    /**
     * Five labels in the same order as the degree names Rare, M.Rare, Medium, M.Well and Done,
     * used in defaultJson and getDefaultCustom.
     */
    public static final int[] degreeText = {R.string.device_bbq_taste_rare,R.string.device_bbq_taste_mrare,R.string.device_bbq_taste_medium,R.string.device_bbq_taste_mwell
            ,R.string.device_bbq_taste_well_done};

    /**
     * Returns a new, already-selected preset with the given name and icon, and five degrees whose
     * current and default bounds are all 38.0 to 49.0. Only the first degree is checked. Each call
     * builds fresh objects, so callers can edit the result without affecting later calls.
     */
    public static PresetBean getDefaultCustom(String foodName,int iconId){
        ArrayList<PresetBean.DegreeBean> list = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = new PresetBean.DegreeBean();
        presetBean.setIconId(iconId);
        // The new preset starts selected (foodCheck true), unlike every default food except Beef.
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(foodName);
        degreeBean.setDegreeName("Rare");
        // Unlike the non-range default entries, the low and high bounds differ here: 38.0 versus
        // 49.0.
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(49.0);
        // Rare is the only degree marked checked, matching the first-entry selection used in
        // defaultJson.
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        // The defaults equal the starting temperatures, so these values are the bounds a degree
        // falls back to.
        degreeBean.setDefaultL(38.0);
        degreeBean.setDefaultH(49.0);
        list.add(degreeBean);
        PresetBean.DegreeBean degreeBean1 = new PresetBean.DegreeBean();
        degreeBean1.setDegreeName("M.Rare");
        degreeBean1.setTempL(38.0);
        degreeBean1.setTempH(49.0);
        degreeBean1.setDegreeCheck(false);
        degreeBean1.setCustom(false);
        degreeBean1.setDefaultL(38.0);
        degreeBean1.setDefaultH(49.0);
        list.add(degreeBean1);
        PresetBean.DegreeBean degreeBean2 = new PresetBean.DegreeBean();
        degreeBean2.setDegreeName("Medium");
        degreeBean2.setTempL(38.0);
        degreeBean2.setTempH(49.0);
        degreeBean2.setDegreeCheck(false);
        degreeBean2.setCustom(false);
        degreeBean2.setDefaultL(38.0);
        degreeBean2.setDefaultH(49.0);
        list.add(degreeBean2);
        PresetBean.DegreeBean degreeBean3 = new PresetBean.DegreeBean();
        degreeBean3.setDegreeName("M.Well");
        degreeBean3.setTempL(38.0);
        degreeBean3.setTempH(49.0);
        degreeBean3.setDegreeCheck(false);
        degreeBean3.setCustom(false);
        degreeBean3.setDefaultL(38.0);
        degreeBean3.setDefaultH(49.0);
        list.add(degreeBean3);
        PresetBean.DegreeBean degreeBean4 = new PresetBean.DegreeBean();
        degreeBean4.setDegreeName("Done");
        degreeBean4.setTempL(38.0);
        degreeBean4.setTempH(49.0);
        degreeBean4.setDegreeCheck(false);
        degreeBean4.setCustom(false);
        degreeBean4.setDefaultL(38.0);
        degreeBean4.setDefaultH(49.0);
        list.add(degreeBean4);
        // The list order here is the degree order Rare, M.Rare, Medium, M.Well, Done, which lines
        // up with degreeText.
        presetBean.setDegreeBeans(list);
        return presetBean;
    }
}
