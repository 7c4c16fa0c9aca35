/*
 * Carries the result of a finished ad show: the zone id, the ad id, and whether the show was
 * completed and rewarded. TapsellGameMaker.onAdShowFinished reads all four through the getters and
 * passes them on as separate arguments. The @SerializedName keys match those of RewardJsonEvent.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

public class ZoneRewardEvent {
  @SerializedName("adId")
  private String adId;

  @SerializedName("zoneId")
  private String zoneId;

  @SerializedName("completed")
  private boolean completed;

  /**
   * completed and rewarded are separate flags that are set independently; nothing here ties one to
   * the other.
   */
  @SerializedName("rewarded")
  private boolean rewarded;

  public ZoneRewardEvent(String zoneId, String adId, boolean completed, boolean rewarded) {
    this.setAdId(adId);
    this.setZoneId(zoneId);
    this.setCompleted(completed);
    this.setRewarded(rewarded);
  }

  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public String getAdId() {
    return adId;
  }

  public void setAdId(String adId) {
    this.adId = adId;
  }

  public void setRewarded(boolean rewarded) {
    this.rewarded = rewarded;
  }

  public boolean isCompleted() {
    return completed;
  }

  public boolean isRewarded() {
    return rewarded;
  }
}
