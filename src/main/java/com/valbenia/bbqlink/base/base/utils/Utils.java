package com.valbenia.bbqlink.base.base.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valbenia.bbqlink.base.base.bean.BeanCountry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared helpers: the discovered GATT services of the connected thermometer, the region list of
 * the sign-in screens, phone state checks and calendar/bitmap helpers.
 */
public class Utils {

    /**
     * Services of the connected device, filled by displayGattServices after discovery. Never null:
     * an empty list until a device has been discovered.
     */
    public static List<BluetoothGattService> gattlist = new ArrayList<>();

    /**
     * Telephone country codes by ISO 3166 alpha-2 code. Countries of the North American plan other
     * than the US and Canada carry their area code as well (Jamaica is "1876"), so that each of
     * them is told apart. Written as "XX:code" pairs.
     */
    private static final String CALLING_CODES =
            "AD:376 AE:971 AF:93 AG:1268 AI:1264 AL:355 AM:374 AO:244 AQ:672 AR:54 AS:1684 AT:43 "
            + "AU:61 AW:297 AX:358 AZ:994 BA:387 BB:1246 BD:880 BE:32 BF:226 BG:359 BH:973 BI:257 "
            + "BJ:229 BL:590 BM:1441 BN:673 BO:591 BQ:599 BR:55 BS:1242 BT:975 BV:47 BW:267 BY:375 "
            + "BZ:501 CA:1 CC:61 CD:243 CF:236 CG:242 CH:41 CI:225 CK:682 CL:56 CM:237 CN:86 CO:57 "
            + "CR:506 CU:53 CV:238 CW:599 CX:61 CY:357 CZ:420 DE:49 DJ:253 DK:45 DM:1767 DO:1809 "
            + "DZ:213 EC:593 EE:372 EG:20 EH:212 ER:291 ES:34 ET:251 FI:358 FJ:679 FK:500 FM:691 "
            + "FO:298 FR:33 GA:241 GB:44 GD:1473 GE:995 GF:594 GG:44 GH:233 GI:350 GL:299 GM:220 "
            + "GN:224 GP:590 GQ:240 GR:30 GS:500 GT:502 GU:1671 GW:245 GY:592 HK:852 HM:672 HN:504 "
            + "HR:385 HT:509 HU:36 ID:62 IE:353 IL:972 IM:44 IN:91 IO:246 IQ:964 IR:98 IS:354 IT:39 "
            + "JE:44 JM:1876 JO:962 JP:81 KE:254 KG:996 KH:855 KI:686 KM:269 KN:1869 KP:850 KR:82 "
            + "KW:965 KY:1345 KZ:7 LA:856 LB:961 LC:1758 LI:423 LK:94 LR:231 LS:266 LT:370 LU:352 "
            + "LV:371 LY:218 MA:212 MC:377 MD:373 ME:382 MF:590 MG:261 MH:692 MK:389 ML:223 MM:95 "
            + "MN:976 MO:853 MP:1670 MQ:596 MR:222 MS:1664 MT:356 MU:230 MV:960 MW:265 MX:52 MY:60 "
            + "MZ:258 NA:264 NC:687 NE:227 NF:672 NG:234 NI:505 NL:31 NO:47 NP:977 NR:674 NU:683 "
            + "NZ:64 OM:968 PA:507 PE:51 PF:689 PG:675 PH:63 PK:92 PL:48 PM:508 PN:64 PR:1787 "
            + "PS:970 PT:351 PW:680 PY:595 QA:974 RE:262 RO:40 RS:381 RU:7 RW:250 SA:966 SB:677 "
            + "SC:248 SD:249 SE:46 SG:65 SH:290 SI:386 SJ:47 SK:421 SL:232 SM:378 SN:221 SO:252 "
            + "SR:597 SS:211 ST:239 SV:503 SX:1721 SY:963 SZ:268 TC:1649 TD:235 TF:262 TG:228 TH:66 "
            + "TJ:992 TK:690 TL:670 TM:993 TN:216 TO:676 TR:90 TT:1868 TV:688 TW:886 TZ:255 UA:380 "
            + "UG:256 UM:1 US:1 UY:598 UZ:998 VA:39 VC:1784 VE:58 VG:1284 VI:1340 VN:84 VU:678 "
            + "WF:681 WS:685 XK:383 YE:967 YT:262 ZA:27 ZM:260 ZW:263";

    /**
     * Keeps the services that discovery found; a null list (no connection) leaves it empty.
     */
    public static void displayGattServices(List<BluetoothGattService> services) {
        List<BluetoothGattService> list = new ArrayList<>();
        if (services != null) {
            list.addAll(services);
        }
        gattlist = list;
    }

    /**
     * A new list of every ISO country that has a calling code, sorted by English name. The names
     * are written without accents (Åland Islands is "Aland Islands"), so each starts with one of
     * the letters A-Z of the side index. The order is the same on every call, and callers index
     * their own copy with the position that the country picker returns.
     */
    public static ArrayList<BeanCountry> getDefaultCountryData() {
        Map<String, String> codes = new HashMap<>();
        for (String pair : CALLING_CODES.split(" ")) {
            codes.put(pair.substring(0, 2), pair.substring(3));
        }
        ArrayList<BeanCountry> list = new ArrayList<>();
        for (String abbr : Locale.getISOCountries()) {
            String code = codes.get(abbr);
            if (code == null) {
                continue;
            }
            String english = new Locale("", abbr).getDisplayCountry(Locale.ENGLISH);
            english = Normalizer.normalize(english, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            list.add(new BeanCountry(english, code, abbr));
        }
        Collections.sort(list, new Comparator<BeanCountry>() {
            @Override
            public int compare(BeanCountry o1, BeanCountry o2) {
                int result = o1.getEnglish().compareToIgnoreCase(o2.getEnglish());
                return result != 0 ? result : o1.getAbbr().compareTo(o2.getAbbr());
            }
        });
        return list;
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when this app's process is the one in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when the phone's active network is a connected Wi-Fi network.
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the Wi-Fi network the phone is on uses the 2.4 GHz band (2400-2500 MHz).
     */
    public static boolean isWifi24G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int frequency = wifiInfo.getFrequency();
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * The region/city time zone ids ("Europe/Berlin", "America/New_York", ...), sorted, as the
     * account's time zone takes them.
     */
    public static ArrayList<String> getTimeZoneData(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.matches("(Africa|America|Antarctica|Arctic|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.+")) {
                list.add(id);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The number of Sunday-first week rows that the month of {@code millis} spans: the blank days
     * before the 1st plus the days of the month, in rows of seven. A 31-day month that starts on a
     * Saturday needs 6 rows; a 28-day February that starts on a Sunday needs 4.
     */
    public static int getMonthLastWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (leading + days + 6) / 7;
    }

    public static Bitmap decodeBitmapResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
