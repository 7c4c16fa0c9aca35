/*
 * Delivers one error outcome and its message on the main thread, posted by
 * AdDispatcher.notifyError. On Android it takes the default slot or the zone's list out of the
 * dispatcher and calls onError on each non-null listener; a zone with no listeners reaches nobody.
 * The other targets get the zone id and message: UnityPlayer as JSON, and TapsellGameMaker and
 * PlatformBridge as a ZoneErrorEvent.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.ErrorJsonEvent;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.event.ZoneErrorEvent;

import java.util.Iterator;
import java.util.List;

class ErrorNotifier implements Runnable {
  final AdDispatcher owner;
  final String zoneId;
  final String error;

  ErrorNotifier(AdDispatcher owner, String zoneId, String error) {
    this.owner = owner;
    this.zoneId = zoneId;
    this.error = error;
  }

  @Override
  public void run() {
    if (LogConfig.isAndroid()) {
      // A null zoneId targets the default listeners, which are all cleared before they are
      // notified.
      if (zoneId == null) {
        Iterator<TapsellAdRequestListener> it = owner.takeDefaultListeners().iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onError(error);
          it.remove();
        }
      } else {
        // remove runs only after containsKey, so a missing zone yields a fresh empty list, never
        // null, and the loop below runs zero times.
        List<TapsellAdRequestListener> listeners = owner.listenersByZone.containsKey(zoneId) ?
            owner.listenersByZone.remove(zoneId) : owner.createListenerList();
        Iterator<TapsellAdRequestListener> it = listeners.iterator();
        while (it.hasNext()) {
          TapsellAdRequestListener listener = it.next();
          if (listener != null)
            listener.onError(error);
          // The map entry is already gone, so a listener re-registered for this zone inside its
          // callback stays for the next outcome.
          it.remove();
        }
      }
    } else if (LogConfig.isUnity()) {
      // The error text travels inside the JSON string, so Gson escapes any quotes in the message
      // instead of passing them through raw.
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyError", new ErrorJsonEvent(zoneId, error).toJson());
    } else if (LogConfig.isGameMaker()) {
      TapsellGameMaker.onError(new ZoneErrorEvent(zoneId, error));
    } else if (LogConfig.isPlatformBridge()) {
      PlatformBridge.onError(new ZoneErrorEvent(zoneId, error));
    }
  }
}
