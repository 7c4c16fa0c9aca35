/*
 * Builds the cache spec for downloaded videos: a "videos" folder under the app's files directory,
 * capped at 10 MiB.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import java.io.File;

public class CacheFactory {

    public static CacheSpec createVideoCache(Context context) {
        return new CacheSpec(new File(context.getFilesDir(), "videos"), 10 * 1024 * 1024);
    }
}
