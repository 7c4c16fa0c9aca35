/*
 * Loads and holds one ad per zone. cacheNewAd checks the network, asks ApiClient for the zone's
 * suggestions, stores them in TapsellConfig, picks the first unseen one and hands it to download,
 * which fetches its video through DownloadManager into the video cache. Only a finished download
 * puts a TapsellAd into adsByZone and announces it. Every other outcome goes to AdDispatcher as an
 * error, no ad or no network for the zone. getCachedAd and isAdReady later read adsByZone without
 * making any request.
 */
package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.cache.CacheFactory;
import ir.tapsell.sdk.cache.DownloadListener;
import ir.tapsell.sdk.cache.DownloadManager;
import ir.tapsell.sdk.dispatch.AdDispatcher;
import ir.tapsell.sdk.network.request.ApiCallback;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.NetworkChecker;
import ir.tapsell.sdk.network.response.SuggestionResponse;
import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one ad per zone: asks the ad server for the zone's suggestions, downloads the video of the
 * first unseen one into the video cache and announces the ad through AdDispatcher.
 */
public class AdCache {
  /**
   * Keyed by zone id, so a newer download for a zone replaces the older ad. The map is
   * synchronized because download callbacks write it while getCachedAd reads it, possibly from
   * different threads.
   */
  private static final Map<String, TapsellAd> adsByZone = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

  /**
   * A non-null listener hears this zone's outcome on Android.
   */
  public static void cacheNewAd(final Context context, final String zoneId, TapsellAdRequestListener listener) {
    // The listener is registered before the network check, so it also hears a no-network outcome.
    if (listener != null) {
      AdDispatcher.getInstance().addListener(zoneId, listener);
    }
    if (!NetworkChecker.getInstance().isNetworkAvailable(context)) {
      AdDispatcher.getInstance().notifyNoNetwork(zoneId);
      return;
    }
    Map<String, String> body = new HashMap<>();
    body.put("zoneId", zoneId);
    ApiClient.getSuggestions(context, new ApiCallback<SuggestionResponse>() {
      @Override
      public void onSuccess(SuggestionResponse response) {
        if (response == null) {
          AdDispatcher.getInstance().notifyError(zoneId, "Empty response from the ad server");
          return;
        }
        // A response without suggestions stores nothing and skips the shuffle, but it is still
        // passed to extractUnseen.
        if (response.getSuggestions() != null) {
          TapsellConfig.getInstance().addSuggestions(context, response.getSuggestions());
          // Only Boolean.TRUE triggers the shuffle. Null or false keep the server's order, so
          // unseen.get(0) is then the server's first unseen pick.
          if (Boolean.TRUE.equals(response.getSelectDirectAdRandomly())) {
            response.shuffleSuggestions();
          }
        }
        List<SuggestionItem> unseen = response.extractUnseen(context);
        if (unseen.isEmpty()) {
          AdDispatcher.getInstance().notifyNoAdAvailable(zoneId);
        } else {
          // Only the first unseen suggestion is downloaded; the others stay stored in
          // TapsellConfig.
          download(context, zoneId, unseen.get(0));
        }
      }

      @Override
      public void onError(Throwable throwable) {
        AdDispatcher.getInstance().notifyError(zoneId, "Ad request failed: " + throwable.getMessage());
      }

      // Nothing is left to do here, because onSuccess and onError already sent the zone's outcome.
      @Override
      public void onFinish() {
      }
    }, body);
  }

  private static void download(Context context, final String zoneId, final SuggestionItem item) {
    DownloadManager.getInstance().download(context, item.getVideoUrl(), CacheFactory.createVideoCache(context),
        String.valueOf(item.getId()), new DownloadListener() {
          @Override
          public void onSuccess(String url, File file) {
            // The ad keeps the downloaded file, and getCachedAd later checks that this file still
            // exists.
            TapsellAd ad = new TapsellAd(zoneId, item, file);
            adsByZone.put(zoneId, ad);
            AdDispatcher.getInstance().notifyAdAvailable(zoneId, ad);
          }

          @Override
          public void onFailed(String url) {
            AdDispatcher.getInstance().notifyError(zoneId, "Failed to download the ad's video: " + url);
          }

          @Override
          public void onUnavailable(String url) {
            // An unavailable download is reported as no network, not as an error.
            AdDispatcher.getInstance().notifyNoNetwork(zoneId);
          }
        });
  }

  /**
   * The zone's ad while its video is still cached and it has not been shown, else null.
   */
  public static TapsellAd getCachedAd(Context context, String zoneId) {
    TapsellAd ad = adsByZone.get(zoneId);
    // The ad stays in the map when any check fails. So a deleted video or a seen suggestion makes
    // this return null until cacheNewAd downloads a new ad for the zone.
    if (ad != null && ad.getVideoFile().exists() && !ad.getSuggestion().isSeen(context)) {
      return ad;
    }
    return null;
  }

  public static boolean isAdReady(Context context, String zoneId) {
    // Applies the same three checks as getCachedAd, so a ready ad can always be fetched with it
    // right after.
    return getCachedAd(context, zoneId) != null;
  }
}
