/*
 * Forwards ad outcomes to one static listener set through setGMListener, unpacking each event into
 * plain zone id, ad id, error and flag arguments. Every callback returns quietly while no listener
 * is set, or when its event or zone id is null. Outcomes that arrive before setGMListener are
 * therefore dropped, not queued.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.event.ZoneAdEvent;
import ir.tapsell.sdk.event.ZoneErrorEvent;
import ir.tapsell.sdk.event.ZoneRewardEvent;

public class TapsellGameMaker implements NoProguardGameMaker {
  /**
   * Only one listener is kept. A later setGMListener replaces it, and passing null turns the
   * callbacks off.
   */
  private static TapsellGameMakerListener listener;

  public static void onAdAvailable(ZoneAdEvent event) {
    if (listener != null && event != null) {
      listener.onAdAvailable(event.getZoneId(), event.getAdId());
    }
  }

  public static void onAdShowFinished(ZoneRewardEvent event) {
    if (listener != null && event != null) {
      listener.onAdShowFinished(event.getZoneId(), event.getAdId(), event.isCompleted(), event.isRewarded());
    }
  }

  public static void onError(ZoneErrorEvent event) {
    if (listener != null && event != null) {
      listener.onError(event.getZoneId(), event.getError());
    }
  }

  public static void onExpiring(ZoneAdEvent event) {
    if (listener != null && event != null) {
      listener.onExpiring(event.getZoneId(), event.getAdId());
    }
  }

  public static void onNoAdAvailable(String zoneId) {
    if (listener != null && zoneId != null) {
      listener.onNoAdAvailable(zoneId);
    }
  }

  public static void onNoNetwork(String zoneId) {
    if (listener != null && zoneId != null)
      listener.onNoNetwork(zoneId);
  }

  public static void setGMListener(TapsellGameMakerListener listener) {
    TapsellGameMaker.listener = listener;
  }
}
