/*
 * Holds a status code, a payload, a string named previousData and optional headers. The
 * four-argument constructor casts an Object payload to T without checking, so a wrong type only
 * fails where data is used.
 */
package lib.sdk.core.common.image.result;

import lib.sdk.core.common.image.ImageEngine;

import java.util.Map;

public final class DataHolder<T> implements ImageEngine {
    public int code;

    public T data;

    public String previousData;

    public Map<String, String> headers;

    public Placeholder meta;

    public DataHolder(int label, T data, String previousData) {
        this.code = label;
        this.data = data;
        this.previousData = previousData;
    }

    public DataHolder(Object data, int label, Map<String, String> headers, String previousData) {
        this(label, (T) data, previousData);

        this.headers = headers;
    }
}
