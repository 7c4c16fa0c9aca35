/*
 * Checks that a suggested app found installed is reported to the stub server exactly once and
 * dropped from the stored suggestions. The test first caches an ad for zone "zone-apps", which
 * must leave three suggestions in TapsellConfig. It then calls TapsellExtraPlatforms.initialize,
 * which must record a check time and cut the list to two. Both steps are awaited by polling
 * through SdkTestSupport.await rather than checked at once.
 */
package ir.tapsell.sdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.AdCache;
import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.model.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFetcherTest {
  /**
   * Built and set up through Robolectric, so its package manager can take fake installs and it can
   * serve as the context for every SDK call.
   */
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /**
   * Registers a package with Robolectric's shadow package manager so the SDK sees it as installed;
   * only the name and the version code are filled in.
   */
  void install(String packageName, int versionCode) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionCode = versionCode;
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  @Test
  public void installedSuggestedAppsAreReportedOnce() throws Exception {
    StubAdServer server = SdkTestSupport.startServer();
    install("com.example.racer", 3);
    install("com.example.chess", 9);
    // The key stored by an earlier start, so that this start's fetch is the first.
    TapsellConfig.getInstance().setTapsellKey(activity, SdkTestSupport.KEY);
    // Every listener callback adds one entry, so the wait below ends on the first callback of any
    // kind. Which callback came is not checked, only the stored suggestion count after it.
    final List<String> outcomes = new ArrayList<>();
    AdCache.cacheNewAd(activity, "zone-apps", new TapsellAdRequestListener() {
      public void onAdAvailable(TapsellAd ad) { outcomes.add("available"); }
      public void onError(String error) { outcomes.add(error); }
      public void onNoAdAvailable() { outcomes.add("noAd"); }
      public void onNoNetwork() { outcomes.add("noNetwork"); }
      public void onExpiring(TapsellAd ad) { outcomes.add("expiring"); }
    });
    SdkTestSupport.await(() -> outcomes.size() == 1);
    assertEquals(3, TapsellConfig.getInstance().getSuggestions(activity).length);

    TapsellExtraPlatforms.initialize(activity, SdkTestSupport.KEY);
    // The count goes from 3 to 2, so exactly one suggestion is expected to be dropped by this
    // check.
    SdkTestSupport.await(() -> TapsellConfig.getInstance().getLastSuggestionCheckTime(activity) != null
        && TapsellConfig.getInstance().getSuggestions(activity).length == 2);
    // receivedAt matches by path ending, so reports under any prefix count; exactly one is allowed
    // although two packages were installed.
    List<StubAdServer.Received> reports = server.receivedAt("/tracker/done/");
    assertEquals(1, reports.size());
    // Compared as an exact string, so the field order, the key names and the absence of spaces in
    // the report body all matter.
    assertEquals("{\"suggestionId\":\"082265b6-3cf3-4f84-abff-c9856e08ebd2\","
        + "\"callToActionId\":\"77b9d8d2-52c1-42a0-9aaf-1673b954e214\"}", reports.get(0).body);
    // Confirms that the dropped suggestion is the one for com.example.racer.
    for (Suggestion suggestion : TapsellConfig.getInstance().getSuggestions(activity)) {
      assertFalse(suggestion.getApp().getPackageName().equals("com.example.racer"));
    }
    server.stop();
  }
}
