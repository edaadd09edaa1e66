/*
 * Holds static lookup data: a JSON string of default food presets and five arrays of Android
 * resource ids for colours, food icons, food names, doneness labels and check drawables. Nothing
 * is computed, so any change is an edit to a literal, and it must keep the positional alignments
 * between the arrays and the JSON noted below.
 */
package com.valbenia.bbqlink.bbq4tbw.utils;

import com.valbenia.bbqlink.R;

public class BBQ4tBwDataUtils {
    /**
     * JSON array of eleven food presets, with iconId running 0 through 10 in array order. Beef,
     * Veal and Lamb carry five degreeBeans, Rare through Done; every other preset has a single
     * Done entry. Only Beef has foodCheck true, and within each preset only the first degree has
     * degreeCheck true. isCustom is false everywhere, and defaultL/defaultH always equal
     * tempL/tempH. Where isRange is false, tempL equals tempH; the three smoke presets set isRange
     * true with tempL below tempH, for example BBQ Smoke 216 to 230.
     */
    public static String defaultJson = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":230.0,\"defaultL\":216.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

    /**
     * Eight colour ids, bbqNumber1 through bbqNumber8 in order, so valid positions are 0 to 7 and
     * position i holds bbqNumber(i+1).
     */
    public static int[] colors = new int[]{
            R.color.bbqNumber1,
            R.color.bbqNumber2,
            R.color.bbqNumber3,
            R.color.bbqNumber4,
            R.color.bbqNumber5,
            R.color.bbqNumber6,
            R.color.bbqNumber7,
            R.color.bbqNumber8
    };

    /**
     * Twelve icon ids. The first eleven line up by position with iconId 0 to 10 in defaultJson and
     * with names, for example index 0 holds the bull icon for Beef. The twelfth, icon_bbq_custom
     * at index 11, has no preset or name entry.
     */
    public static int[] images = new int[]{
            R.mipmap.icon_bbq_bull,
            R.mipmap.icon_bbq_calf,
            R.mipmap.icon_bbq_mutton,
            R.mipmap.icon_bbq_pig,
            R.mipmap.icon_bbq_chicken,
            R.mipmap.icon_bbq_turkey,
            R.mipmap.icon_bbq_fish,
            R.mipmap.icon_bbq_hamburger,
            R.mipmap.icon_bbq_fume,
            R.mipmap.icon_bbq_fire,
            R.mipmap.icon_bbq_pot,
            R.mipmap.icon_bbq_custom
    };

    /**
     * Eleven food name ids in the same order as the presets in defaultJson, from beef at index 0
     * to cold smoke at index 10, so an iconId from 0 to 10 indexes both this array and images.
     */
    public static int[] names = new int[]{
            R.string.device_bbq_type_beef,
            R.string.device_bbq_type_veal,
            R.string.device_bbq_type_lamb,
            R.string.device_bbq_type_pork,
            R.string.device_bbq_type_chicken,
            R.string.device_bbq_type_turkey,
            R.string.device_bbq_type_fish,
            R.string.device_bbq_type_hamburger,
            R.string.device_bbq_type_bbq_smoke,
            R.string.device_bbq_type_hot_smoke,
            R.string.device_bbq_type_cold_smoke
    };

    /**
     * Five doneness label ids, in the same order as the degreeName values Rare, M.Rare, Medium,
     * M.Well and Done used in defaultJson and in BBQ4tBwHelper.getDefaultCustom.
     */
    public static int[] degrees = new int[]{
            R.string.device_bbq_taste_rare,
            R.string.device_bbq_taste_mrare,
            R.string.device_bbq_taste_medium,
            R.string.device_bbq_taste_mwell,
            R.string.device_bbq_taste_well_done,
    };
    /**
     * Six drawable ids, bg_bbq_graph_probe_check1 through check6 in order, so position i holds
     * check(i+1) and positions 0 to 5 are valid.
     */
    public static int[] checks = new int[]{
          R.drawable.bg_bbq_graph_probe_check1,
          R.drawable.bg_bbq_graph_probe_check2,
          R.drawable.bg_bbq_graph_probe_check3,
          R.drawable.bg_bbq_graph_probe_check4,
          R.drawable.bg_bbq_graph_probe_check5,
          R.drawable.bg_bbq_graph_probe_check6,
    };


}
