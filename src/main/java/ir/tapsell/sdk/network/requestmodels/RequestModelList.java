/*
 * Wraps RequestModel entries under the JSON name items, so that one body can name several
 * suggestions; items stays null until setItems.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RequestModelList implements Serializable {
    @SerializedName("items")
    private List<RequestModel> items;

    public List<RequestModel> getItems() {
        return items;
    }

    public void setItems(List<RequestModel> items) {
        this.items = items;
    }
}
