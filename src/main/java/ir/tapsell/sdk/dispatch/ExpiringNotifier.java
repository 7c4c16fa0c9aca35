/*
 * Tells the active target that a delivered ad is expiring, run on the main thread after
 * AdDispatcher.notifyExpiring. Android listeners for the zone, or in the default slot when zoneId
 * is null, are taken out of AdDispatcher before each one gets onExpiring. None of them hears a
 * later outcome unless it is added again. The bridge targets receive only the zone and ad ids, and
 * unlike AvailableNotifier nothing is added to TapsellExtraPlatforms' cached ads here.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.AdJsonEvent;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.event.ZoneAdEvent;

import java.util.Iterator;
import java.util.List;

class ExpiringNotifier implements Runnable {
  final AdDispatcher owner;
  final String zoneId;
  final TapsellAd ad;

  ExpiringNotifier(AdDispatcher owner, String zoneId, TapsellAd ad) {
    this.owner = owner;
    this.zoneId = zoneId;
    this.ad = ad;
  }

  @Override
  public void run() {
    if (LogConfig.isAndroid()) {
      if (zoneId == null) {
        Iterator<TapsellAdRequestListener> it = owner.takeDefaultListeners().iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onExpiring(ad);
          it.remove();
        }
      } else {
        // Removing the entry, rather than reading it, makes the listener one-shot. A zone that was
        // never registered gets an empty list and no callback.
        List<TapsellAdRequestListener> listeners = owner.listenersByZone.containsKey(zoneId) ?
            owner.listenersByZone.remove(zoneId) : owner.createListenerList();
        Iterator<TapsellAdRequestListener> it = listeners.iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onExpiring(ad);
          it.remove();
        }
      }
    } else if (LogConfig.isUnity()) {
      // The non-Android branches read ad.getId(), so they need a non-null ad; the Android branch
      // passes ad on as given.
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyExpiring", new AdJsonEvent(zoneId, ad.getId()).toJson());
    } else if (LogConfig.isGameMaker()) {
      TapsellGameMaker.onExpiring(new ZoneAdEvent(zoneId, ad.getId()));
    } else if (LogConfig.isPlatformBridge()) {
      PlatformBridge.onExpiring(new ZoneAdEvent(zoneId, ad.getId()));
    }
  }
}
