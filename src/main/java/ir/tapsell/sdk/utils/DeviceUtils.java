/*
 * Detects a change of the device's ANDROID_ID between calls by keeping the last value in a private
 * preferences file.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class DeviceUtils {

    private static final String PREFS = "tapsell_device";
    private static final String ANDROID_ID = "androidId";

    /**
     * True when the device's ANDROID_ID differs from the one saved last time. The new one is saved.
     */
    public static boolean shouldRefreshCache(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(ANDROID_ID, null);
        // The new id is saved before comparing, so a second call with the same id returns false;
        // apply writes asynchronously.
        prefs.edit().putString(ANDROID_ID, androidId).apply();
        // With no saved value the result is true only if the device has an id, so null and null
        // gives false, while saved "x" and current "y" gives true.
        return saved == null ? androidId != null : !saved.equals(androidId);
    }
}
