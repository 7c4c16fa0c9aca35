/*
 * Gson fills these fields from the ad server's JSON by the annotated names, and the getters hand
 * them back unchanged.
 */
package ir.tapsell.sdk.network.response.suggestion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The suggested app. Action type 1 is an app install, checked against the installed packages.
 */
public class SuggestionAction implements Serializable {
    @SerializedName("actionType")
    private Integer actionType;
    @SerializedName("packageName")
    private String packageName;
    /**
     * Being an int, minVersionCode reads 0 when the key is absent, while a missing actionType
     * stays null.
     */
    @SerializedName("minVersionCode")
    private int minVersionCode;

    public Integer getActionType() {
        return actionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }
}
