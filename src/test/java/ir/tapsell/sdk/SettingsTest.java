/*
 * Checks the settings TapsellExtraPlatforms keeps. The developer key and the app user id reach the
 * stub server as request headers. Debug logging is split into log pieces on Android and sent whole
 * as one printed message on Unity.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ir.tapsell.sdk.event.LogConfig;
import ir.tapsell.sdk.log.TapsellLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  StubAdServer server;

  @Before
  public void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void stopServer() {
    // One test switches the static platform to Unity, so it is reset after each test.
    server.stop();
    LogConfig.setPlatform(LogConfig.ANDROID);
  }

  @Test
  public void initializeStoresTheKeyThatRequestsCarry() throws Exception {
    // Before initialize, requests are refused.
    assertFalse(TapsellExtraPlatforms.requestAd(activity, "zone-empty"));
    assertTrue(TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY));
    // A new TapsellConfig, not the shared instance, reads the key back through the activity.
    assertEquals(SdkTestSupport.KEY, new TapsellConfig().getTapsellKey(activity));
    assertTrue(TapsellExtraPlatforms.requestAd(activity, "zone-empty"));
    SdkTestSupport.await(() -> server.receivedAt("/v2/suggestions/").size() == 1);
    // The key travels in the developer-key header of the suggestion request.
    assertEquals(SdkTestSupport.KEY, server.receivedAt("/v2/suggestions/").get(0).headers.get("developer-key"));
  }

  @Test
  public void appUserIdIsKeptAndSentAsCustomerUserId() throws Exception {
    TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY);
    TapsellExtraPlatforms.setAppUserId(activity, "player-42");
    // The id is readable through the application context as well as through the activity.
    assertEquals("player-42", new TapsellConfig().getAppUserId(activity.getApplicationContext()));
    assertEquals("player-42", TapsellExtraPlatforms.getAppUserId(activity));
    TapsellExtraPlatforms.requestAd(activity, "zone-empty");
    SdkTestSupport.await(() -> server.receivedAt("/v2/suggestions/").size() == 1);
    assertEquals("player-42", server.receivedAt("/v2/suggestions/").get(0).headers.get("customer-user-id"));
  }

  @Test
  public void debugModeLogsInPiecesOnAndroidAndOnceOnUnity() {
    assertEquals("3.0.1", TapsellExtraPlatforms.getVersion());
    StringBuilder message = new StringBuilder();
    // Builds a 2500-character message cycling a to z, too long for one log entry.
    for (int i = 0; i < 2500; i++) {
      message.append((char) ('a' + i % 26));
    }
    TapsellExtraPlatforms.setDebugMode(activity, true);
    assertTrue(TapsellExtraPlatforms.isDebugMode(activity));
    TapsellLogger.log(message.toString());
    List<String> pieces = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapsell")) {
      pieces.add(item.msg);
    }
    // On Android it is split into three pieces that join back to the message, and the middle one
    // holds exactly 1000 characters.
    assertEquals(3, pieces.size());
    assertEquals(message.toString(), String.join("", pieces));
    assertEquals(1000, pieces.get(1).length());

    LogConfig.setPlatform(LogConfig.UNITY);
    ByteArrayOutputStream output = SdkTestSupport.captureOutput();
    TapsellLogger.log(message.toString());
    // On Unity the whole message goes out once, on one printed line.
    assertEquals("UnitySendMessage TapsellManager debugLog " + message + "\n", output.toString());

    TapsellExtraPlatforms.setDebugMode(activity, false);
    assertFalse(TapsellExtraPlatforms.isDebugMode(activity));
    ShadowLog.clear();
    output.reset();
    // With debug off, nothing is printed on Unity or logged on Android.
    TapsellLogger.log("hidden");
    LogConfig.setPlatform(LogConfig.ANDROID);
    TapsellLogger.log("hidden");
    assertEquals("", output.toString());
    assertTrue(ShadowLog.getLogsForTag("Tapsell").isEmpty());
  }
}
