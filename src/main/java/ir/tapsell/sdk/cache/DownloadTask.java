/*
 * Downloads one URL on an executor thread, streaming it into a temporary file and renaming it to
 * the final name on success. Up to three attempts are made, and each failure deletes the temp file
 * and closes the streams before the next one. With a listener, the task itself releases the URL on
 * DownloadManager's activeDownloads, trims the directory and reports the outcome. Without one, it
 * only returns the file or null and leaves that work to the waiting caller.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.os.Handler;

import ir.tapsell.sdk.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

class DownloadTask implements Callable<File> {

    final Context context;
    final String url;
    final File finalFile;
    final File directory;
    final File tempFile;
    /**
     * Byte cap applied to directory after a successful download; 0 disables trimming.
     */
    final long maxSize;
    final DownloadListener listener;
    final DownloadManager downloadManager;

    DownloadTask(DownloadManager manager, Context context, String url, File tempFile, DownloadListener listener, File finalFile, long maxSize, File directory) {
        this.downloadManager = manager;
        this.context = context;
        this.url = url;
        this.tempFile = tempFile;
        this.listener = listener;
        this.finalFile = finalFile;
        this.maxSize = maxSize;
        this.directory = directory;
    }

    public File fetch() {
        Handler handler = new Handler(context.getMainLooper());

        final int RETRIES_COUNT = 3;
        final int TIMEOUT = 4 * 60 * 1000; // 4 mins

        for (int retries = 0; retries < RETRIES_COUNT; retries++) {
            FileOutputStream fOut = null;
            InputStream in = null;
            try {
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                // The read timeout is 15 times the connect timeout: 4 minutes times 15 gives 60
                // minutes.
                conn.setReadTimeout(TIMEOUT * 15);
                // Asks the server to close the connection after this response.
                conn.setRequestProperty("connection", "close");
                conn.connect();

                in = conn.getInputStream();

                fOut = new FileOutputStream(tempFile);
                byte buffer[] = new byte[2048];

                int bytesRead = in.read(buffer);

                while (bytesRead >= 0) {
                    // An interrupt stops the copy within one 2048-byte chunk, leaving the temp
                    // file unrenamed and returning null.
                    if (Thread.currentThread().isInterrupted()) {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Throwable t) {
                                ErrorLogger.logError(t);
                            }
                            in = null;
                        }
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (Throwable t) {
                                ErrorLogger.logError(t);
                            }
                            fOut = null;
                        }
                        listener.onFailed(url);
                        return null;
                    }
                    fOut.write(buffer, 0, bytesRead);
                    bytesRead = in.read(buffer);
                }

                try {
                    fOut.flush();
                    fOut.close();
                } catch (Throwable t) {
                    ErrorLogger.logError(t);
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable t) {
                        ErrorLogger.logError(t);
                    }
                    in = null;
                }
                // Reached only after read returned -1 and the output was closed, so the final name
                // always points at a complete copy.
                tempFile.renameTo(finalFile);
                if (listener != null) {
                    // Only the listener path releases here; without a listener, DownloadManager
                    // releases after future.get.
                    downloadManager.activeDownloads.release(url);
                    if (maxSize != 0) {
                        FileCleaner.trimToSize(directory, maxSize);
                    }
                    listener.onSuccess(url, finalFile);
                }
                return finalFile; //success!
            } catch (Throwable t) {
                ErrorLogger.logError(t);
                try {
                    tempFile.delete();
                } catch (Throwable tt) {
                    ErrorLogger.logError(tt);
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable tt) {
                        ErrorLogger.logError(tt);
                    }
                    in = null;
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Throwable tt) {
                        ErrorLogger.logError(tt);
                    }
                    fOut = null;
                }
                ErrorLogger.logError(t);
            }
        }

        //if failed to download files
        if (listener != null) {
            // Reached only after all three attempts failed.
            downloadManager.activeDownloads.release(url);
            listener.onFailed(url);
        }
        return null;
    }

    @Override
    public File call() {
        return fetch();
    }
}
