package cn.lorlemex.aquarium.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * "" when the MAC cannot be read. Since Android 6.0 every device answers 02:00:00:00:00:00,
     * which identifies nothing, so that counts as unreadable too.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            return "02:00:00:00:00:00".equals(mac) ? "" : StringUtil.makeSafe(mac);
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * "" when the IMEI cannot be read (no permission, or a system that no longer gives it out).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return StringUtil.makeSafe(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
