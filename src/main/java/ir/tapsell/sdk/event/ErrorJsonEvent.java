/*
 * Holds a zone id and an error message and serializes them through JsonStorage.GSON into the JSON
 * that ErrorNotifier sends to UnityPlayer. @SerializedName fixes the JSON keys as error and
 * zoneId, so renaming the fields does not change the output.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.cache.JsonStorage;

public class ErrorJsonEvent {
  @SerializedName("error")
  private String error;

  @SerializedName("zoneId")
  private String zoneId;

  public ErrorJsonEvent(String zoneId, String error) {
    this.setError(error);
    this.setZoneId(zoneId);
  }

  public String toJson() {
    return JsonStorage.GSON.toJson(this);
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }
}
