/*
 * Abstract HTTP response exposing status code, message, headers and a closeable body, where close
 * releases the connection; UrlConnectionResponse implements it over HttpURLConnection.
 */
package net.jalvovia.core;

import java.io.Closeable;
import java.io.IOException;

import net.jalvovia.core.urlconn.ResponseBody;

/**
 * @Description: HTTP 响应封装。
 */
public abstract class Response implements Closeable{
    public abstract ResponseBody body();
    /**
     * @return 返回 HTTP code。
     */
    public abstract int code();

    public abstract Headers headers();

    /**
     * 释放网络链接
     */
    @Override
    public abstract void close();
    /**
     * 判断响应是否成功。
     */
    public abstract boolean isSuccessful();

    public abstract String message() throws IOException;
}
