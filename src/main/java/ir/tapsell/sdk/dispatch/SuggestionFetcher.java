package ir.tapsell.sdk.dispatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.model.Suggestion;
import ir.tapsell.sdk.network.request.ApiClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background thread that checks server-supplied suggestions against installed packages and reports
 * the matches.
 */
public class SuggestionFetcher extends Thread {

  /**
   * Process-wide and not persisted. It is set when a run is started, not when it ends, so even a
   * failing run blocks new starts for two minutes.
   */
  private static Long lastFetchTime = 0L;
  Context context;

  public SuggestionFetcher(Context context) {
    this.context = context;
  }

  /**
   * Reports the suggestion if the given package is installed with at least the given version code.
   */
  private void notifyIfAppInstalled(int minVersionCode, String packageName, String suggestionId, String callToActionId) {
    boolean isInstalled = false;
    PackageManager packageManager = context.getPackageManager();
    // Matches on package name with versionCode at least minVersionCode. For example, a minimum of
    // 5 accepts installed 5 or 7 but not 4.
    List<PackageInfo> packages = packageManager.getInstalledPackages(0);
    for (PackageInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(packageName)) {
        if (packageInfo.versionCode >= minVersionCode) {
          isInstalled = true;
          break;
        }
      }
    }

    if (isInstalled) {
      reportSuggestion(suggestionId, callToActionId);
    }
  }

  // Runs only when the last check is missing or a day old and the last fetch is at least two minutes old.
  public static synchronized void startIfDue(Context context) {
    Long lastSuggestionTime = TapsellConfig.getInstance().getLastSuggestionCheckTime(context);
    // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. 2 * 60000 = 120,000 ms, two minutes.
    if ((lastSuggestionTime == null || lastSuggestionTime + (1000 * 60 * 60 * 24) <= new Date().getTime()) &&
        (lastFetchTime + 2 * 60000 <= new Date().getTime())) {
      lastFetchTime = new Date().getTime();
      new SuggestionFetcher(context).start();
    }
  }

  /**
   * Reports to the server that the suggested app is installed.
   */
  private void reportSuggestion(String suggestionId, String ctaId) {
    //the map that contains all data to be sent.
    Map<String, String> data = new HashMap<String, String>();
    // These key names form the request data.
    data.put("suggestionId", suggestionId);
    data.put("callToActionId", ctaId);

    // The callback marks the suggestion done only on success.
    ApiClient.trackDone(context, new ReportCallback(this, suggestionId), data);
  }

  @Override
  public void run() {
    super.run();
    try {
      lastFetchTime = new Date().getTime();
      Suggestion[] suggestions = TapsellConfig.getInstance().getSuggestions(context);
      if (suggestions != null && suggestions.length != 0) {
        for (Suggestion suggestion : suggestions) {
          if (suggestion != null && suggestion.getApp() != null && suggestion.getApp().getActionType() != null &&
              suggestion.getSuggestionId() != null && suggestion.getCallToActionId() != null) {
            // Only action type 1 is checked against installed packages. Other types are skipped.
            if (suggestion.getApp().getActionType() == 1)
              notifyIfAppInstalled(suggestion.getApp().getMinVersionCode(), suggestion.getApp().getPackageName(),
                  suggestion.getSuggestionId().toString(), suggestion.getCallToActionId().toString());
          }
        }
        // Saved only when at least one suggestion came back. A null or empty result leaves the
        // check time unchanged, so only the two-minute gate delays the next run.
        TapsellConfig.getInstance().setLastSuggestionCheckTime(context, new Date().getTime());
      }
    } catch (Exception e) {
      // Any exception ends the run without saving the check time.
      e.printStackTrace();
    }
  }

}
