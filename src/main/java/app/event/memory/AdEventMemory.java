/*
 * Binds MemoryBase to AdEvent under the name "AdEventMemory", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class AdEventMemory extends MemoryBase<AdEvent> {

    public AdEventMemory(LogConfig config) {
        super(config, "AdEventMemory");
    }
}
