/*
 * Holds the Android ad-request listeners and posts every outcome to the main thread as a notifier
 * Runnable. Listeners sit either in one default slot, used when the zone id is null, or in a
 * per-zone list. addListener clears a slot before adding, so each slot holds at most one listener,
 * and the notifiers remove it when they deliver. The notify methods only post, so callbacks run
 * later on the main looper, after the caller has returned.
 */
package ir.tapsell.sdk.dispatch;

import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

public final class AdDispatcher {
  private static AdDispatcher instance;
  /**
   * A single permit guards the first creation of the instance in getInstance.
   */
  private static final Semaphore lock = new Semaphore(1);

  /**
   * Created when the class loads and bound to the main looper, so every notifier runs on the UI
   * thread in the order it was posted.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static AdDispatcher getInstance() {
    if (instance == null) {
      try {
        lock.acquire();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      // Checked again after acquiring, since another thread may have created the instance while
      // this one waited.
      if (instance == null) {
        instance = new AdDispatcher();
      }
      lock.release();
    }
    return instance;
  }

  final List<TapsellAdRequestListener> defaultListeners = createListenerList();
  /**
   * Keyed by zone id, with each value a list made by createListenerList. The WeakHashMap holds its
   * key strings weakly.
   */
  final Map<String, List<TapsellAdRequestListener>> listenersByZone = Collections.synchronizedMap(
      new WeakHashMap<String, List<TapsellAdRequestListener>>());

  List<TapsellAdRequestListener> createListenerList() {
    return Collections.synchronizedList(new ArrayList<TapsellAdRequestListener>());
  }

  /**
   * Empties the default slot and returns what it held, so that a listener added during their
   * callbacks stays for the next outcome.
   */
  List<TapsellAdRequestListener> takeDefaultListeners() {
    // Copies first, so the caller gets a plain ArrayList it can iterate and empty without touching
    // the shared list.
    List<TapsellAdRequestListener> taken = new ArrayList<>(defaultListeners);
    defaultListeners.clear();
    return taken;
  }

  public void notifyNoAdAvailable(String zoneId) {
    mainHandler.post(new NoAdNotifier(this, zoneId));
  }

  public void notifyAdAvailable(String zoneId, TapsellAd ad) {
    mainHandler.post(new AvailableNotifier(this, zoneId, ad));
  }

  /**
   * Example: addListener("z", a) followed by addListener("z", b) leaves only b for zone z, and
   * addListener(null, c) makes c the sole default listener. An existing zone list is reused: it is
   * cleared, refilled and put back.
   */
  public void addListener(String zoneId, TapsellAdRequestListener listener) {
    if (zoneId == null) {
      defaultListeners.clear();
      defaultListeners.add(listener);
    } else {
      List<TapsellAdRequestListener> listeners;
      if (listenersByZone.containsKey(zoneId)) {
        listeners = listenersByZone.get(zoneId);
        listeners.clear();
      } else {
        listeners = createListenerList();
      }
      listeners.add(listener);
      listenersByZone.put(zoneId, listeners);
    }
  }

  public void notifyError(String zoneId, String errorMessage) {
    mainHandler.post(new ErrorNotifier(this, zoneId, errorMessage));
  }

  public void notifyNoNetwork(String zoneId) {
    mainHandler.post(new NoNetworkNotifier(this, zoneId));
  }

  public void notifyExpiring(String zoneId, TapsellAd ad) {
    mainHandler.post(new ExpiringNotifier(this, zoneId, ad));
  }

  public void notifyShowFinished(String zoneId, TapsellAd ad, boolean completed, boolean rewarded) {
    // Unlike the other notifiers, ShowFinishedNotifier is given no reference to this dispatcher.
    mainHandler.post(new ShowFinishedNotifier(zoneId, ad, completed, rewarded));
  }
}
