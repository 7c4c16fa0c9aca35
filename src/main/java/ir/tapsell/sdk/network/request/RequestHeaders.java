/*
 * Builds the header map sent with API calls: SDK version, developer key, device model, OS and its
 * API level, package name, client time, a token string, and, when they are stored, bearer
 * authorization and the app's user id. The header names are public static fields. getDeviceName
 * and computeSeed each derive one of the values.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.TapsellExtraPlatforms;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestHeaders {
    public static String sdkVersionHeader = "sdk-version";
    public static String sdkTypeHeader = "sdk-type";
    public static String developerKeyHeader = "developer-key";
    public static String deviceModelHeader = "device-model";
    public static String deviceImeiHeader = "device-imei";
    public static String deviceOsHeader = "device-os";
    public static String deviceOsVersionHeader = "device-os-version";
    public static String appPackageNameHeader = "app-package-name";
    public static String deviceClientDateHeader = "device-client-date";
    public static String authorizationHeader = "authorization";
    public static String secretTokenHeader = "secret-token";
    public static String customerUserIdHeader = "customer-user-id";

    public static String androidOs = "android";

    /**
     * Leaves out the maker when the model already starts with it, and the check is case-sensitive.
     * Maker samsung with model SM-G960F gives "Samsung SM-G960F", while maker Google with model
     * "Google Pixel" gives "Google Pixel".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest; null or empty input gives an empty
     * string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static Map<String, String> getHeaders(Context context) {
        // getDeviceId needs the READ_PHONE_STATE permission and can return null, which the string
        // concatenation below writes as "null".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyImei = telephonyManager.getDeviceId();
        String developerKey = TapsellConfig.getInstance().getTapsellKey(context);
        String packageName = context.getPackageName();
        Map<String, String> headers = new HashMap<>();
        headers.put(sdkVersionHeader, TapsellExtraPlatforms.getVersion());
        headers.put(developerKeyHeader, developerKey);
        headers.put(deviceModelHeader, getDeviceName());
        // Device id, package name and a value seeded from the developer key
        headers.put(deviceImeiHeader, telephonyImei + packageName + computeSeed(developerKey) + "direct");
        headers.put(deviceOsHeader, androidOs);
        headers.put(deviceOsVersionHeader, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(appPackageNameHeader, packageName);
        // Epoch milliseconds written as a decimal string.
        headers.put(deviceClientDateHeader, String.valueOf(System.currentTimeMillis()));
        headers.put(secretTokenHeader, getSecretToken(context));
        String authToken = TapsellConfig.getInstance().getAuthToken(context);
        // The authorization and customer user id headers are added only when TapsellConfig returns
        // a non-null value, so otherwise they are absent rather than empty.
        if (authToken != null) {
            headers.put(authorizationHeader, "bearer " + authToken);
        }
        String customerUserId = TapsellConfig.getInstance().getAppUserId(context);
        if (customerUserId != null) {
            headers.put(customerUserIdHeader, customerUserId);
        }
        return headers;
    }

    /**
     * Sums the key's UTF-16 char codes and returns the first int from a Random seeded with that
     * sum, so the same key always gives the same value. For key "ab" the seed is 97 + 98 = 195.
     */
    private static int computeSeed(String developerKey) {
        int sum = 0;
        for (int i = 0; i < developerKey.length(); i++) {
            sum += developerKey.charAt(i);
        }
        return new Random(sum).nextInt();
    }

    /**
     * Returns the same fixed string whatever the context.
     */
    private static String getSecretToken(Context context) {
        return "SECRET_TOKEN_PLACEHOLDER";
    }
}
