/*
 * Receives each zone outcome as plain strings and flags. The example passes the adId from
 * onAdAvailable back to show that ad.
 */
package ir.tapsell.sdk;

/**
 * Handed in by the GameMaker extension through TapsellGameMaker.setGMListener.
 */
public interface TapsellGameMakerListener {
  void onAdAvailable(String zoneId, String adId);

  void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded);

  void onError(String zoneId, String error);

  void onExpiring(String zoneId, String adId);

  void onNoAdAvailable(String zoneId);

  void onNoNetwork(String zoneId);
}
