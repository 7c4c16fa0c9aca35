/*
 * Pairs a cache directory with its size limit in bytes; DownloadManager and DownloadTask skip
 * trimming when the limit is 0.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public class CacheSpec {

    public File file;
    public long maxSize;

    public CacheSpec() {
    }

    public CacheSpec(File file, long maxSize) {
        this.file = file;
        this.maxSize = maxSize;
    }

    public File getFile() {
        return file;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
