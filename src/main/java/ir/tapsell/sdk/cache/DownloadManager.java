/*
 * Fetches a URL into a cache directory, reusing the cached file when present and otherwise running
 * a DownloadTask on a pool of four threads. A per-URL hold on activeDownloads is taken before the
 * cache check. It is released here, or by the task when a listener is given. Callers with a
 * listener get the outcome through its callbacks and a null return, while callers without one
 * block until the file is ready.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.request.NetworkChecker;
import ir.tapsell.sdk.utils.DeviceUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class DownloadManager {

    private static final Object lock = new Object();
    private static DownloadManager instance = null;
    private static final Semaphore instanceLock = new Semaphore(1);
    private ExecutorService executor;
    /**
     * DownloadTask reaches this field directly to release a URL before it notifies a listener.
     */
    ActiveDownloads activeDownloads = new ActiveDownloads();

    private DownloadManager() {
        executor = Executors.newFixedThreadPool(4);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (InterruptedException e) {
                ErrorLogger.logError(e);
            }
            // This second check stops a thread that waited for the permit from building a second
            // instance.
            if (instance == null) {
                instance = new DownloadManager();
            }
            instanceLock.release();
        }
        return instance;
    }

    /**
     * Returns the cached or newly downloaded file. It returns null when the URL is null, the
     * network is down, the download fails, or a listener will receive the result instead.
     */
    private File downloadFile(Context context, String url, String filename, File cacheDir, boolean checkDeviceIds, long maxSize, DownloadListener listener) {

        if (url != null) {
            synchronized (lock) {
                try {
                    activeDownloads.acquire(url);
                } catch (InterruptedException e) {
                    ErrorLogger.logError(e);
                }
            }

            File retFile = null;
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // Cleanup runs before the existence check, so a cached file untouched for over 30
            // minutes is deleted and fetched again.
            FileCleaner.clearOldFiles(cacheDir);

            File file = new File(cacheDir, filename);
            if (!file.exists() || (checkDeviceIds && DeviceUtils.shouldRefreshCache(context))) {
                if (NetworkChecker.getInstance().isNetworkAvailable(context)) {
                    // The download is written under a Temp-prefixed name and only renamed to
                    // filename once complete, so a partial download is not seen by the existence
                    // check above.
                    File tempFile = new File(cacheDir, "Temp" + filename);
                    Future<File> future = executor.submit(new DownloadTask(this, context, url, tempFile, listener, file, maxSize, cacheDir));
                    if (listener == null) {
                        // Without a listener, wait for the download to complete
                        try {
                            retFile = future.get();
                        } catch (InterruptedException e) {
                            ErrorLogger.logError(e);
                        } catch (ExecutionException e) {
                            ErrorLogger.logError(e);
                        }
                        // Without a listener the task does not release the URL, so it is released
                        // here once the future has completed.
                        activeDownloads.release(url);
                        if(retFile != null && maxSize != 0){
                            FileCleaner.trimToSize(cacheDir, maxSize);
                        }
                    }
                } else {
                    activeDownloads.release(url);
                    if (listener != null) {
                        listener.onUnavailable(url);
                    }
                }
            } else {
                activeDownloads.release(url);
                if (listener != null) {
                    listener.onSuccess(url, file);
                }
                retFile = file;
            }
            return retFile;
        } else {
            if (listener != null) {
                listener.onFailed(url);
            }
            return null;
        }
    }

    public void download(Context context, String url, CacheSpec cache, String filename, DownloadListener listener) {
        // checkDeviceIds is always false here, so a cached file is fetched again only when it is
        // missing.
        downloadFile(context, url, filename, cache.getFile(), false, cache.getMaxSize(), listener);
    }

}
