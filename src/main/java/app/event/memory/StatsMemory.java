/*
 * Binds MemoryBase to AdEvent under the name "Stats", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class StatsMemory extends MemoryBase<AdEvent> {

    public StatsMemory(LogConfig config) {
        super(config, "Stats");
    }
}
