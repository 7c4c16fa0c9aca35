/*
 * Persistent queue of outgoing requests, kept in a static list and mirrored to a JSON file in the
 * app's private Requests directory, so queued calls survive a process restart. enqueue appends a
 * request, rewrites the file and starts the flush thread if it is not already running. That thread
 * hands each send to a single-thread executor, drops the request from the list and the file when
 * the response counts as done, and otherwise waits before trying again. syncLock guards changes to
 * the list, and the instance monitor guards isRunning, loading and saving.
 */
package ir.tapsell.sdk.network.store;

import android.content.Context;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.ApiResponse;
import ir.tapsell.sdk.network.request.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class RequestStore {
    /**
     * Created lazily by getInstance; the constructor loads the file and starts flushing, so the
     * first call does both.
     */
    private static RequestStore instance = null;
    /**
     * One-permit semaphore that serializes creation of the singleton.
     */
    private final static Semaphore lock = new Semaphore(1);
    /**
     * Static, so every access shares one queue; the newest entry sits at the end and is sent
     * first.
     */
    static List<RequestData> pendingRequests;
    private static File storageFile = null;
    private final static Object syncLock = new Object();
    ExecutorService executor;

    /**
     * True while a flush thread is looping; startFlushThread reads and sets it under this
     * instance's monitor.
     */
    boolean isRunning = false;

    private RequestStore(Context context) {
        executor = Executors.newSingleThreadExecutor();
        loadFromFile(context);
        startFlushThread(context);
    }

    /**
     * Checks instance before and after taking the semaphore, so concurrent first callers build
     * only one store; an interrupted acquire is only logged.
     */
    public static RequestStore getInstance(Context context) {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (InterruptedException e) {
                ErrorLogger.logError(e);
            }
            if (instance == null) {
                instance = new RequestStore(context);
            }
            lock.release();
        }
        return instance;
    }

    private static File getStorageFile(Context context) {
        File directory = context.getDir("Requests", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The queue file is always StoredRequests.rs inside the app-private Requests directory.
        return new File(directory, "StoredRequests.rs");
    }

    /**
     * Writes the whole list, creating an empty one if needed, under syncLock so that no add or
     * remove changes it mid-write.
     */
    private synchronized void saveToFile(Context context) throws Throwable {
        if (storageFile == null) {
            storageFile = getStorageFile(context);
        }
        synchronized (syncLock) {
            if (pendingRequests == null) {
                pendingRequests = new ArrayList<>();
            }
            JsonStorage.saveList(context, storageFile, pendingRequests);
        }
    }

    // Sends the newest pending request until none is left, waiting a minute after each failed attempt
    private synchronized void startFlushThread(final Context context) {
        // The list must exist before the loop below reads its size.
        if (pendingRequests == null) {
            loadFromFile(context);
        }
        if (!isRunning) {
            isRunning = true;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sends at most one request; this size check is outside syncLock,
                    // and the callable checks again before it reads.
                    while (pendingRequests.size() > 0) {
                        try {
                            // The send runs on the single-thread executor, and get() blocks this
                            // thread until the result arrives, so this store's sends never
                            // overlap.
                            boolean removeRequest = executor.submit(new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    boolean remove = true;
                                    try {
                                        if (pendingRequests != null && pendingRequests.size() > 0) {
                                            RequestData requestData;
                                            synchronized (syncLock) {
                                                // Takes the last element, so the most recently
                                                // enqueued request is sent before older ones.
                                                requestData = pendingRequests.get(pendingRequests.size() - 1);
                                            }

                                            ApiResponse response = ApiClient.execute(context, requestData);
                                            // On 401 the token is refreshed and the request is
                                            // sent once more; the rule below then judges the
                                            // second response.
                                            if (response != null && response.getStatusCode() != null && response.getStatusCode() == 401) {
                                                NetworkChecker.getInstance().refreshToken(context);
                                                response = ApiClient.execute(context, requestData);
                                            }
                                            // The request is dropped when the response is final,
                                            // 500 or -1, and kept when the response is null or
                                            // anything else. The file is rewritten after the
                                            // removal.
                                            if (response == null || !(response.isFinal() || response.getStatusCode() == 500 || response.getStatusCode() == -1)) {
                                                remove = false;
                                            } else {
                                                synchronized (syncLock) {
                                                    // remove(Object) relies on RequestData equality,
                                                    // which the shown class does not override, so it
                                                    // drops this exact instance.
                                                    pendingRequests.remove(requestData);
                                                }
                                                try {
                                                    saveToFile(context);
                                                } catch (Throwable t) {
                                                    ErrorLogger.logError(t);
                                                }
                                                remove = true;
                                            }
                                        }
                                    } catch (Throwable t) {
                                        // Any exception counts as a failure: the request is kept
                                        // and the loop pauses.
                                        ErrorLogger.logError(t);
                                        remove = false;
                                    }
                                    return remove;
                                }
                            }).get();
                            // A false result, from a kept request or an exception, pauses 60000
                            // ms, one minute, before the newest request is tried again; after a
                            // removal the loop moves on at once.
                            if (!removeRequest) {
                                try {
                                    Thread.sleep(60000);
                                } catch (Throwable e) {
                                    ErrorLogger.logError(e);
                                }
                            }
                        } catch (Throwable t) {
                            // Errors from the executor or get() are logged, and the loop continues
                            // without pausing.
                            ErrorLogger.logError(t);
                        }
                    }
                    // A request enqueued after the last check above gets a new flush thread.
                    synchronized (RequestStore.this) {
                        isRunning = false;
                        if (pendingRequests.size() > 0) {
                            startFlushThread(context);
                        }
                    }
                }
            })).start();
        }
    }

    public void enqueue(Context context, RequestData request) {
        // A null request or context skips the add, but startFlushThread is still called.
        if (request != null && context != null) {
            try {
                synchronized (syncLock) {
                    if (pendingRequests == null) {
                        try {
                            // A failed load falls back to an empty list, so the add below can
                            // still go ahead.
                            loadFromFile(context);
                        } catch (Throwable t) {
                            pendingRequests = new ArrayList<>();
                            ErrorLogger.logError(t);
                        }
                    }
                }
                synchronized (syncLock) {
                    pendingRequests.add(request);
                }
                try {
                    // The file is rewritten after each add, so the request is on disk before any
                    // send is tried; a write failure is logged and the request stays in memory.
                    saveToFile(context);
                } catch (Throwable t) {
                    ErrorLogger.logError(t);
                }
            } catch (Throwable t) {
                ErrorLogger.logError(t);
            }
        }
        startFlushThread(context);
    }

    /**
     * Replaces the list entirely with what the file holds; a read error is ignored and leaves an
     * empty list.
     */
    public synchronized void loadFromFile(Context context) {
        if (storageFile == null) {
            storageFile = getStorageFile(context);
        }
        // Recreates the parent directory if it has gone, before reading.
        if(storageFile.getParentFile() != null) {
            if (!storageFile.getParentFile().exists()) {
                storageFile.getParentFile().mkdirs();
            }
        }
        RequestData[] requests = null;
        try {
            requests = JsonStorage.loadArray(context, storageFile, RequestData[].class);
        } catch (Throwable ignored) {
        }
        pendingRequests = new ArrayList<>();
        if (requests != null) {
            for (int i = 0; i < requests.length; i++) {
                pendingRequests.add(requests[i]);
            }
        }
    }
}
