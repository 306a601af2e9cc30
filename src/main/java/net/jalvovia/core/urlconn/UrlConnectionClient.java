/*
 * ClientConfig backed by HttpURLConnection; each client owns a dispatcher, and newCall attaches
 * this config to the request so its timeouts and interceptors apply when the call runs.
 */
package net.jalvovia.core.urlconn;

import android.text.TextUtils;

import net.jalvovia.core.BuiltRequest;
import net.jalvovia.core.ClientConfig;

/**
 * @Description:
 * 构造方法里面传入一个 ClientConfig.Builder 。
 * 然后 由 Client.newCall 的返回的 RealCall 进行实现。
 */
public final class UrlConnectionClient extends ClientConfig {
    public UrlConnectionDispatcher dispatcher = new UrlConnectionDispatcher();

    public UrlConnectionClient(Builder builder) {

        super(builder);
    }

    @Override
    public final RealCall newCall(BuiltRequest request) {
        request.config = this;
        // A request with no url or an empty url string gets null instead of a call; accepted calls
        // are registered in the dispatcher's call list.
        if (request.builder.url != null) {
            request.builder.url.url();
            if (!TextUtils.isEmpty(request.builder.url.url().toString())) {
                RealCall realCall = new RealCall(request, dispatcher);
                dispatcher.calls.add(realCall);
                return realCall;
            }
            return null;
        }
        return null;
    }
}
