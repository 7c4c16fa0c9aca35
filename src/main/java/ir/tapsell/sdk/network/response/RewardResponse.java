/*
 * TapsellAd.requestReward reads rewarded and counts only an explicit true; false or null means no
 * reward.
 */
package ir.tapsell.sdk.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Filled by Gson from the get-reward answer. Null when absent from the JSON.
 */
public class RewardResponse implements Serializable {
    @SerializedName("rewarded")
    private Boolean rewarded;

    public Boolean getRewarded() {
        return rewarded;
    }
}
