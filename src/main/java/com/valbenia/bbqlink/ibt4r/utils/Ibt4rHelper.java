/*
 * Returns the device's probe bean whose probe number equals num. If none matches, it falls back to
 * the list entry at index num - 1, which throws when num is outside 1 to the list size.
 */
package com.valbenia.bbqlink.ibt4r.utils;

import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;

/**
 * 方法集合
 */
public class Ibt4rHelper {

    public static ProbeBean getNumProbeBean(int num) {
        for (int i = 0; i < Ibt4rBean.getDeviceBean().getProbeBeans().size(); i++) {
            if (Ibt4rBean.getDeviceBean().getProbeBeans().get(i).getProbeNum() == num) {
                return Ibt4rBean.getDeviceBean().getProbeBeans().get(i);
            }
        }
        return Ibt4rBean.getDeviceBean().getProbeBeans().get(num - 1);
    }
}
