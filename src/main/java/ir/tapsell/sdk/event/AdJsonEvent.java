/*
 * Carries a zone id and an ad id and turns them into the JSON string that AvailableNotifier and
 * ExpiringNotifier send to UnityPlayer, using the shared JsonStorage.GSON instance.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.cache.JsonStorage;

public class AdJsonEvent {
  @SerializedName("adId")
  private String adId;

  @SerializedName("zoneId")
  private String zoneId;

  public AdJsonEvent(String zoneId, String adId) {
    this.setAdId(adId);
    this.setZoneId(zoneId);
  }

  public String toJson() {
    return JsonStorage.GSON.toJson(this);
  }

  public void setAdId(String adId) {
    this.adId = adId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }
}
