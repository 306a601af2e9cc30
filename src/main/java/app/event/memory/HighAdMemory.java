/*
 * Binds MemoryBase to AdEvent under the name "HighAd", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class HighAdMemory extends MemoryBase<AdEvent> {

    public HighAdMemory(LogConfig config) {
        super(config, "HighAd");
    }
}
