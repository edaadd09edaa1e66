/*
 * Reports whether this call came within 200 ms of the previous one; every call, fast or not,
 * resets the shared timestamp.
 */
package com.valbenia.bbqlink.iht2pb.utils;

public class FastClick {

    private static long lastClickTime;
    private static int spaceTime = 200;//毫秒

    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean booleanVar = (curClickTime - lastClickTime) <= spaceTime;
        lastClickTime = curClickTime;
        return booleanVar;
    }
    
}
