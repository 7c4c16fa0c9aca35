/*
 * Drives ApiClient's calls against the stub ad server and checks both what the callbacks receive
 * and what reached the server. Each callback made by callback() pushes its results into one shared
 * queue, and next() takes them in arrival order. A test can therefore check a parsed response and
 * then the "finish" that follows it. A fresh server is started before each test and stopped after
 * it, so server.received holds only that test's requests.
 */
package ir.tapsell.sdk.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.network.response.RewardResponse;
import ir.tapsell.sdk.network.response.SuggestionResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
  final Context context = RuntimeEnvironment.getApplication();
  /**
   * Holds responses, throwables and the "finish" marker from all callbacks in the order they came;
   * a blocking queue lets the test thread wait for callbacks that may arrive from another thread.
   */
  final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
  StubAdServer server;

  <T> ApiCallback<T> callback() {
    return new ApiCallback<T>() {
      public void onSuccess(T response) { events.add(response); }
      public void onError(Throwable throwable) { events.add(throwable); }
      public void onFinish() { events.add("finish"); }
    };
  }

  /**
   * Waits at most 20 seconds and gives null on timeout, so a call that never calls back fails the
   * next assertion instead of hanging the run.
   */
  Object next() throws InterruptedException {
    return events.poll(20, TimeUnit.SECONDS);
  }

  @Before
  public void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void callsReachTheServerWithEveryHeaderAndAreParsed() throws Exception {
    // The stub answers 401 to any developer-key not listed in its data, so this test needs the
    // accepted key.
    TapsellConfig.getInstance().setTapsellKey(context, SdkTestSupport.KEY);
    ApiClient.getSuggestions(context, this.<SuggestionResponse>callback(), Collections.singletonMap("zoneId", "zone-rewarded"));
    SuggestionResponse suggestions = (SuggestionResponse) next();
    assertEquals("dcc5ef57-979d-4c96-bc12-f485995660d4", suggestions.getSuggestions().get(0).getId().toString());
    assertEquals("finish", next());

    // The stub looks the suggestionId up across all zones and answers with its rewarded flag, so
    // TRUE here means that suggestion is marked rewarded in the stub's data.
    ApiClient.getReward(context, this.<RewardResponse>callback(), Collections.singletonMap("suggestionId", "dcc5ef57-979d-4c96-bc12-f485995660d4"));
    assertEquals(Boolean.TRUE, ((RewardResponse) next()).getRewarded());
    assertEquals("finish", next());

    // Typed String, so the body is handed back unparsed and must match the text of the stub's "ok"
    // object exactly.
    ApiClient.trackDone(context, this.<String>callback(), Collections.singletonMap("suggestionId", "x"));
    assertEquals("{\"ok\":true}", next());
    assertEquals("finish", next());

    // Three calls give three requests, so a successful call is expected not to be repeated.
    assertEquals(3, server.received.size());
    for (StubAdServer.Received request : server.received) {
      // Received stores header names in lower case, so these checks hold whatever case the SDK
      // sends them in.
      for (String header : new String[] {"sdk-version", "developer-key", "device-model", "device-imei",
          "device-os", "device-os-version", "app-package-name", "device-client-date", "secret-token"}) {
        assertTrue(request.path + " lacks " + header, request.headers.containsKey(header));
      }
    }
    // The parameter map is expected to be sent as a JSON object body.
    assertEquals("{\"suggestionId\":\"x\"}", server.receivedAt("/tracker/done/").get(0).body);
  }

  @Test
  public void unknownKeyDropsTheTokenRetriesOnceAndFailsToParse() throws Exception {
    TapsellConfig.getInstance().setTapsellKey(context, "dev-key-unknown");
    // Plants a stored token straight into the preferences file, so this test relies on
    // TapsellConfig reading "authToken" from "tapsell_config"; commit() writes it before the call
    // starts.
    context.getSharedPreferences("tapsell_config", Context.MODE_PRIVATE).edit().putString("authToken", "t1").commit();
    ApiClient.getSuggestions(context, this.<SuggestionResponse>callback(), Collections.singletonMap("zoneId", "zone-rewarded"));
    // The stub answers 401 with plain text, so per the test's name the reply fails to parse;
    // onError comes first, then onFinish.
    assertTrue(next() instanceof Throwable);
    assertEquals("finish", next());
    // One try with the token and one retry without it; no third request follows the second 401.
    assertEquals(2, server.received.size());
    assertEquals("bearer t1", server.received.get(0).headers.get("authorization"));
    assertNull(server.received.get(1).headers.get("authorization"));
    // The token is expected to be cleared from the config after the 401, which matches the retry
    // carrying no authorization header.
    assertNull(TapsellConfig.getInstance().getAuthToken(context));
  }
}
