/*
 * Static helpers that do not depend on each other. One finds a probe in the shared model returned
 * by Bbq4tBwBean.getDeviceBean(), and it is the only one that reads shared state. One derives a
 * six-field verification string from a 12-character MAC. Two build fixed option lists of
 * LockTimeBean, and the last builds a default custom PresetBean.
 */
package com.valbenia.bbqlink.bbq4tbw.utils;

import android.content.Context;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.bean.LockTimeBean;
import com.valbenia.bbqlink.iht2pb.bean.PresetBean;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class BBQ4tBwHelper {

    /**
     * Returns the first probe whose getProbeNum equals probeNum; if none matches, it falls back to
     * list position probeNum - 1, treating probeNum as one-based. For probes numbered 3, 1, 2 and
     * probeNum 2, the loop returns the third element, not the second.
     */
    public static ProbeBean getNumProbeBean(int probeNum) {
        for (int i = 0; i < Bbq4tBwBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == probeNum) {
                return Bbq4tBwBean.getDeviceBean().getProbeBeans().get(i);
            }
        }
        return Bbq4tBwBean.getDeviceBean().getProbeBeans().get(probeNum - 1);
    }

    /**
     * 获取蓝牙验证码
     * @return 校验码
     */
    public static String getBleGetVerifycode(String mac) {

        // Only a 12-character MAC without separators is processed; any other length is returned
        // unchanged. Each 16-bit value takes its second hex pair as the high byte, so "1122" at
        // the start gives 0x2211.
        if (mac.length() == 12) {
            int a = Integer.valueOf(mac.substring(2, 4) + mac.substring(0, 2), 16);
            int n;
            // Odd a subtracts 1 from its square root and even a subtracts 3, and the cast
            // truncates. For MAC 112233445566, a = 0x2211 = 8721, which is odd with a square root
            // of about 93.39, so n = 92.
            if (a % 2 == 1) {
                n = (int) (Math.sqrt(a) - 1);
            } else {
                n = (int) (Math.sqrt(a) - 3);
            }

            // In the example, h0n7_int = 0x4433 = 17459, so h0n7_result = 17459 % 92 = 71, h8 = 92
            // + 71 % 16 = 99, h9 = 132, and h10 = (8721 % 15)^2 = 36.
            int h0n7_int = Integer.valueOf(mac.substring(6, 8) + mac.substring(4, 6), 16);
            int h0n7_result = h0n7_int % n;
            int h8 = n % 238 + h0n7_result % 16;
            int h9 = (int) Math.sqrt(h0n7_int);
            int h10 = (int) Math.pow(a % 15, 2);
            // h11_int swaps the last two pairs, while h11_end takes only the last pair. In the
            // example these are 0x6655 = 26197 and 0x66 = 102, so h11 = (187 + 71 + 132 + 102) / 4
            // = 123.
            int h11_int = Integer.valueOf(mac.substring(10, 12) + mac.substring(8, 10), 16);
            int h11_end = Integer.valueOf(mac.substring(10, 12), 16);
            int h11 = (h11_int % 255 + h0n7_result + h9 + h11_end) / 4;

            // The six values, 92, 71, 99, 132, 36 and 123 in the example, are each passed to
            // intToHex2 with width 2 and joined in this order.
            return StringUtils.intToHex2(n, 2) + StringUtils.intToHex2(h0n7_result, 2)
                    + StringUtils.intToHex2(h8, 2) + StringUtils.intToHex2(h9, 2)
                    + StringUtils.intToHex2(h10, 2) + StringUtils.intToHex2(h11, 2);
        } else {
            return mac;
        }
    }

    /**
     * 警报间隔
     */
    public static List<LockTimeBean> getAlarmIntervalList(Context context) {
        // Eighteen entries, built anew on each call: "Single" with a null unit first, then minute
        // values from 1 to 180, with the unit text read from the context's resources.
        List<LockTimeBean> beans = new ArrayList<>();
        beans.add(new LockTimeBean("Single", null, false));
        beans.add(new LockTimeBean("1", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("5", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("10", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("15", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("20", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("25", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("30", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("35", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("40", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("45", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("50", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("55", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("60", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("90", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("120", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("150", context.getString(R.string.device_time_min), false));
        beans.add(new LockTimeBean("180", context.getString(R.string.device_time_min), false));
        return beans;
    }

    /**
     * 锁屏时间
     */
    public static List<LockTimeBean> getLockTimeList() {
        // Ten entries from 5 seconds to 60 minutes, with English unit text written in and singular
        // "Minute" used for the value 1.
        List<LockTimeBean> beans = new ArrayList<>();
        beans.add(new LockTimeBean("5", "Seconds", false));
        beans.add(new LockTimeBean("15", "Seconds", false));
        beans.add(new LockTimeBean("30", "Seconds", false));
        beans.add(new LockTimeBean("1", "Minute", false));
        beans.add(new LockTimeBean("2", "Minutes", false));
        beans.add(new LockTimeBean("5", "Minutes", false));
        beans.add(new LockTimeBean("10", "Minutes", false));
        beans.add(new LockTimeBean("15", "Minutes", false));
        beans.add(new LockTimeBean("30", "Minutes", false));
        beans.add(new LockTimeBean("60", "Minutes", false));
        return beans;
    }

    /**
     * 获取自定义数据的默认值
     */
    public static PresetBean getDefaultCustom(String nameStr, int iconId) {
        // Builds a selected preset with the same five degree names as the meat presets in
        // defaultJson. Every degree gets a temperature and default range of 38 to 258, and only
        // Rare is checked. isRange is never set, so it keeps DegreeBean's default.
        ArrayList<PresetBean.DegreeBean> degreeBeanList = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = null;
        presetBean.setIconId(iconId);
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(nameStr);

        // The single variable gets a fresh DegreeBean before each block, so the five list entries
        // are separate objects.
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeanList.add(degreeBean);

        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeanList.add(degreeBean);

        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeanList.add(degreeBean);

        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeanList.add(degreeBean);

        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Done");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeanList.add(degreeBean);

        presetBean.setDegreeBeans(degreeBeanList);
        return presetBean;
    }
}
