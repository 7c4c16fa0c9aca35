/*
 * Drives one full ad cycle the way the GameMaker bridge would. It points ApiClient at a local
 * StubAdServer, selects the GAME_MAKER platform, registers a listener, initializes, requests an ad
 * for one zone and waits until onAdAvailable stores the ad id. It then shows that ad, fires the
 * video view's completion listener by hand and waits until onAdShowFinished sets finished. The two
 * volatile fields are the only link between the listener, which writes them, and the test thread,
 * which polls them through SdkTestSupport.await.
 */
package ir.tapsell.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.VideoView;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.TapsellGameMakerListener;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.network.request.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubAdServer;

/**
 * Plays the GameMaker bridge's part: it requests an ad, shows it and prints each callback that
 * the SDK sends back. Robolectric is the Android host, the stand-in ad server runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMakerBridgeExample {
  /**
   * Set by onAdAvailable; the show step needs this id, so the test waits for it to become non-null
   * first.
   */
  private volatile String adId;
  private volatile boolean finished;

  @Test
  public void requestAndShowAnAd() throws Exception {
    StubAdServer server = StubAdServer.start(0);
    // Set before any request is made, so every call the SDK sends reaches this local server.
    ApiClient.baseUrl = server.apiUrl();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The user lets the app read the phone state, which the request headers use.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

    // Chosen before any ad call, so that ShowFinishedNotifier and the other dispatch paths send
    // outcomes to TapsellGameMaker instead of Android listeners.
    LogConfig.setPlatform(LogConfig.GAME_MAKER);
    TapsellGameMaker.setGMListener(new TapsellGameMakerListener() {
      public void onAdAvailable(String zoneId, String adId) {
        System.out.println("[bridge] onAdAvailable zone=" + zoneId + " adId=" + adId);
        GameMakerBridgeExample.this.adId = adId;
      }

      public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
        System.out.println("[bridge] onAdShowFinished zone=" + zoneId + " adId=" + adId
            + " completed=" + completed + " rewarded=" + rewarded);
        finished = true;
      }

      public void onError(String zoneId, String error) {
        System.out.println("[bridge] onError zone=" + zoneId + " error=" + error);
      }

      public void onExpiring(String zoneId, String adId) {
        System.out.println("[bridge] onExpiring zone=" + zoneId + " adId=" + adId);
      }

      public void onNoAdAvailable(String zoneId) {
        System.out.println("[bridge] onNoAdAvailable zone=" + zoneId);
      }

      public void onNoNetwork(String zoneId) {
        System.out.println("[bridge] onNoNetwork zone=" + zoneId);
      }
    });
    TapsellExtraPlatforms.setDebugMode(activity, true);
    TapsellExtraPlatforms.initialize(activity, "dev-key-demo");
    TapsellExtraPlatforms.requestAd(activity, "zone-rewarded");
    // onError, onNoAdAvailable and onNoNetwork only print and set nothing, so they never end this
    // wait.
    SdkTestSupport.await(() -> adId != null);

    TapsellExtraPlatforms.showAd(activity, adId, false, false, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // The video plays to its end, as the device's player would report.
    VideoView video = (VideoView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    // Calling the completion listener directly takes the path TapsellAd.show sets up for a
    // finished video: it claims the shared flag, dismisses the dialog without a second notice and
    // requests the reward. The answer to that request brings onAdShowFinished with completed set.
    // The listener never reads its MediaPlayer argument, so null is enough.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    SdkTestSupport.await(() -> finished);
    // Stopped only after the show-finished notice, which itself waits on the reward request to
    // this server.
    server.stop();
  }
}
