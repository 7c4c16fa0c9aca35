/*
 * Holds the suggestion and call-to-action UUIDs copied from a SuggestionItem, in a serializable
 * form whose JSON keys match the field names.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import java.io.Serializable;
import java.util.UUID;

public class SuggestionIds implements Serializable {


    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("callToActionId")
    private UUID callToActionId;


    /**
     * The item must not be null; only its two UUIDs are copied.
     */
    public static SuggestionIds fromResponse(SuggestionItem item) {
        SuggestionIds suggestionIds = new SuggestionIds();
        suggestionIds.setSuggestionId(item.getSuggestionId());
        suggestionIds.setCallToActionId(item.getCallToActionId());
        return suggestionIds;
    }

    public void setCallToActionId(UUID callToActionId) {
        this.callToActionId = callToActionId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    /**
     * Returns true whatever the fields hold, including null IDs.
     */
    public boolean isValid() {
        return true;
    }


}
