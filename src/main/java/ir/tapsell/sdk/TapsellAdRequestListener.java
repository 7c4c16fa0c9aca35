/*
 * AdCache.cacheNewAd registers it with AdDispatcher under the zone id it was given.
 */
package ir.tapsell.sdk;

/**
 * Handed in by an Android app to hear the outcome of one ad request. The dispatcher calls it once.
 */
public interface TapsellAdRequestListener {
  void onAdAvailable(TapsellAd ad);

  void onError(String error);

  void onNoAdAvailable();

  void onNoNetwork();

  void onExpiring(TapsellAd ad);
}
