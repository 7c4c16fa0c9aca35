/*
 * Checks how the AdDispatcher singleton routes each ad outcome by platform: to Android request
 * listeners, as Unity printed messages, to the Game Maker listener and to the PlatformBridge
 * listener. Outcomes posted by the dispatcher run only when the test idles the main looper. Every
 * test uses the same ad for zone z1.
 */
package ir.tapsell.sdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ir.tapsell.sdk.PlatformBridge;
import ir.tapsell.sdk.PlatformBridgeListener;
import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellGameMaker;
import ir.tapsell.sdk.TapsellGameMakerListener;
import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {
  static final String AD_ID = "dcc5ef57-979d-4c96-bc12-f485995660d4";
  final AdDispatcher dispatcher = AdDispatcher.getInstance();
  /**
   * The ad carries only a suggestion id, which becomes the adId in every JSON payload.
   */
  final TapsellAd ad = new TapsellAd("z1", JsonStorage.GSON.fromJson(
      "{\"suggestionId\":\"" + AD_ID + "\"}", SuggestionItem.class), new File("video"));
  final List<String> calls = new ArrayList<>();

  /**
   * The platform is static, so tests that switch it put Android back.
   */
  @After
  public void backToAndroid() {
    LogConfig.setPlatform(LogConfig.ANDROID);
  }

  /** Fires every outcome for zone z1, then runs the main looper. */
  void notifyAll(String zoneId) {
    // Fires all six outcomes in a fixed order, the order the per-platform asserts expect.
    dispatcher.notifyAdAvailable(zoneId, ad);
    dispatcher.notifyError(zoneId, "boom");
    dispatcher.notifyNoAdAvailable(zoneId);
    dispatcher.notifyNoNetwork(zoneId);
    dispatcher.notifyExpiring(zoneId, ad);
    dispatcher.notifyShowFinished(zoneId, ad, true, false);
    // Delivery is posted to the main looper, so nothing is heard until it is idled.
    shadowOf(Looper.getMainLooper()).idle();
  }

  TapsellAdRequestListener androidListener(final String name) {
    return new TapsellAdRequestListener() {
      public void onAdAvailable(TapsellAd ad) { calls.add(name + " available " + ad.getId()); }
      public void onError(String error) { calls.add(name + " error " + error); }
      public void onNoAdAvailable() { calls.add(name + " noAd"); }
      public void onNoNetwork() { calls.add(name + " noNetwork"); }
      public void onExpiring(TapsellAd ad) { calls.add(name + " expiring"); }
    };
  }

  @Test
  public void androidListenersHearOneOutcomeAndAreDropped() {
    // A second listener for z1 replaces the first, and the null-zone default is not used while z1
    // has one; of all six outcomes only the first, availability, reaches it, after which it is
    // dropped.
    dispatcher.addListener("z1", androidListener("first"));
    dispatcher.addListener("z1", androidListener("zone"));
    dispatcher.addListener(null, androidListener("default"));
    notifyAll("z1");
    assertEquals(Arrays.asList("zone available " + AD_ID), calls);

    for (String outcome : new String[] {"error", "noAd", "noNetwork", "expiring"}) {
      // Each registration again replaces the previous one, so only the last, expiring, remains for
      // z1.
      dispatcher.addListener("z1", androidListener(outcome));
    }
    calls.clear();
    dispatcher.notifyExpiring("z1", ad);
    // The default listener, still waiting, hears the first null-zone outcome and is then dropped,
    // so the second goes unheard.
    dispatcher.notifyNoNetwork(null);
    dispatcher.notifyNoNetwork(null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("expiring expiring", "default noNetwork"), calls);
  }

  /** Records each outcome and registers a new listener of its kind for the zone, as a next request does. */
  TapsellAdRequestListener requestingAgain(final String zoneId) {
    return new TapsellAdRequestListener() {
      // Re-registering from inside the callback must take effect for the very next outcome of the
      // same batch.
      void again(String outcome) {
        calls.add(zoneId + " " + outcome);
        dispatcher.addListener(zoneId, requestingAgain(zoneId));
      }
      public void onAdAvailable(TapsellAd ad) { again("available"); }
      public void onError(String error) { again("error"); }
      public void onNoAdAvailable() { again("noAd"); }
      public void onNoNetwork() { again("noNetwork"); }
      public void onExpiring(TapsellAd ad) { again("expiring"); }
    };
  }

  @Test
  public void aListenerRegisteredInsideACallbackHearsTheNextOutcome() {
    List<String> expected = new ArrayList<>();
    // The same holds for the null zone, where the listener is the default.
    for (String zoneId : new String[] {"z1", null}) {
      dispatcher.addListener(zoneId, requestingAgain(zoneId));
      notifyAll(zoneId);
      // Five outcomes are expected per zone, because show-finished is not heard by these
      // listeners.
      for (String outcome : new String[] {"available", "error", "noAd", "noNetwork", "expiring"}) {
        expected.add(zoneId + " " + outcome);
      }
    }
    assertEquals(expected, calls);
  }

  @Test
  public void unityGetsJsonOrTheBareZoneId() {
    LogConfig.setPlatform(LogConfig.UNITY);
    ByteArrayOutputStream output = SdkTestSupport.captureOutput();
    // Each outcome prints one line, so splitting on newlines gives them in firing order.
    notifyAll("z1");
    String prefix = "UnitySendMessage TapsellManager ";
    // Ad-bearing outcomes and errors send JSON with the zone id, while no-ad and no-network send
    // the bare zone id.
    assertEquals(Arrays.asList(
        prefix + "NotifyAdAvailable {\"adId\":\"" + AD_ID + "\",\"zoneId\":\"z1\"}",
        prefix + "NotifyError {\"error\":\"boom\",\"zoneId\":\"z1\"}",
        prefix + "NotifyNoAdAvailable z1",
        prefix + "NotifyNoNetwork z1",
        prefix + "NotifyExpiring {\"adId\":\"" + AD_ID + "\",\"zoneId\":\"z1\"}",
        prefix + "NotifyAdShowFinished {\"adId\":\"" + AD_ID + "\",\"zoneId\":\"z1\",\"completed\":true,\"rewarded\":false}"),
        Arrays.asList(output.toString().trim().split("\n")));
  }

  @Test
  public void gameMakerListenerHearsEveryOutcome() {
    LogConfig.setPlatform(LogConfig.GAME_MAKER);
    TapsellGameMaker.setGMListener(new TapsellGameMakerListener() {
      public void onAdAvailable(String zoneId, String adId) { calls.add("available " + zoneId + " " + adId); }
      public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
        calls.add("finished " + zoneId + " " + adId + " " + completed + " " + rewarded);
      }
      public void onError(String zoneId, String error) { calls.add("error " + zoneId + " " + error); }
      public void onExpiring(String zoneId, String adId) { calls.add("expiring " + zoneId + " " + adId); }
      public void onNoAdAvailable(String zoneId) { calls.add("noAd " + zoneId); }
      public void onNoNetwork(String zoneId) { calls.add("noNetwork " + zoneId); }
    });
    notifyAll("z1");
    // Game Maker hears all six outcomes, each with the zone id, and show-finished with both flags.
    assertEquals(Arrays.asList("available z1 " + AD_ID, "error z1 boom", "noAd z1", "noNetwork z1",
        "expiring z1 " + AD_ID, "finished z1 " + AD_ID + " true false"), calls);
  }

  @Test
  public void platformBridgeListenerGetsJson() {
    LogConfig.setPlatform(LogConfig.PLATFORM_BRIDGE);
    notifyAll("z1");
    // With no bridge listener set, outcomes are dropped without error.
    assertEquals(0, calls.size());
    PlatformBridge.setListener(new PlatformBridgeListener() {
      public void onAdAvailable(String adJson) { calls.add("available " + adJson); }
      public void onAdShowFinished(String rewardJson) { calls.add("finished " + rewardJson); }
      public void onError(String errorJson) { calls.add("error " + errorJson); }
      public void onExpiring(String adJson) { calls.add("expiring " + adJson); }
      public void onNoAdAvailable(String zoneId) { calls.add("noAd " + zoneId); }
      public void onNoNetwork(String zoneId) { calls.add("noNetwork " + zoneId); }
    });
    notifyAll("z1");
    String adJson = "{\"adId\":\"" + AD_ID + "\",\"zoneId\":\"z1\"}";
    // Ad outcomes and errors arrive as JSON strings in the same shapes Unity prints, and no-ad and
    // no-network arrive as the bare zone id.
    assertEquals(Arrays.asList("available " + adJson, "error {\"error\":\"boom\",\"zoneId\":\"z1\"}",
        "noAd z1", "noNetwork z1", "expiring " + adJson,
        "finished {\"adId\":\"" + AD_ID + "\",\"zoneId\":\"z1\",\"completed\":true,\"rewarded\":false}"), calls);
  }
}
