/*
 * Mutable result passed to success callbacks. data may be replaced by a transformed bitmap, with
 * the original kept in previousData.
 */
package lib.sdk.core.common.image.loader;

import lib.sdk.core.common.image.Result;

import java.util.Map;

public final class Response<T> implements Result {
    /**
     * 被变换替换之前的原始数据
     */
    public T previousData;

    /**
     * 结果数据，可能是Bitmap
     */
    public T data;

    public String key;

    public boolean cached;

    public int code;

    public Map<String, String> headers;

    public Response() {
    }
}
