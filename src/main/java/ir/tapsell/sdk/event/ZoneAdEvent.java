/*
 * A plain holder that pairs a zone id with an ad id. AvailableNotifier and ExpiringNotifier pass
 * it to TapsellGameMaker and PlatformBridge, and its @SerializedName keys match those of
 * AdJsonEvent.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

public class ZoneAdEvent {
  @SerializedName("adId")
  private String adId;

  @SerializedName("zoneId")
  private String zoneId;

  public ZoneAdEvent(String zoneId, String adId) {
    this.setAdId(adId);
    this.setZoneId(zoneId);
  }

  public String getAdId() {
    return adId;
  }

  public void setAdId(String adId) {
    this.adId = adId;
  }

  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }
}
