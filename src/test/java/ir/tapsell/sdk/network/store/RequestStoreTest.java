/*
 * Tests RequestStore's file of pending requests, and ApiClient's handling of a missing network and
 * of final status codes. The first test seeds the store's file with two leftover requests and adds
 * a new state update. It then waits until the live requests have reached the stub server and the
 * file is emptied. The second test needs no server: it turns the network off and checks execute
 * and ApiResponse.isFinal directly.
 */
package ir.tapsell.sdk.network.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.ApiRequest;
import ir.tapsell.sdk.network.request.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestStoreTest {
  final Context context = RuntimeEnvironment.getApplication();

  static String stored(String url, int state) {
    return "{\"url\":\"" + url + "\",\"body\":{\"newState\":" + state + "},\"method\":\"POST_JSON\"}";
  }

  /**
   * The store is made once per process: this is its only test that starts it.
   */
  @Test
  public void stateUpdatesAreStoredAndSentWithThoseLeftFromBefore() throws Exception {
    StubAdServer server = SdkTestSupport.startServer();
    // Started on a free port and stopped at once, so its URL names a port with nothing listening
    // and any request sent there fails.
    StubAdServer gone = StubAdServer.start(0);
    gone.stop();
    TapsellConfig.getInstance().setTapsellKey(context, SdkTestSupport.KEY);
    // Written before the first state update, because the store is expected to load this file when
    // it starts.
    File file = new File(context.getDir("Requests", Context.MODE_PRIVATE), "StoredRequests.rs");
    Files.write(file.toPath(), ("[" + stored(ApiClient.baseUrl + "left/status/", 2) + ","
        + stored(gone.apiUrl() + "dead/status/", 1) + "]").getBytes());

    // The update is expected on disk as soon as this call returns, as checked next.
    ApiRequest.sendStateUpdate(context, "fresh", 3);
    assertTrue(new String(Files.readAllBytes(file.toPath())).contains("/fresh/status/"));
    // Two /status/ requests, fresh and left, are expected; the one to the stopped server never
    // arrives, yet the pending list must still end empty.
    SdkTestSupport.await(() -> server.receivedAt("/status/").size() == 2 && RequestStore.pendingRequests.isEmpty());
    // "[]" is two bytes long, so this waits for the file's last rewrite.
    SdkTestSupport.await(() -> file.length() == 2);
    assertEquals("[]", new String(Files.readAllBytes(file.toPath())));
    assertEquals("{\"newState\":3}", server.receivedAt("/fresh/status/").get(0).body);
    // Only the start is checked, so a leftover request's body may carry more fields after
    // newState.
    assertTrue(server.receivedAt("/left/status/").get(0).body.startsWith("{\"newState\":2"));
    server.stop();
  }

  @Test
  public void executeAnswersNullWithoutNetworkAndOnlyTwoAndFourHundredsAreFinal() {
    RequestData request = new RequestData();
    request.setUrl("http://unused.invalid/");
    // No active network from here to the end of this test.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertNull(ApiClient.execute(context, request));
    // A null request still gets a response with status -1 while the real request got null, so the
    // null case is answered before the network is looked at.
    assertEquals(Integer.valueOf(-1), ApiClient.execute(context, null).getStatusCode());
    assertFalse(ApiClient.execute(context, null).isFinal());
    // 204 and 404 count as final; 302 and 500 don't.
    assertTrue(new ApiResponse(204, "").isFinal());
    assertTrue(new ApiResponse(404, "").isFinal());
    assertFalse(new ApiResponse(302, "").isFinal());
    assertFalse(new ApiResponse(500, "").isFinal());
  }
}
