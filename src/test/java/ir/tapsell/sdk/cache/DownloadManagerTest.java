/*
 * Exercises DownloadManager against the stub server's video files, and FileCleaner on a scratch
 * folder. With a listener, download reports success, failure or no network through callbacks that
 * are queued and read with a timeout. Without one, it blocks until the file is written. The
 * cleaner tests age files by setting their modification times.
 */
package ir.tapsell.sdk.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ir.tapsell.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
  final Context context = RuntimeEnvironment.getApplication();
  final CacheSpec cache = CacheFactory.createVideoCache(context);
  /**
   * A blocking queue collects the callbacks, which may come from another thread, for next() to
   * wait on.
   */
  final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
  final DownloadListener listener = new DownloadListener() {
    public void onSuccess(String url, File file) { results.add("success " + file.getName()); }
    public void onFailed(String url) { results.add("failed " + url); }
    public void onUnavailable(String url) { results.add("unavailable " + url); }
  };
  StubAdServer server;
  String videos;

  @Before
  public void startServer() throws Exception {
    server = SdkTestSupport.startServer();
    // Video files are served beside the API path, under /videos/.
    videos = server.apiUrl().replace("/v2/suggestions/", "/videos/");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  String next() throws InterruptedException {
    // Returns null if no outcome arrives within 20 seconds, which then fails the equality check.
    return results.poll(20, TimeUnit.SECONDS);
  }

  @Test
  public void downloadsIntoTheVideoCacheAndReportsEachOutcome() throws Exception {
    byte[] blue = Files.readAllBytes(new File(StubAdServer.HOME, "videos/blue.mp4").toPath());

    // The key becomes the file name inside the cache folder.
    DownloadManager.getInstance().download(context, videos + "blue.mp4", cache, "blue", listener);
    assertEquals("success blue", next());
    assertArrayEquals(blue, Files.readAllBytes(new File(cache.getFile(), "blue").toPath()));

    DownloadManager.getInstance().download(context, null, cache, "none", listener);
    assertEquals("failed null", next());

    // Starting and stopping a server yields a local address that refuses connections.
    StubAdServer gone = StubAdServer.start(0);
    gone.stop();
    String unreachable = gone.apiUrl().replace("/v2/suggestions/", "/videos/") + "blue.mp4";
    DownloadManager.getInstance().download(context, unreachable, cache, "gone", listener);
    assertEquals("failed " + unreachable, next());

    // With no active network the download is reported unavailable and nothing is written.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    DownloadManager.getInstance().download(context, videos + "green.mp4", cache, "green", listener);
    assertEquals("unavailable " + videos + "green.mp4", next());
    assertFalse(new File(cache.getFile(), "green").exists());
  }

  @Test
  public void downloadWithoutListenerBlocksUntilTheFileIsThere() throws Exception {
    // Two threads ask for the same key at once; the server count below shows only one request was
    // made.
    Thread other = new Thread(() -> DownloadManager.getInstance().download(context, videos + "green.mp4", cache, "green", null));
    other.start();
    DownloadManager.getInstance().download(context, videos + "green.mp4", cache, "green", null);
    other.join();
    assertTrue(new File(cache.getFile(), "green").length() > 0);
    assertEquals(1, server.receivedAt("/videos/green.mp4").size());
  }

  File file(File folder, String name, int size, long minutesOld) throws Exception {
    File file = new File(folder, name);
    Files.write(file.toPath(), new byte[size]);
    // Backdates the file by minutesOld minutes, so 31 gives a modification time 1,860,000 ms ago.
    file.setLastModified(System.currentTimeMillis() - minutesOld * 60 * 1000);
    return file;
  }

  @Test
  public void cleanerPurgesOldFilesAndTrimsTheOldestButNeverTheNewest() throws Exception {
    File folder = new File(context.getCacheDir(), "clean");
    // Clearing may run before the folder is created, and this call must not throw.
    FileCleaner.clearOldFiles(folder);
    folder.mkdirs();
    file(folder, "stale", 10, 31);
    file(folder, "fresh", 10, 29);
    // A file 31 minutes old is purged and one 29 minutes old is kept, so the age limit lies
    // between the two.
    FileCleaner.clearOldFiles(folder);
    assertEquals(Arrays.asList("fresh"), Arrays.asList(folder.list()));

    file(folder, "old", 400, 3);
    file(folder, "middle", 400, 2);
    file(folder, "new", 400, 1);
    new File(folder, "fresh").delete();
    // Three 400-byte files total 1200 bytes; dropping the oldest leaves 800, which is within 900.
    FileCleaner.trimToSize(folder, 900);
    assertEquals(Arrays.asList("middle", "new"), Arrays.asList(folder.list()).stream().sorted().toList());
    // Even a limit of 0 keeps the newest file.
    FileCleaner.trimToSize(folder, 0);
    assertEquals(Arrays.asList("new"), Arrays.asList(folder.list()));
  }
}
