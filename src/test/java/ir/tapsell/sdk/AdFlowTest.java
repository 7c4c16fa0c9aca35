/*
 * Drives whole ad flows through TapsellExtraPlatforms against the stub ad server: initialize,
 * request, show in a dialog holding a VideoView, complete or close it, and check what each
 * platform is told. Game Maker callbacks are recorded as strings in calls, while the Unity test
 * reads the lines printed to standard output. Each test starts a fresh server and resets the
 * static platform setting afterwards, since that setting outlives a single test.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.model.SuggestionIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
  static final String REWARDED_AD = "dcc5ef57-979d-4c96-bc12-f485995660d4";
  static final String PLAIN_AD = "5b1a700d-d073-48c5-ab7f-988ba4354f00";
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * Each Game Maker callback appends one line here, so its size counts outcomes and its order is
   * checked.
   */
  final List<String> calls = new ArrayList<>();
  StubAdServer server;

  @Before
  public void start() throws Exception {
    server = SdkTestSupport.startServer();
    // Game Maker is the default platform for these tests; the Unity test switches it after setup.
    LogConfig.setPlatform(LogConfig.GAME_MAKER);
    TapsellGameMaker.setGMListener(new TapsellGameMakerListener() {
      public void onAdAvailable(String zoneId, String adId) { calls.add("available " + zoneId + " " + adId); }
      public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
        calls.add("finished " + adId + " " + completed + " " + rewarded);
      }
      public void onError(String zoneId, String error) { calls.add("error " + zoneId + " " + error); }
      public void onExpiring(String zoneId, String adId) { calls.add("expiring " + zoneId); }
      public void onNoAdAvailable(String zoneId) { calls.add("noAd " + zoneId); }
      public void onNoNetwork(String zoneId) { calls.add("noNetwork " + zoneId); }
    });
  }

  @After
  public void stop() {
    // The platform is static state, so it is put back to Android for the tests that follow.
    server.stop();
    LogConfig.setPlatform(LogConfig.ANDROID);
  }

  void requestAndAwait(String zoneId) throws Exception {
    // Waits until at least one new callback is recorded, so each request's outcome lands before
    // the next request starts.
    int before = calls.size();
    assertTrue(TapsellExtraPlatforms.requestAd(activity, zoneId));
    SdkTestSupport.await(() -> calls.size() > before);
  }

  static VideoView showing() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Assumes the dialog's content view holds the video as its first child; the cast fails
    // otherwise.
    return (VideoView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void unityRequestsShowsAndIsRewardedByTheServer() throws Exception {
    LogConfig.setPlatform(LogConfig.UNITY);
    ByteArrayOutputStream output = SdkTestSupport.captureOutput();
    TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY);
    // Before any request the zone has no ad ready.
    assertFalse(TapsellExtraPlatforms.isAdReadyToShow(activity, "zone-rewarded"));
    TapsellExtraPlatforms.requestAd(activity, "zone-rewarded");
    TapsellExtraPlatforms.requestAd(activity, "zone-plain");
    String available = "UnitySendMessage TapsellManager NotifyAdAvailable {\"adId\":\"";
    // Both zones are requested at once, so the wait checks for both announcements in either order.
    SdkTestSupport.await(() -> output.toString().contains(available + REWARDED_AD)
        && output.toString().contains(available + PLAIN_AD));
    assertTrue(TapsellExtraPlatforms.isAdReadyToShow(activity, "zone-rewarded"));

    output.reset();
    // A further request for an already loaded zone is announced again; the asserts below show it
    // caused no new suggestion request and no second video download.
    TapsellExtraPlatforms.requestAd(activity, "zone-rewarded");
    SdkTestSupport.await(() -> output.toString().contains(available + REWARDED_AD));
    assertEquals(1, server.receivedAt("/videos/blue.mp4").size());
    assertEquals(2, server.receivedAt("/v2/suggestions/").size());

    TapsellExtraPlatforms.showAd(activity, REWARDED_AD, false, true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    VideoView video = showing();
    // Showing applies the requested orientation and hides the navigation bar; completion below
    // restores UNSPECIFIED.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    assertTrue((video.getRootView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    // Showing consumes the ad, so the zone is no longer ready.
    assertFalse(TapsellExtraPlatforms.isAdReadyToShow(activity, "zone-rewarded"));
    // Simulates the video playing to its end.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    String finished = "UnitySendMessage TapsellManager NotifyAdShowFinished {\"adId\":\"";
    SdkTestSupport.await(() -> output.toString().contains(finished + REWARDED_AD + "\",\"zoneId\":\"zone-rewarded\",\"completed\":true,\"rewarded\":true}"));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

    TapsellExtraPlatforms.showAd(activity, PLAIN_AD, false, false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    shadowOf(showing()).getOnCompletionListener().onCompletion(null);
    SdkTestSupport.await(() -> output.toString().contains(finished + PLAIN_AD + "\",\"zoneId\":\"zone-plain\",\"completed\":true,\"rewarded\":false}"));
    // A reward request is still sent for the unrewarded ad, with only its suggestion id as the
    // body; index 1 is the second such request.
    assertEquals("{\"suggestionId\":\"" + PLAIN_AD + "\"}", server.receivedAt("/get-reward").get(1).body);
    // Counts occurrences by splitting: two notices give three pieces.
    assertEquals(2, output.toString().split("NotifyAdShowFinished").length - 1);
  }

  @Test
  public void backClosesTheAdUnlessDisabledWithOneNoticePerShow() throws Exception {
    TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY);
    requestAndAwait("zone-rewarded");
    assertEquals("available zone-rewarded " + REWARDED_AD, calls.get(0));

    // An unknown ad id opens no dialog at all.
    TapsellExtraPlatforms.showAd(activity, "no-such-ad", false, false, 0);
    assertEquals(null, ShadowDialog.getLatestDialog());

    TapsellExtraPlatforms.showAd(activity, REWARDED_AD, true, false, 0);
    // With back disabled the press leaves the video showing, which the next line asserts.
    ShadowDialog.getLatestDialog().onBackPressed();
    showing();
    // Dismissing the dialog also yields a finish notice with completed and rewarded both false.
    ShadowDialog.getLatestDialog().dismiss();
    TapsellExtraPlatforms.showAd(activity, REWARDED_AD, false, false, 0);
    ShadowDialog.getLatestDialog().onBackPressed();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    SdkTestSupport.await(() -> calls.size() == 3);
    // The sleep and an extra looper run give any late duplicate notice time to arrive before the
    // exact list is compared.
    Thread.sleep(200);
    SdkTestSupport.await(() -> true);
    assertEquals(Arrays.asList("available zone-rewarded " + REWARDED_AD, "finished " + REWARDED_AD + " false false",
        "finished " + REWARDED_AD + " false false"), calls);
    assertEquals(0, server.receivedAt("/get-reward").size());
  }

  @Test
  public void eachFailureIsAnnouncedForItsZone() throws Exception {
    // Requests before initialize and with an empty zone id are refused and announce nothing, so
    // the calls indexes below start at zone-empty.
    assertFalse(TapsellExtraPlatforms.requestAd(activity, "zone-rewarded"));
    TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY);
    assertFalse(TapsellExtraPlatforms.requestAd(activity, ""));
    requestAndAwait("zone-empty");
    SuggestionIds seen = new SuggestionIds();
    seen.setSuggestionId(UUID.fromString(PLAIN_AD));
    // Marking the plain ad as seen makes its zone answer with no ad.
    TapsellConfig.getInstance().addSeenSuggestion(activity, seen);
    requestAndAwait("zone-plain");
    requestAndAwait("zone-broken-video");
    // Re-initializing with a key the stub server does not know turns the next request into an
    // error.
    TapsellExtraPlatforms.initialize(activity, "dev-key-unknown");
    requestAndAwait("zone-rewarded");
    // Removing the active network makes the request report no network instead of an error.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    requestAndAwait("zone-apps");

    assertEquals(Arrays.asList("noAd zone-empty", "noAd zone-plain"), calls.subList(0, 2));
    // The broken video's error ends with the missing file's address.
    assertTrue(calls.get(2), calls.get(2).matches("error zone-broken-video .*\\S+/videos/missing\\.mp4"));
    assertTrue(calls.get(3), calls.get(3).matches("(?s)error zone-rewarded \\S.*"));
    assertEquals("noNetwork zone-apps", calls.get(4));
  }
}
