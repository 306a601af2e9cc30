/*
 * Binds MemoryBase to AdEvent under the name "Batch", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class BatchMemory extends MemoryBase<AdEvent> {

    public BatchMemory(LogConfig config) {
        super(config, "Batch");
    }
}
