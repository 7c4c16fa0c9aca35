/*
 * Reads and writes the SDK's persistent state through one lazily made instance. The key, user id,
 * debug flag, auth token and last check time are entries in one private SharedPreferences file.
 * The stored suggestions and the seen suggestions are JSON arrays in files under a tapsell folder
 * in the app's files directory. The list methods are synchronized on the instance, so each load,
 * change and save finishes before another starts. JsonStorage failures are logged and read as no
 * data, instead of reaching the caller.
 */
package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.model.Suggestion;
import ir.tapsell.sdk.model.SuggestionIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's stored settings: single values in the app's SharedPreferences, lists in JsonStorage
 * files.
 */
public class TapsellConfig {
  private static final String PREFS = "tapsell_config";
  private static final String TAPSELL_KEY = "tapsellKey";
  private static final String APP_USER_ID = "appUserId";
  private static final String DEBUG_MODE = "debugMode";
  private static final String AUTH_TOKEN = "authToken";
  private static final String LAST_SUGGESTION_CHECK = "lastSuggestionCheckTime";
  private static final String SUGGESTIONS_FILE = "suggestions.json";
  private static final String SEEN_FILE = "seen-suggestions.json";

  /**
   * The list methods lock on this one object, so every caller must reach them through getInstance
   * for the locking to hold.
   */
  private static TapsellConfig instance;
  /**
   * What setDebugMode set in this process, for callers without a context.
   */
  private static Boolean debugMode;

  public static synchronized TapsellConfig getInstance() {
    if (instance == null) {
      instance = new TapsellConfig();
    }
    return instance;
  }

  private SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public String getTapsellKey(Context context) {
    return prefs(context).getString(TAPSELL_KEY, null);
  }

  public void setTapsellKey(Context context, String tapsellKey) {
    // apply writes to disk in the background, but a get right after it already sees the new value.
    // The same holds for every setter here.
    prefs(context).edit().putString(TAPSELL_KEY, tapsellKey).apply();
  }

  public String getAppUserId(Context context) {
    return prefs(context).getString(APP_USER_ID, null);
  }

  public void setAppUserId(Context context, String appUserId) {
    prefs(context).edit().putString(APP_USER_ID, appUserId).apply();
  }

  /**
   * A null context gets what this process set, else false.
   */
  public boolean isDebugMode(Context context) {
    if (context == null) {
      // debugMode is a Boolean, so null means setDebugMode never ran in this process, and that
      // reads as false.
      return debugMode != null && debugMode;
    }
    // With a context the stored flag is used, which survives a restart, unlike the static copy.
    return prefs(context).getBoolean(DEBUG_MODE, false);
  }

  public void setDebugMode(Context context, boolean debugMode) {
    // Both copies are written, so callers with and without a context agree after this call.
    TapsellConfig.debugMode = debugMode;
    prefs(context).edit().putBoolean(DEBUG_MODE, debugMode).apply();
  }

  public String getAuthToken(Context context) {
    return prefs(context).getString(AUTH_TOKEN, null);
  }

  public void removeAuthToken(Context context) {
    prefs(context).edit().remove(AUTH_TOKEN).apply();
  }

  /**
   * Null when the suggestions were never checked.
   */
  public Long getLastSuggestionCheckTime(Context context) {
    SharedPreferences prefs = prefs(context);
    // contains is checked first because getLong gives 0 for a missing key, and that could not be
    // told apart from a stored 0.
    return prefs.contains(LAST_SUGGESTION_CHECK) ? prefs.getLong(LAST_SUGGESTION_CHECK, 0) : null;
  }

  public void setLastSuggestionCheckTime(Context context, long time) {
    prefs(context).edit().putLong(LAST_SUGGESTION_CHECK, time).apply();
  }

  public synchronized Suggestion[] getSuggestions(Context context) {
    return load(context, SUGGESTIONS_FILE, Suggestion[].class);
  }

  /**
   * Adds the suggestions of an ad response. A stored one with the same suggestionId is replaced.
   */
  public synchronized void addSuggestions(Context context, List<? extends Suggestion> suggestions) {
    // Example: stored A and B plus incoming B2 and C, where B2 has B's id, give A, B2, C. The
    // survivors come first, followed by the incoming list in its own order.
    Set<UUID> ids = new HashSet<>();
    for (Suggestion suggestion : suggestions) {
      ids.add(suggestion.getSuggestionId());
    }
    // storedSuggestionsWithout calls the synchronized getSuggestions while this lock is held; Java
    // locks are reentrant, so this does not block.
    List<Suggestion> kept = storedSuggestionsWithout(context, ids);
    kept.addAll(suggestions);
    save(context, SUGGESTIONS_FILE, kept);
  }

  /**
   * Removes a reported suggestion, so that it is not reported again.
   */
  public synchronized void markSuggestionDone(Context context, UUID suggestionId) {
    // An id that is not stored leaves the contents unchanged, though the file is still rewritten.
    save(context, SUGGESTIONS_FILE, storedSuggestionsWithout(context, Collections.singleton(suggestionId)));
  }

  public synchronized void addSeenSuggestion(Context context, SuggestionIds seen) {
    // There is no duplicate check: adding the same ids twice stores two entries, which
    // isSuggestionSeen treats as one.
    List<SuggestionIds> list = new ArrayList<>();
    SuggestionIds[] stored = load(context, SEEN_FILE, SuggestionIds[].class);
    // A missing or unreadable file loads as null, so the list then starts over with just this
    // entry.
    if (stored != null) {
      list.addAll(Arrays.asList(stored));
    }
    list.add(seen);
    save(context, SEEN_FILE, list);
  }

  public synchronized boolean isSuggestionSeen(Context context, UUID suggestionId) {
    SuggestionIds[] stored = load(context, SEEN_FILE, SuggestionIds[].class);
    if (stored != null) {
      for (SuggestionIds seen : stored) {
        // Null entries and null ids are skipped, so a null suggestionId argument never matches.
        if (seen != null && seen.getSuggestionId() != null && seen.getSuggestionId().equals(suggestionId)) {
          return true;
        }
      }
    }
    return false;
  }

  private List<Suggestion> storedSuggestionsWithout(Context context, Set<UUID> ids) {
    List<Suggestion> kept = new ArrayList<>();
    Suggestion[] stored = getSuggestions(context);
    if (stored != null) {
      for (Suggestion suggestion : stored) {
        if (!ids.contains(suggestion.getSuggestionId())) {
          kept.add(suggestion);
        }
      }
    }
    return kept;
  }

  private static File file(Context context, String name) {
    return new File(new File(context.getFilesDir(), "tapsell"), name);
  }

  private static <T> T[] load(Context context, String name, Class<T[]> clazz) {
    try {
      return JsonStorage.loadArray(context, file(context, name), clazz);
    } catch (Throwable t) {
      ErrorLogger.logError(t);
      return null;
    }
  }

  private static <T> void save(Context context, String name, List<T> list) {
    try {
      JsonStorage.saveList(context, file(context, name), list);
    } catch (Throwable t) {
      // A failed save is only logged; the caller is not told.
      ErrorLogger.logError(t);
    }
  }
}
