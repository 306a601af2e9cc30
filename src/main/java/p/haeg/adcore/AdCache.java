/*
 * Keeps reflection results per ReflectionId in a HashMap and mirrors every write into PrefsStore
 * under the id's name(). The constructor either fills the map from the store or deletes store
 * keys. Writes go through updateEntry, which reaches storeEntry only when the new result differs
 * from the cached one, and storeEntry updates map and store together. Reads through getEntry and
 * hasEntry look only at the map, so a stored entry is seen only after loadFromStore has loaded its
 * id.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory copy of reflection results, kept alongside PrefsStore under each id's name.
 */
public class AdCache {
    public final Map<ReflectionId, ResultHolder<CacheEntry>> adCache = new HashMap<>();

    public AdCache(boolean isRemoveOperation, ReflectionId... ids) {
        // With no ids the map stays empty and PrefsStore is not touched.
        if (ids.length < 1) return;
        if (isRemoveOperation) {
            // A remove only deletes store keys; the map of a new instance is empty anyway.
            deleteEntries(ids);
        } else {
            loadFromStore(ids);
        }
    }

    public final void loadFromStore(ReflectionId... ids) {
        // Ids with no stored key are skipped, so hasEntry stays false for them.
        for (ReflectionId id : ids)
            if (PrefsStore.getInstance().contains(id.name()))
                adCache.put(id, PrefsStore.getInstance().getObject(id.name(), CacheEntry.class));
    }

    public final void deleteEntries(ReflectionId[] ids) {
        List<String> entriesToDelete = new ArrayList<>();
        for (ReflectionId id : ids)
            if (PrefsStore.getInstance().contains(id.name()))
                entriesToDelete.add(id.name());
        // removeAll is still called when no id matched, with an empty array.
        PrefsStore.getInstance().removeAll(entriesToDelete.toArray(new String[entriesToDelete.size()]));
    }

    public void updateEntry(ReflectionId id, @Nullable ResultHolder<CacheEntry> cacheRecord) {
        // Null or empty results and the UNCACHEABLE id never reach the map or the store.
        if (cacheRecord == null || cacheRecord.isEmpty()) return;
        if (id == ReflectionId.UNCACHEABLE) return;
        if (adCache.containsKey(id)) {
            ResultHolder<CacheEntry> holder = adCache.get(id);
            // A change in size is enough to store. Otherwise elements are compared by index:
            // cached [a, b] against new [a, c] differs at index 1 and is stored, while [a, b]
            // again writes nothing.
            if (holder.size() != cacheRecord.size()) {
                storeEntry(id, cacheRecord);
                return;
            }
            for (int i = 0; i < holder.size(); i++) {
                if (!holder.get(i).equals(cacheRecord.get(i))) {
                    storeEntry(id, cacheRecord);
                    return;
                }
            }
        } else {
            storeEntry(id, cacheRecord);
        }
    }

    /**
     * Map and store are written in this order and with the same holder, so both copies agree after
     * the call.
     */
    public final void storeEntry(ReflectionId id, @NonNull ResultHolder<CacheEntry> cacheRecord) {
        adCache.put(id, cacheRecord);
        PrefsStore.getInstance().putCached(id.name(),cacheRecord);
    }

    @Nullable
    public ResultHolder<CacheEntry> getEntry(ReflectionId id) {
        return adCache.get(id);
    }

    public boolean hasEntry(ReflectionId id) {
        return adCache.containsKey(id);
    }
}
