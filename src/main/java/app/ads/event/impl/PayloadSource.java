/*
 * A single-method interface that turns a key into a JSON object, with no caching here.
 */
package app.ads.event.impl;

import org.json.JSONObject;

/**
 * Builds an event's params when they are first read.
 */
public interface PayloadSource {
    JSONObject toJson(String key);
}
