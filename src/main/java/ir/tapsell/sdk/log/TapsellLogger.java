/*
 * Writes debug messages only when logging is enabled, and routes them by platform. Android gets
 * Logcat entries in pieces, Unity gets a message sent to a game object, and any other platform
 * gets a single Logcat entry.
 */
package ir.tapsell.sdk.log;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.event.LogConfig;

public class TapsellLogger {
    /**
     * Null until first checked, then filled from the config's debug mode unless setEnabled has
     * already set it.
     */
    private static Boolean enabled = null;

    public static void log(String message) {
        if (isEnabled()) {
            logMessage("Tapsell", message);
        }
    }

    public static void logMessage(String tag, String message) {
        if (!isEnabled()) {
            return;
        }
        if (LogConfig.isAndroid()) {
            // Logcat truncates long entries, so the message is written in chunks of 1000 characters
            for (int i = 0; i <= message.length() / 1000; i++) {
                // Example: a 2500-character message gives i from 0 to 2 and the pieces 0-1000,
                // 1000-2000 and 2000-2500.
                int start = i * 1000;
                int end = (i + 1) * 1000;
                end = end > message.length() ? message.length() : end;
                Log.e(tag, message.substring(start, end));
            }
        }else if (LogConfig.isUnity()){
            // Calls the debugLog method on the Unity game object named TapsellManager.
            UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", message);
        }else if (LogConfig.isOtherPlatform()) {
            Log.e(tag, message);
        }
    }

    public final static void setEnabled(boolean flag){
        enabled = flag;
    }

    private static boolean isEnabled(){
        if(enabled == null){
            enabled = TapsellConfig.getInstance().isDebugMode(null);
        }
        return enabled;
    }
}
