/*
 * Keeps, per ad format, a map from a weakly held publisher ad object to the controller of type T
 * that tracks it. WeakReference does not override equals, so no key can be found by hashing. Every
 * lookup, state query and removal therefore scans the entries and compares live referents with
 * equals. addAd files an entry under its format's map, and getAd, removeAd and the state getters
 * later find it by the same ad object. destroyAll and clearAll sweep all five maps under one lock.
 */
package p.haeg.adcore;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdInstanceRegistry<T extends AdController> {
    /**
     * Each map holds one format. ConcurrentHashMap lets scans run while other threads add or
     * remove entries, without ConcurrentModificationException. It rejects null values, so addAd
     * with a null controller throws NullPointerException. An entry whose referent was collected
     * can no longer be matched, so it stays until clearAll empties the map.
     */
    public final Map<WeakReference<Object>, T> bannerMap = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> interstitialMap = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedMap = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> nativeMap = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInterstitialMap = new ConcurrentHashMap<>();

    public AdStateResult getInterstitialState(@NonNull Object adObject) {
        if (adObject == null) {
            return AdStateResult.UNKNOWN;
        }
        return getStateInMap(this.interstitialMap, adObject);
    }

    public AdStateResult getRewardedInterstitialState(@NonNull Object adObject) {
        if (adObject == null) {
            return AdStateResult.UNKNOWN;
        }
        return getStateInMap(this.rewardedInterstitialMap, adObject);
    }

    public AdStateResult getRewardedState(@NonNull Object adObject) {
        if (adObject == null) {
            return AdStateResult.UNKNOWN;
        }
        return getStateInMap(this.rewardedMap, adObject);
    }

    /**
     * Returns the state of the first entry whose live referent equals obj, or UNKNOWN when none
     * matches. If the same object was added twice, each time under its own WeakReference, which
     * state comes back depends on map iteration order.
     */
    public final AdStateResult getStateInMap(Map<WeakReference<Object>, T> map, Object obj) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(obj)) {
                return entry.getValue().getAdState();
            }
        }
        return AdStateResult.UNKNOWN;
    }

    public AdStateResult getInterstitialStateByUnitId(@NonNull String adUnitId) {
        return getStateByUnitId(this.interstitialMap, adUnitId);
    }

    public AdStateResult getRewardedInterstitialStateByUnitId(@NonNull String adUnitId) {
        return getStateByUnitId(this.rewardedInterstitialMap, adUnitId);
    }

    public AdStateResult getRewardedStateByUnitId(@NonNull String adUnitId) {
        return getStateByUnitId(this.rewardedMap, adUnitId);
    }

    /**
     * Destroys every controller before emptying the map, so no controller is dropped while still
     * active. Unlike destroyMapEntries, this also removes the entries.
     */
    public final void clearMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().destroy();
        }
        map.clear();
    }

    public void removeAllBanners(@NonNull List<ViewGroup> list) {
        // Each view is removed as a banner key; a view that was never added matches nothing and is
        // ignored.
        for (int i2 = 0; i2 != list.size(); i2++) {
            removeAd(AdFormat.BANNER, list.get(i2));
        }
    }

    /**
     * Matches on the controller's ad unit id instead of the ad object, but still skips entries
     * whose referent was collected. For example, two live interstitials on the same unit id yield
     * whichever entry the iteration meets first.
     */
    public final AdStateResult getStateByUnitId(Map<WeakReference<Object>, T> map, String str) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            WeakReference<Object> key = entry.getKey();
            boolean equals = str.equals(entry.getValue().getAdUnitId());
            if (key != null && key.get() != null && equals) {
                return entry.getValue().getAdState();
            }
        }
        return AdStateResult.UNKNOWN;
    }

    public void destroyAll() {
        // Locks on the class object, so destroyAll and clearAll exclude each other across all
        // registry instances. The maps stay filled here; only each controller's tracking and data
        // are reset.
        synchronized (AdInstanceRegistry.class) {
            destroyMapEntries(this.bannerMap);
            destroyMapEntries(this.interstitialMap);
            destroyMapEntries(this.rewardedMap);
            destroyMapEntries(this.nativeMap);
            destroyMapEntries(this.rewardedInterstitialMap);
        }
    }

    /**
     * Keeps the entries, so getAd and the state getters still find these controllers afterwards.
     */
    public final void destroyMapEntries(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().stopTracking();
            entry.getValue().clearData();
        }
    }

    public void removeAd(AdFormat adFormat, @NonNull Object obj) {
        // A null object returns without touching any map, and a format outside the five listed
        // does nothing.
        if (obj == null) {
            return;
        }
        switch (adFormat) {
            case BANNER:
                removeEntry(this.bannerMap, obj);
                return;
            case INTERSTITIAL:
                removeEntry(this.interstitialMap, obj);
                return;
            case REWARDED:
                removeEntry(this.rewardedMap, obj);
                return;
            case NATIVE:
                removeEntry(this.nativeMap, obj);
                return;
            case REWARDED_INTERSTITIAL:
                removeEntry(this.rewardedInterstitialMap, obj);
                return;
            default:
                return;
        }
    }

    public final void removeEntry(@NonNull Map<WeakReference<Object>, T> map, @NonNull Object obj) {
        // Finds the first live match, destroys its controller, then removes that exact
        // WeakReference instance. Removing by the ad object would never match, because keys
        // compare by reference identity. Clearing the reference does not change that identity, so
        // map.remove still finds the key. At most one entry goes per call.
        WeakReference<?> weakReference = null;
        Iterator<Map.Entry<WeakReference<Object>, T>> it = map.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<WeakReference<Object>, T> next = it.next();
                if (next.getKey() != null && next.getKey().get() != null && next.getKey().get().equals(obj)) {
                    next.getValue().destroy();
                    weakReference = next.getKey();
                    break;
                }
            } else {
                break;
            }
        }
        if (weakReference != null) {
            weakReference.clear();
            map.remove(weakReference);
        }
    }

    public void clearAll() {
        synchronized (AdInstanceRegistry.class) {
            clearMap(this.bannerMap);
            clearMap(this.interstitialMap);
            clearMap(this.nativeMap);
            clearMap(this.rewardedMap);
            clearMap(this.rewardedInterstitialMap);
        }
    }

    public void addAd(AdFormat adFormat, Object obj, T t) {
        // Each call wraps obj in a new WeakReference, so adding the same object twice makes two
        // entries instead of replacing one. Only the weak key is held, so the map alone does not
        // keep the ad alive.
        switch (adFormat) {
            case BANNER:
                this.bannerMap.put(new WeakReference<>(obj), t);
                return;
            case INTERSTITIAL:
                this.interstitialMap.put(new WeakReference<>(obj), t);
                return;
            case REWARDED:
                this.rewardedMap.put(new WeakReference<>(obj), t);
                return;
            case NATIVE:
                this.nativeMap.put(new WeakReference<>(obj), t);
                return;
            case REWARDED_INTERSTITIAL:
                this.rewardedInterstitialMap.put(new WeakReference<>(obj), t);
                return;
            default:
                return;
        }
    }

    @Nullable
    public T getAd(AdFormat adFormat, @NonNull Object obj) {
        if (obj == null) {
            return null;
        }
        switch (adFormat) {
            case BANNER:
                return getAdFromMap(this.bannerMap, obj);
            case INTERSTITIAL:
                return getAdFromMap(this.interstitialMap, obj);
            case REWARDED:
                return getAdFromMap(this.rewardedMap, obj);
            case NATIVE:
                return getAdFromMap(this.nativeMap, obj);
            case REWARDED_INTERSTITIAL:
                return getAdFromMap(this.rewardedInterstitialMap, obj);
            default:
                return null;
        }
    }

    @Nullable
    public final T getAdFromMap(@NonNull Map<WeakReference<Object>, T> map, @NonNull Object obj) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(obj)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
