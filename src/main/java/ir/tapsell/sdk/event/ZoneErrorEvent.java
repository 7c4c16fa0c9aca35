/*
 * A plain holder that pairs a zone id with an error message. ErrorNotifier builds it for
 * TapsellGameMaker and PlatformBridge, which read it back through the getters. Its JSON key names
 * match those of ErrorJsonEvent.
 */
package ir.tapsell.sdk.event;

import com.google.gson.annotations.SerializedName;

public class ZoneErrorEvent {
  @SerializedName("error")
  private String error;

  @SerializedName("zoneId")
  private String zoneId;

  public ZoneErrorEvent(String zoneId, String error) {
    this.setError(error);
    this.setZoneId(zoneId);
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }
}
