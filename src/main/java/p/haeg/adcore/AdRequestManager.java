/*
 * Sends ad-network HTTP requests built from BaseRequest objects, either on a background pool or
 * through TaskExecutor2, and parks requests in a shared pending map when they cannot go yet or are
 * re-queued after a failure. getInstance lazily builds one process-wide instance. Its constructor
 * marks it ready at once on newer API levels, or after the security provider installs, and hands
 * requestQueue to the executor so retryPending keeps running. Every send passes queueIfNotReady
 * first, and then createCallbackPair turns the request into a task plus a callback that routes the
 * response to the request's HttpCallback. retryPending snapshots the map and resends each eligible
 * entry through sendWithRetry, which drops the entry by its key on any non-null response.
 */
package p.haeg.adcore;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class AdRequestManager {

    public static AdRequestManager instance;
    /**
     * Static, so every instance shares it. Each addPending call gives its entry a new random UUID
     * key. put, remove, iteration and copying all happen under lock.
     */
    public static final Map<UUID, BaseRequest<?>> pendingRequests = new HashMap<>();
    public static final Object lock = new Object();
    /**
     * While this is false, queueIfNotReady parks every request.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * One task object, handed to the executor by scheduleRetryTask, onProviderInstalled and
     * flushPending; each run calls retryPending.
     */
    public final AdTask requestQueue = new AdTask(this::retryPending);

    public AdRequestManager() {
        // On API 21 and below, requests wait until the security provider has been installed
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            initTlsProvider(AppHarbr.getContext());
        } else {
            initialized.set(true);
        }
        // This runs on both branches, so the one-minute sweep exists whether or not the provider
        // install has finished.
        scheduleRetryTask();
    }

    /**
     * Exceptions thrown while submitting the task are logged and reported, not thrown, so the
     * caller gets no signal. A parked request returns silently.
     */
    public <T> void sendAsync(@NonNull BaseRequest<T> adRequest) {

        if (queueIfNotReady(adRequest)) {
            return;
        }

        Pair<HttpRequestTask<T>, ResultCallback<HttpResponse<T>>> pair = createCallbackPair(adRequest);

        try {
            TaskExecutor.getInstance().getExecutor().runOnThreadPool(pair.first, pair.second, DispatchTarget.BACKGROUND);
        } catch (Exception e) {
            Logger2.logError(e);
            ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * Uses the same gate as sendAsync, but any exception from executeSync reaches the caller.
     */
    public <T> void sendSync(@NonNull BaseRequest<T> adRequest) throws Exception {

        if (queueIfNotReady(adRequest)) {
            return;
        }

        Pair<HttpRequestTask<T>, ResultCallback<HttpResponse<T>>> pair = createCallbackPair(adRequest);
        TaskExecutor2.executeSync(pair.first, pair.second);
    }

    /**
     * Returns true when the request went to addPending instead of being sent. addPending keeps it
     * only if shouldPersist is true, so true can also mean the request was dropped.
     */
    public final <T> boolean queueIfNotReady(@NonNull BaseRequest<T> adRequest) {
        if (!initialized.get()) {
            addPending(adRequest);
            return true;
        }

        if (!canSendRequest(adRequest)) {
            addPending(adRequest);
            return true;
        }

        return false;
    }

    /**
     * Once the SDK reports itself initialized, every request passes. Before that, only requests
     * whose shouldSkip returns true may go.
     */
    public final <T> boolean canSendRequest(@NonNull BaseRequest<T> adRequest) {
        if (SdkState.INSTANCE.getSdkInitialized().get()) {
            return true;
        } else {
            return adRequest.shouldSkip();
        }
    }

    /**
     * The TLSv1.2 lookup result is discarded. Readiness is set only in onProviderInstalled; a
     * failed install only writes a log line, so initialized stays false.
     */
    public final void initTlsProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException ignored) {}

        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                Logger2.log("Provider install failed (" + errorCode + ") : SSL Problems may occurs", true);
            }

            @Override
            public void onProviderInstalled() {
                initialized.set(true);
                // Runs retryPending after 1 ms, so requests parked during the install are swept at
                // once rather than on the minute schedule.
                TaskExecutor.getInstance().getExecutor().scheduleRepeating(requestQueue, null, 1, TimeUnit.MILLISECONDS, false, DispatchTarget.BACKGROUND);
            }
        });
    }

    /**
     * The HttpRequest is built once, so the task and the callback share it and its HttpCallback. A
     * null response is re-queued before onFailure gets code 10000. A success delivers the body and
     * data, then clears the callback and calls notifyFinished. Any other response reports its code
     * and body; it is re-queued when isRetryable is false and canRetry is true, and finished
     * otherwise.
     */
    public final <T> Pair<HttpRequestTask<T>, ResultCallback<HttpResponse<T>>> createCallbackPair(@NonNull BaseRequest<T> adRequest) {
        HttpRequest<T> request = adRequest.createRequest();
        HttpRequestTask<T> task = new HttpRequestTask<>(request, adRequest.getResponseClass());
        ResultCallback<HttpResponse<T>> callback = response -> {
            if (response == null) {
                adRequest.prepareRetry();
                addPending(adRequest);
                request.getCallback().onFailure(request.getUrl(), 10000, "From some reason no Http Response");
            } else if (response.isSuccessful()) {
                request.getCallback().onSuccess(response.getBody(), request.getUrl(), response.getData());
                request.clearCallback();
                adRequest.notifyFinished();
            } else {
                request.getCallback().onFailure(request.getUrl(), response.getCode(), response.getBody());
                if (!response.isRetryable() && adRequest.canRetry()) {
                    adRequest.prepareRetry();
                    addPending(adRequest);
                } else {
                    request.clearCallback();
                    adRequest.notifyFinished();
                }
            }
        };
        return new Pair<>(task, callback);
    }

    /**
     * The first call runs the constructor, and with it the provider setup and the retry schedule.
     */
    public static AdRequestManager getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls cancel on each parked request under lock but leaves it in the map, then schedules
     * requestQueue with zero delay.
     */
    public void flushPending() {
        synchronized (lock) {
            for (Map.Entry<UUID, BaseRequest<?>> entry : pendingRequests.entrySet()) {
                entry.getValue().cancel();
            }
        }
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(requestQueue, response -> {
        }, 0, TimeUnit.MILLISECONDS, false, DispatchTarget.BACKGROUND);
    }

    public final void scheduleRetryTask() {
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(requestQueue, response -> {
        }, 1, TimeUnit.MINUTES, true, DispatchTarget.BACKGROUND);
    }

    /**
     * Works on a copy, so sends and callbacks never run while lock is held and cannot change the
     * map being iterated. While the process is not in the foreground, entries stay parked for a
     * later run.
     */
    private void retryPending() {
        Map<UUID, BaseRequest<?>> copiedPendingRequests = new HashMap<>();
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            copiedPendingRequests = new HashMap<>(pendingRequests);
        }
        if (!ClassUtils.isProcessInForeground(AppHarbr.getContext(), AppHarbr.getContext() != null ? AppHarbr.getContext().getPackageName() : null)) {
            return;
        }
        // retries are staggered 250 ms apart
        int timeAdder = 0;
        for (Map.Entry<UUID, BaseRequest<?>> entry : copiedPendingRequests.entrySet()) {
            // Skipped entries take no slot in the stagger. With three eligible entries, the delays
            // are 500, 750 and 1000 ms.
            if (entry.getValue().canRetry() && canSendRequest(entry.getValue())) {
                sendWithRetry(entry.getValue(), 500 + timeAdder, TimeUnit.MILLISECONDS, false, entry.getKey());
                timeAdder += 250;
            }
        }

    }

    /**
     * Handles the result like createCallbackPair, with three differences: a null response is not
     * re-queued, keyToRemove is removed on any non-null response, and when periodicCheck is true
     * the callback is kept and notifyFinished is not called.
     */
    public <T> void sendWithRetry(@NonNull final BaseRequest<T> adRequest, long time, @NonNull TimeUnit timeUnit, final boolean periodicCheck, @Nullable final UUID keyToRemove) {
        HttpRequest<T> request = adRequest.createRequest();
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(new HttpRequestTask<>(request, adRequest.getResponseClass()), response -> {
            if (response == null) {
                request.getCallback().onFailure(request.getUrl(), 10000, "From some reason no Http Response");
                if (!periodicCheck) {
                    request.clearCallback();
                    adRequest.notifyFinished();
                }
            } else if (response.isSuccessful()) {
                removePending(keyToRemove);
                request.getCallback().onSuccess(response.getBody(), request.getUrl(), response.getData());
                if (!periodicCheck) {
                    request.clearCallback();
                    adRequest.notifyFinished();
                }
            } else {
                request.getCallback().onFailure(request.getUrl(), response.getCode(), response.getBody());
                if (!response.isRetryable() && adRequest.canRetry()) {
                    adRequest.prepareRetry();
                    // A re-queued request gets a new UUID, so the keyToRemove entry is dropped
                    // first.
                    removePending(keyToRemove);
                    addPending(adRequest);
                } else {
                    if (!periodicCheck) {
                        request.clearCallback();
                        adRequest.notifyFinished();
                    }
                    removePending(keyToRemove);
                }
            }
        }, time, timeUnit, periodicCheck, DispatchTarget.BACKGROUND);
    }

    /**
     * A null key does nothing.
     */
    public final void removePending(@Nullable UUID keyToRemove) {
        if (keyToRemove != null) {
            synchronized (lock) {
                pendingRequests.remove(keyToRemove);
            }
        }
    }

    /**
     * Requests whose shouldPersist is false are dropped silently. Re-adding the same object
     * creates a second entry under a new key rather than replacing the first.
     */
    public final <T> void addPending(@NonNull BaseRequest<T> adRequest) {
        synchronized (lock) {
            if (adRequest.shouldPersist()) {
                pendingRequests.put(UUID.randomUUID(), adRequest);
            }
        }
    }

}
