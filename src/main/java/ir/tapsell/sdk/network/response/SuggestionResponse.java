/*
 * Gson-mapped ad server reply holding a list of suggestion items and a flag for random direct-ad
 * selection. Its methods filter the items by whether each one reports itself seen on this device,
 * reorder them, or turn them into request models for a zone.
 */
package ir.tapsell.sdk.network.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.requestmodels.RequestModelList;
import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SuggestionResponse implements Serializable
{

    @SerializedName("suggestions")
    private List<SuggestionItem> suggestions;
    @SerializedName("selectDirectAdRandomly")
    private Boolean selectDirectAdRandomly;

    /**
     * Requires suggestions to be non-null, unlike the two unseen filters below; it produces one
     * model per item, in list order.
     */
    public RequestModelList toRequestModels(Integer zoneId) {
        RequestModelList result = new RequestModelList();
        result.setItems(new ArrayList<>());
        for (SuggestionItem item : suggestions) {
            result.getItems().add(item.toRequestModel(zoneId));
        }
        return result;
    }

    /**
     * Returns only the ids and leaves the list untouched; a null or empty list gives an empty
     * result.
     */
    public List<UUID> getUnseenIds(Context context) {
        List<UUID> result = new ArrayList<>();
        if (suggestions != null && suggestions.size() > 0) {
            for (SuggestionItem s : suggestions) {
                if (!s.isSeen(context)) {
                    result.add(s.getId());
                }
            }
        }
        return result;
    }

    /**
     * Seeded with the current time in milliseconds, so repeated calls give different orders.
     */
    public void shuffleSuggestions() {
        Collections.shuffle(suggestions, new Random(new Date().getTime()));
    }

    public List<SuggestionItem> getSuggestions() {
        return suggestions;
    }

    /**
     * Moves the unseen items out of this list through the iterator, which avoids
     * ConcurrentModificationException, so afterwards only seen items remain here.
     */
    public List<SuggestionItem> extractUnseen(Context context) {
        List<SuggestionItem> unseens = new ArrayList<>();
        if (suggestions != null && suggestions.size() > 0) {
            Iterator<SuggestionItem> iterator = suggestions.iterator();
            SuggestionItem s;
            while (iterator.hasNext()) {
                s = iterator.next();
                if (!s.isSeen(context)) {
                    unseens.add(s);
                    iterator.remove();
                }
            }
        }
        return unseens;
    }

    public Boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }
}
