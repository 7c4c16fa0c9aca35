/*
 * PlatformBridge calls it only after checking that the event or zone id is not null, so
 * implementations never receive a null argument from it.
 */
package ir.tapsell.sdk;

/**
 * Set by the platform bridge's host. Events arrive as JSON, no ad and no network as the bare zone
 * id.
 */
public interface PlatformBridgeListener {
  void onAdAvailable(String adJson);

  void onAdShowFinished(String rewardJson);

  void onError(String errorJson);

  void onExpiring(String adJson);

  void onNoAdAvailable(String zoneId);

  void onNoNetwork(String zoneId);
}
