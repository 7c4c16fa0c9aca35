/*
 * Gives the engine bridges static calls that configure the SDK, request ads and show them.
 * requestAd checks that a key is set and the zone id is not empty. It then hands a cache hit from
 * AdCache to AdDispatcher, which posts the outcome to the main thread, or asks AdCache for a new
 * ad. For the non-Android targets, AvailableNotifier puts each delivered ad into cachedAds through
 * cacheAd, and showAd later looks it up by id. initialize has to run first, or requestAd finds no
 * key and refuses.
 */
package ir.tapsell.sdk;

import android.app.Activity;

import ir.tapsell.sdk.dispatch.AdDispatcher;
import ir.tapsell.sdk.dispatch.SuggestionFetcher;
import ir.tapsell.sdk.log.TapsellLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static entry points for the engine bridges. Ads delivered to those bridges are kept in cachedAds
 * so that showAd can find them again by ad id.
 */
public class TapsellExtraPlatforms implements NoProguardGameMaker {
  /**
   * The synchronized wrapper locks each single add and remove on the list itself, so iteration
   * must hold that same lock, as showAd does. Duplicates are allowed, so caching one ad twice
   * keeps two entries.
   */
  private static final List<TapsellAd> cachedAds = Collections.synchronizedList(new ArrayList<TapsellAd>());

  public static void cacheAd(TapsellAd ad) {
    cachedAds.add(ad);
  }

  public static String getAppUserId(Activity activity) {
    return TapsellConfig.getInstance().getAppUserId(activity);
  }

  public static final String getVersion() {
    return "3.0.1";
  }

  public static boolean initialize(Activity activity, String tapsellKey) {
    TapsellConfig.getInstance().setTapsellKey(activity.getApplicationContext(), tapsellKey);
    // The fetcher gets the application context because it keeps it in a field and uses it on its
    // own thread. startIfDue may skip the fetch when the last check is under a day old or the last
    // start is under two minutes old.
    SuggestionFetcher.startIfDue(activity.getApplicationContext());
    // Always returns true once it gets here; a null activity throws at getApplicationContext
    // before any state changes.
    return true;
  }

  public static final boolean isAdReadyToShow(Activity activity, String zoneId) {
    return AdCache.isAdReady(activity.getApplicationContext(), zoneId);
  }

  public static boolean isDebugMode(Activity activity) {
    return TapsellConfig.getInstance().isDebugMode(activity);
  }

  public static void removeCachedAd(TapsellAd ad) {
    cachedAds.remove(ad);
  }

  public static boolean requestAd(Activity activity, String zoneId) {
    boolean result = false;
    // A null stored key is taken to mean initialize has not run, so no fetch happens and false is
    // returned.
    if (TapsellConfig.getInstance().getTapsellKey(activity) == null) {
      TapsellLogger.log("Tapsell must be initialized before requesting ad");
    }
    else if ("".equals(zoneId)) {
      TapsellLogger.log("Cannot request ad with empty zoneId.");
    }
    else {
      TapsellAd ad = AdCache.getCachedAd(activity.getApplicationContext(), zoneId);
      if (ad != null) {
        TapsellLogger.log("Ad is cached and valid! returning to listener");
        AdDispatcher.getInstance().notifyAdAvailable(zoneId, ad);
      } else {
        TapsellLogger.log("Ad is not cached :-( caching new ad");
        AdCache.cacheNewAd(activity.getApplicationContext(), zoneId, null);
      }
      // true only means the checks passed and the request was passed on. On a cache hit the ad
      // itself arrives later, posted to the main thread.
      result = true;
    }
    return result;
  }

  public static void setAppUserId(Activity activity, String appUserId) {
    TapsellConfig.getInstance().setAppUserId(activity.getApplicationContext(), appUserId);
  }

  public static void setDebugMode(Activity activity, boolean debugMode) {
    // Turns TapsellLogger output on or off in this process, as well as storing the flag through
    // TapsellConfig.
    TapsellLogger.setEnabled(debugMode);
    TapsellConfig.getInstance().setDebugMode(activity, debugMode);
  }

  /**
   * Takes the first cached ad whose getId() equals adId and does nothing if none matches. A
   * shown ad stays in cachedAds.
   */
  public static void showAd(Activity activity, String adId, boolean disableBack, boolean disableImmersiveBar, int rotationMode) {
    TapsellAd ad = null;
    // Locks the synchronized list for the whole loop. Without the lock, a concurrent cacheAd or
    // removeCachedAd could cause a ConcurrentModificationException.
    synchronized (cachedAds) {
      for (TapsellAd cachedAd : cachedAds) {
        // Entries with a null id are skipped, and a null adId matches nothing, so the call then
        // does nothing.
        if (cachedAd.getId() != null && cachedAd.getId().equals(adId)) {
          ad = cachedAd;
          break;
        }
      }
    }
    // The show runs outside the lock, so ad.show does not hold up other threads that use
    // cachedAds.
    if (ad != null) {
      TapsellShowOptions options = new TapsellShowOptions();
      options.setBackDisabled(disableBack);
      options.setImmersiveMode(disableImmersiveBar);
      // The three display options are passed through as given; rotationMode is not range-checked
      // here.
      options.setRotationMode(rotationMode);
      ad.show(activity, options);
    }
  }
}
