/*
 * Carries one show outcome and, when run, sends it to the engine chosen in LogConfig. That is a
 * JSON message to the Unity TapsellManager object, or a ZoneRewardEvent to TapsellGameMaker or
 * PlatformBridge. The ad id is read from TapsellAd.getId when this runs, not when it is built.
 */
package ir.tapsell.sdk.dispatch;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.event.RewardJsonEvent;
import ir.tapsell.sdk.event.ZoneRewardEvent;

/**
 * Reports the end of a shown ad to the engine platforms. Android listeners have no show callback,
 * so Android gets nothing.
 */
class ShowFinishedNotifier implements Runnable {
  final String zoneId;
  final TapsellAd ad;
  final boolean completed;
  final boolean rewarded;

  ShowFinishedNotifier(String zoneId, TapsellAd ad, boolean completed, boolean rewarded) {
    this.zoneId = zoneId;
    this.ad = ad;
    this.completed = completed;
    this.rewarded = rewarded;
  }

  @Override
  public void run() {
    // The checks go in order and at most one branch runs; the ANDROID platform matches none of
    // them.
    if (LogConfig.isUnity()) {
      UnityPlayer.UnitySendMessage("TapsellManager",
          "NotifyAdShowFinished", new RewardJsonEvent(zoneId, ad.getId(), completed, rewarded).toJson());
    } else if (LogConfig.isGameMaker()) {
      TapsellGameMaker.onAdShowFinished(new ZoneRewardEvent(zoneId, ad.getId(), completed, rewarded));
    } else if (LogConfig.isPlatformBridge()) {
      PlatformBridge.onAdShowFinished(new ZoneRewardEvent(zoneId, ad.getId(), completed, rewarded));
    }
  }
}
