/*
 * Base request type carrying the client config, with a nested builder that collects url, method,
 * headers, an optional tag and a body for BuiltRequest.
 */
package net.jalvovia.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: Http请求的封装，封装成了抽象类。
 * 抽象出了 url，header 的封装。
 */

public abstract class Request {
    public ClientConfig config;

    public static final class RequestBuilder extends Object
    {
        public HttpUrl url;
        /**
         * Each header name maps to a list of values; RealCall sends every value as its own request
         * property.
         */
        public Map<String, List<String>> headers;
        public Object tag;
        public String method;
        public RequestBody body;

        public RequestBuilder()
        {
            this.headers = new HashMap<>();
        }

        public final void addHeader(String key, String value)
        {
            if (!headers.containsKey(key))
            {
                headers.put(key, new ArrayList<>());
            }
            headers.get(key).add(value);
        }

        public final void setUrl(String url)
        {
            this.url = HttpUrl.parse(url);
        }

        public final void reset()
        {
            // Restores a GET without a body; url, headers and tag are kept.
            this.method = "GET";
            this.body = null;
        }

        public RequestBuilder(Request request)
        {
            // Works only for a BuiltRequest; the headers map is shared, not copied, so addHeader
            // on either builder changes both.
            RequestBuilder builder = ((BuiltRequest) request).builder;
            this.url = builder.url;
            this.method = builder.method;
            this.headers = builder.headers;
            this.tag = builder.tag;
            this.body = builder.body;
        }
    }
}
