/*
 * Holds the helpers the Robolectric tests share. startServer must run before any request so that
 * ApiClient targets the fresh stub server, await pumps the main looper while polling a condition,
 * and captureOutput gives tests one reusable buffer of printed lines.
 */
package ir.tapsell.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import ir.tapsell.sdk.network.request.ApiClient;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import stub.StubAdServer;

/**
 * Starts the stand-in ad server for a test and waits for the SDK's results on the main looper.
 */
public final class SdkTestSupport {
  public static final String KEY = "dev-key-demo";

  /**
   * Points ApiClient at a new stand-in server on this machine, and lets the app read the phone
   * state for the request headers.
   */
  public static StubAdServer startServer() throws Exception {
    // Port 0 lets the system pick a free port.
    StubAdServer server = StubAdServer.start(0);
    // baseUrl is static, so every test points it at its own server.
    ApiClient.baseUrl = server.apiUrl();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    return server;
  }

  /**
   * Runs the main looper until the condition holds, for at most 20 seconds.
   */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      // Idling first runs the callbacks posted to the main looper before the condition is checked.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // The short sleep gives background network threads time between polls.
      Thread.sleep(20);
    }
  }

  private static ByteArrayOutputStream output;

  /**
   * Tees standard output, where the Unity stand-in prints its messages, into the returned buffer,
   * emptied on each call.
   */
  public static synchronized ByteArrayOutputStream captureOutput() {
    // System.out is wrapped only once; later calls reuse and clear the same buffer instead of
    // stacking tees.
    if (output == null) {
      final PrintStream original = System.out;
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // Each byte goes to both the buffer and the previous stream, and autoflush is on.
      System.setOut(new PrintStream(new OutputStream() {
        @Override
        public void write(int b) {
          buffer.write(b);
          original.write(b);
        }
      }, true));
      output = buffer;
    }
    output.reset();
    return output;
  }
}
