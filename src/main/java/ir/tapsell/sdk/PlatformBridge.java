/*
 * Holds one static listener for the platform bridge and turns each dispatcher outcome into a call
 * on it. Ad, show-finished, error and expiring events are serialized with JsonStorage.GSON, while
 * no-ad and no-network pass only the zone id. Nothing is kept for a listener that is set later.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.event.ZoneAdEvent;
import ir.tapsell.sdk.event.ZoneErrorEvent;
import ir.tapsell.sdk.event.ZoneRewardEvent;

/**
 * Forwards dispatcher events to the platform bridge's listener as JSON. Each call is dropped while
 * no listener is set or its event or zone id is null.
 */
public class PlatformBridge implements NoProguardGameMaker {
  /**
   * Shared by all the forwarders below, so the listener set last receives every outcome, whatever
   * its zone.
   */
  private static PlatformBridgeListener listener;

  public static void onAdAvailable(ZoneAdEvent event) {
    if (listener != null && event != null) {
      // The JSON shape is whatever Gson makes of ZoneAdEvent, so a change to that class changes
      // what the listener has to parse.
      listener.onAdAvailable(JsonStorage.GSON.toJson(event));
    }
  }

  public static void onAdShowFinished(ZoneRewardEvent event) {
    if (listener != null && event != null) {
      listener.onAdShowFinished(JsonStorage.GSON.toJson(event));
    }
  }

  public static void onError(ZoneErrorEvent event) {
    if (listener != null && event != null) {
      listener.onError(JsonStorage.GSON.toJson(event));
    }
  }

  public static void onExpiring(ZoneAdEvent event) {
    if (listener != null && event != null) {
      listener.onExpiring(JsonStorage.GSON.toJson(event));
    }
  }

  public static void onNoAdAvailable(String zoneId) {
    if (listener != null && zoneId != null) {
      listener.onNoAdAvailable(zoneId);
    }
  }

  public static void onNoNetwork(String zoneId) {
    if (listener != null && zoneId != null) {
      listener.onNoNetwork(zoneId);
    }
  }

  /**
   * Replaces any earlier listener. Passing null silences every callback.
   */
  public static void setListener(PlatformBridgeListener listener) {
    PlatformBridge.listener = listener;
  }
}
