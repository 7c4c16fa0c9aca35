/*
 * Reports a missing network for a zone, run on the main thread after AdDispatcher.notifyNoNetwork.
 * It routes the same way as the other notifiers. On Android the matching listeners are removed
 * from the dispatcher and each non-null one gets onNoNetwork. On the bridges only the bare zone id
 * is forwarded, with no ad or message.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.LogConfig;

import java.util.Iterator;
import java.util.List;

class NoNetworkNotifier implements Runnable {
  final AdDispatcher owner;
  final String zoneId;

  NoNetworkNotifier(AdDispatcher owner, String zoneId) {
    this.owner = owner;
    this.zoneId = zoneId;
  }

  @Override
  public void run() {
    if (LogConfig.isAndroid()) {
      if (zoneId == null) {
        Iterator<TapsellAdRequestListener> it = owner.takeDefaultListeners().iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onNoNetwork();
          it.remove();
        }
      } else {
        // A missing zone gives a new empty list, so the loop needs no null check. A present zone's
        // list is removed, so its listener fires only once.
        List<TapsellAdRequestListener> listeners = owner.listenersByZone.containsKey(zoneId) ?
            owner.listenersByZone.remove(zoneId) : owner.createListenerList();
        Iterator<TapsellAdRequestListener> it = listeners.iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onNoNetwork();
          it.remove();
        }
      }
    } else if (LogConfig.isUnity()) {
      // The message is the zone id string itself, as with NotifyNoAdAvailable, not the JSON used
      // for ads and errors.
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyNoNetwork", zoneId);
    } else if (LogConfig.isGameMaker()) {
      TapsellGameMaker.onNoNetwork(zoneId);
    } else if (LogConfig.isPlatformBridge()) {
      PlatformBridge.onNoNetwork(zoneId);
    }
  }
}
