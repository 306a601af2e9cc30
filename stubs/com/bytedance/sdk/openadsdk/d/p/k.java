// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) log settings object:
// plain fields that the host sets, and a(json) wrapping a stats JSON into a log event.
package com.bytedance.sdk.openadsdk.d.p;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import app.ads.Resolver;
import app.ads.event.AdEvent;
import app.ads.event.EventMeta;
import app.ads.event.impl.LogEvent;
import sdk.ads.core.log.event.base.PluginInfo;

public class k {
    private static final AtomicLong ORDER = new AtomicLong();

    public boolean debug;
    public String tag;
    public Resolver resolver;
    public PluginInfo pluginInfo;
    public boolean extendedStats;

    /** Logging on. */
    public boolean c() {
        return debug;
    }

    /** Log tag prefix. */
    public String o() {
        return tag;
    }

    public Resolver m() {
        return resolver;
    }

    public PluginInfo h() {
        return pluginInfo;
    }

    /** Per-memory stats wanted. */
    public boolean l() {
        return extendedStats;
    }

    /** A stats event (type 2) holding the JSON, stamped now. */
    public AdEvent a(JSONObject json) {
        LogEvent event = new LogEvent(UUID.randomUUID().toString(), json);
        long now = System.currentTimeMillis();
        event.type = 2;
        event.createTime = now;
        event.genTime = String.valueOf(now);
        event.eventMeta = new EventMeta(now, ORDER.incrementAndGet());
        return event;
    }
}
