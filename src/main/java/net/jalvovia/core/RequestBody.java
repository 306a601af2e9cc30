/*
 * Request payload with a media type and either text (type 1) or bytes (type 2); RealCall writes
 * only POST bodies whose type matches and whose content is non-empty.
 */
package net.jalvovia.core;

/**
 * @Description: HTTP 请求体，包含 MediaType 以及字符串或字节内容
 */
public class RequestBody{
    public MediaType contentType;
    public int type;
    public String content;
    public byte[] bytes;

    public RequestBody() {
    }

    public RequestBody(MediaType contentType, String content) {
        this.contentType = contentType;
        this.content = content;
        this.type = 1;

    }

    public RequestBody(MediaType contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
        this.type = 2;
    }
}
