/*
 * Binds MemoryBase to AdEvent under the name "AdV3Memory", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class AdV3Memory extends MemoryBase<AdEvent> {

    public AdV3Memory(LogConfig config) {
        super(config, "AdV3Memory");
    }
}
