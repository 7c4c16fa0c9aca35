/*
 * Tracks busy URLs in a set under this object's monitor. Every acquire must be paired with one
 * release, or other threads waiting on that URL block for good.
 */
package ir.tapsell.sdk.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * One permit per URL, so that a URL is downloaded by one thread at a time.
 */
public class ActiveDownloads {

    private final Set<String> active = new HashSet<>();

    /**
     * Waits while the URL is being downloaded, then takes its permit.
     */
    public synchronized void acquire(String url) throws InterruptedException {
        // The loop checks again after each wake, because notifyAll also wakes threads waiting on
        // other URLs.
        while (active.contains(url)) {
            wait();
        }
        active.add(url);
    }

    public synchronized void release(String url) {
        active.remove(url);
        notifyAll();
    }
}
