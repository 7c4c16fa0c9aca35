/*
 * Holds the zone id, the ad id and the completed and rewarded flags, and serializes all four with
 * JsonStorage.GSON under the keys set by @SerializedName. It has setters but no getters, so toJson
 * is the only way its values are read.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.cache.JsonStorage;

public class RewardJsonEvent {
  @SerializedName("adId")
  private String adId;

  @SerializedName("zoneId")
  private String zoneId;

  /**
   * The primitive booleans default to false and are always written, while the string fields may be
   * null.
   */
  @SerializedName("completed")
  private boolean completed;

  @SerializedName("rewarded")
  private boolean rewarded;

  public RewardJsonEvent(String zoneId, String adId, boolean completed, boolean rewarded) {
    this.setAdId(adId);
    this.setZoneId(zoneId);
    this.setCompleted(completed);
    this.setRewarded(rewarded);
  }

  public String toJson() {
    return JsonStorage.GSON.toJson(this);
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public void setAdId(String adId) {
    this.adId = adId;
  }

  public void setRewarded(boolean rewarded) {
    this.rewarded = rewarded;
  }

}
