/*
 * Adds the video address to the stored suggestion fields and exposes the suggestion id as the
 * item's id. Seen state is looked up in the TapsellConfig singleton by that id, and a RequestModel
 * is built from both ids plus a zone the caller gives.
 */
package ir.tapsell.sdk.network.response.suggestion;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.model.Suggestion;
import ir.tapsell.sdk.network.requestmodels.RequestModel;

import java.util.UUID;

/**
 * One suggestion of an ad response: the stored fields plus the address of its video.
 */
public class SuggestionItem extends Suggestion {
    @SerializedName("videoUrl")
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public UUID getId() {
        return getSuggestionId();
    }

    /**
     * True once an ad of this suggestion has been shown.
     */
    public boolean isSeen(Context context) {
        return TapsellConfig.getInstance().isSuggestionSeen(context, getId());
    }

    /**
     * RulesTest shows the result serializes as suggestionId, callToActionId and zoneId, in that
     * order.
     */
    public RequestModel toRequestModel(Integer zoneId) {
        return new RequestModel(getSuggestionId(), getCallToActionId(), zoneId);
    }
}
