/*
 * Delivers one ad-available outcome, created by AdDispatcher.notifyAdAvailable and run on the main
 * thread. LogConfig picks a single target. Android listeners get the TapsellAd object itself. The
 * UnityPlayer, TapsellGameMaker and PlatformBridge targets get only the zone and ad ids and find
 * the ad again through TapsellExtraPlatforms.showAd. The checks run in order, so the first true
 * LogConfig flag wins, and if no flag is true nothing is sent.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.AdJsonEvent;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.event.ZoneAdEvent;

import java.util.Iterator;
import java.util.List;

class AvailableNotifier implements Runnable {
  final AdDispatcher owner;
  final String zoneId;
  final TapsellAd ad;

  AvailableNotifier(AdDispatcher owner, String zoneId, TapsellAd ad) {
    this.owner = owner;
    this.zoneId = zoneId;
    this.ad = ad;
  }

  @Override
  public void run() {
    // Android listeners are one-shot. They are taken out before their callbacks, so a listener
    // registered in a callback hears the next outcome. A zone with no entry iterates a new
    // empty list.
    if (LogConfig.isAndroid()) {
      if (zoneId == null) {
        Iterator<TapsellAdRequestListener> it = owner.takeDefaultListeners().iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onAdAvailable(ad);
          // This empties the local copy only; the shared default slot was already cleared by
          // takeDefaultListeners.
          it.remove();
        }
      } else {
        List<TapsellAdRequestListener> listeners = owner.listenersByZone.containsKey(zoneId) ?
            owner.listenersByZone.remove(zoneId) : owner.createListenerList();
        Iterator<TapsellAdRequestListener> it = listeners.iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onAdAvailable(ad);
          it.remove();
        }
      }
    } else if (LogConfig.isUnity()) {
      // The ad is cached before the message goes out, so a showAd call made in response can
      // already find it by id.
      TapsellExtraPlatforms.cacheAd(ad);
      // Sends a JSON object with adId and zoneId to method NotifyAdAvailable on the game object
      // TapsellManager.
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyAdAvailable", new AdJsonEvent(zoneId, ad.getId()).toJson());
    } else if (LogConfig.isGameMaker()) {
      TapsellExtraPlatforms.cacheAd(ad);
      TapsellGameMaker.onAdAvailable(new ZoneAdEvent(zoneId, ad.getId()));
    } else if (LogConfig.isPlatformBridge()) {
      TapsellExtraPlatforms.cacheAd(ad);
      PlatformBridge.onAdAvailable(new ZoneAdEvent(zoneId, ad.getId()));
    }
  }
}
