/*
 * Gson writes its three fields under the names suggestionId, callToActionId and zoneId. It has no
 * getters, so it only carries values into a request body.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * One suggestion as a request names it.
 */
public class RequestModel implements Serializable {
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("zoneId")
    private Integer zoneId;

    public RequestModel(UUID suggestionId, UUID callToActionId, Integer zoneId) {
        this.suggestionId = suggestionId;
        this.callToActionId = callToActionId;
        this.zoneId = zoneId;
    }
}
