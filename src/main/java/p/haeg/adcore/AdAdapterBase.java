/*
 * Holds the state shared by mediation adapters, all taken from the MediationParams in the
 * constructor: the reporter, the publisher listener, a weak reference to the mediated ad, its
 * format, the shared coroutine scope with an event bus built on it, and the bidding config.
 * Lifecycle and state calls go to the optional inner adapter when one is set, and getAdState falls
 * back to UNKNOWN when none is. Subclasses supply onStart, onReset and getAdObject. initAd runs
 * onStart then onReset, and destroy tears everything down.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.CoroutineScope;

public abstract class AdAdapterBase<T> implements AdController {

    public final EventsBridge reporter;
    public String adUnitId;
    public AdEventListener2 adapter;
    /**
     * Held weakly so this wrapper does not keep the mediated ad alive; get() can return null once
     * it is collected, and the field itself is null after destroy.
     */
    public WeakReference<T> adObject;
    public final AdFormat adFormat;
    public EventBus eventDispatcher;
    public CoroutineScope scope;
    public AdConfig config;
    public AHListener listener;

    public AdAdapterBase(@NonNull MediationParams mediationParams) {
        this.reporter = mediationParams.getInternalEventsBridge();
        this.listener = mediationParams.getPublisherEvents();
        this.adObject = new WeakReference<>((T) mediationParams.getAdObject());
        this.adFormat = mediationParams.getAdFormat();
        this.scope = AdScopeProvider.INSTANCE.getSharedScope();
        // The bus is bound to the shared scope fetched on the line above, so the scope must be
        // assigned first.
        this.eventDispatcher = new EventBus(scope);
        this.config = mediationParams.getInAppBidding();
    }

    public abstract void onStart();

    public abstract void onReset();

    @Override
    public void destroy() {
        // The inner adapter is released first, then every reference is dropped and the bus cleared
        // before the scope is cancelled; later calls that read eventDispatcher, scope or adObject
        // see null.
        releaseAdapter();
        listener = null;
        if (adObject != null) {
            adObject.clear();
            adObject = null;
        }
        config = null;
        if (eventDispatcher != null) {
            eventDispatcher.clear();
        }
        eventDispatcher = null;
        AdScopeProvider.INSTANCE.cancelScope(scope);
        scope = null;
    }

    @Override
    public void start() {
        if (adapter != null) {
            adapter.start();
        }
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {

    }

    @Nullable
    public abstract Object getAdObject();

    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void initAd() {
        onStart();
        onReset();
    }

    @Override
    public AdResult getAdResult() {
        // Always reports UNKNOWN, whatever the inner adapter's state, unlike getAdState, which
        // asks that adapter.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdStateResult getAdState() {
        if (adapter != null) return adapter.getAdState();
        return AdStateResult.UNKNOWN;
    }

    @Override
    public Object getAd() {
        return getAdObject();
    }

    @Override
    public void show() {
        // onReset runs before each show so subclasses can reset per-impression state; show on the
        // inner adapter is skipped when none exists.
        onReset();

        if (adapter != null) adapter.show();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

}
