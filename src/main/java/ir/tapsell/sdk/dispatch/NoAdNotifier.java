/*
 * Reports that no ad is available for a zone, run on the main thread after
 * AdDispatcher.notifyNoAdAvailable. Android listeners are removed from the default slot or from
 * the zone map before onNoAdAvailable is called on each one. The other targets get only the zone
 * id: UnityPlayer receives it as the raw message string, not JSON, and TapsellGameMaker or
 * PlatformBridge receive it as a plain String argument.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.LogConfig;

import java.util.Iterator;
import java.util.List;

class NoAdNotifier implements Runnable {
  final AdDispatcher owner;
  final String zoneId;

  NoAdNotifier(AdDispatcher owner, String zoneId) {
    this.owner = owner;
    this.zoneId = zoneId;
  }

  @Override
  public void run() {
    if (LogConfig.isAndroid()) {
      // A null zoneId means the default slot, so every default listener is taken out and cleared
      // at once.
      if (zoneId == null) {
        Iterator<TapsellAdRequestListener> it = owner.takeDefaultListeners().iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onNoAdAvailable();
          it.remove();
        }
      } else {
        List<TapsellAdRequestListener> listeners = owner.listenersByZone.containsKey(zoneId) ?
            owner.listenersByZone.remove(zoneId) : owner.createListenerList();
        Iterator<TapsellAdRequestListener> it = listeners.iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onNoAdAvailable();
          it.remove();
        }
      }
    } else if (LogConfig.isUnity()) {
      // zoneId is sent as it is, so a null zone reaches UnitySendMessage as null, whereas
      // TapsellGameMaker.onNoAdAvailable drops a null zone.
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyNoAdAvailable", zoneId);
    } else if (LogConfig.isGameMaker()) {
      TapsellGameMaker.onNoAdAvailable(zoneId);
    } else if (LogConfig.isPlatformBridge()) {
      PlatformBridge.onNoAdAvailable(zoneId);
    }
  }
}
