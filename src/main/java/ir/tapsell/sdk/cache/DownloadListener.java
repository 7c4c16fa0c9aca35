/*
 * Callbacks that report how a download ended: success with the file, failure, or no network.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public interface DownloadListener {

    void onSuccess(String url, File file);

    void onFailed(String url);

    void onUnavailable(String url);

}
