/*
 * Gson-mapped call-to-action part of a suggestion: an action, a skip-start percentage, a target
 * URL and a numeric type.
 */
package ir.tapsell.sdk.network.response.suggestion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuggestionCta implements Serializable {
    @SerializedName("action")
    private SuggestionAction action;
    @SerializedName("skipStartPercentage")
    private SkipStartPercentage skipStartPercentage;
    @SerializedName("ctaUrl")
    private String ctaUrl;
    @SerializedName("ctaType")
    private Integer ctaType;

    public SuggestionAction getAction() {
        return action;
    }

    public SkipStartPercentage getSkipStartPercentage() {
        return skipStartPercentage;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public Integer getCtaType() {
        return ctaType;
    }

    /**
     * Only types 1, 2 and 3 count as valid; a missing type or any other number, such as 0 or 4,
     * gives false.
     */
    public boolean hasValidCtaType() {
        return ctaType != null && (ctaType.intValue() == 3 || ctaType.intValue() == 1 || ctaType.intValue() == 2);
    }
}
