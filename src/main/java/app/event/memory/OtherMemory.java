/*
 * Binds MemoryBase to AdEvent under the name "Other", passing the LogConfig through.
 */
package app.event.memory;

import app.ads.event.AdEvent;
import sdk.ads.core.log.event.base.model.config.LogConfig;

public final class OtherMemory extends MemoryBase<AdEvent> {

    public OtherMemory(LogConfig config) {
        super(config, "Other");
    }
}
