/*
 * Gson maps the JSON names suggestionId, callToActionId and app onto these fields. TapsellConfig
 * stores and reloads arrays of this class and matches or replaces entries by suggestionId. There
 * are only getters, so the values come from JSON alone.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.response.suggestion.SuggestionAction;

import java.io.Serializable;
import java.util.UUID;

/**
 * A suggestion of the ad server as TapsellConfig keeps it. Every field is null when absent from
 * the JSON.
 */
public class Suggestion implements Serializable {

    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("callToActionId")
    private UUID callToActionId;

    @SerializedName("app")
    private SuggestionAction app;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public SuggestionAction getApp() {
        return app;
    }
}
