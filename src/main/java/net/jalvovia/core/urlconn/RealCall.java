/*
 * Runs one HTTP request over HttpURLConnection, either synchronously through execute or on the
 * dispatcher's executor through enqueue. execute registers the call as running, checks the
 * dispatcher's request limit and the canceled flag, then passes the request through any configured
 * interceptors, ending in performRequest. performRequest opens and configures the connection,
 * writes a POST body when present, waits for the status code and wraps the connection in a
 * UrlConnectionResponse. The call is removed from the running list when the request finishes or
 * fails.
 */
package net.jalvovia.core.urlconn;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import net.jalvovia.core.BuiltRequest;
import net.jalvovia.core.Callback;
import net.jalvovia.core.Dispatcher;
import net.jalvovia.core.Interceptor;
import net.jalvovia.core.Request;
import net.jalvovia.core.RequestBody;
import net.jalvovia.core.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: UrlConnectionClient.newCall 返回的 http 请求数据封装的客户端。
 * <p>
 * 该类实现了两个方法，RealCall.execute 和 RealCall.enqueue，提供了同步和异步的请求能力。
 */
public final class RealCall implements Cloneable {
    public Request request;
    public Dispatcher client;
    /**
     * Checked before the request starts and again after the status code arrives; when set, execute
     * or performRequest returns null.
     */
    public AtomicBoolean canceled = new AtomicBoolean(false);

    /**
     * @param request 具体的实现数据。
     * @param client  调度器，用于 execute 和 enqueue 的线程调度。
     *
     */
    public RealCall(Request request, Dispatcher client) {
        this.request = request;
        this.client = client;
    }

    /**
     * True only for a POST whose body is type 2 with at least one byte; the method is read from
     * this call's own request.
     */
    public final boolean hasByteBody(RequestBody requestBody) {
        if (requestBody != null && request != null) {
            if (!"POST".equalsIgnoreCase(((BuiltRequest) request).builder.method))
                return false;

            if (requestBody.type != 2) {
                return false;
            }
            if (requestBody.bytes != null) {
                if (requestBody.bytes.length > 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * @return 返回改请求的 Response 对象。
     * <p>
     * 同步调用网络请求，出现异常抛出 IOException。
     * 拦截器的调用
     * 超出并发上限或已取消时返回 null。
     */
    public final Response execute() throws IOException {
        // Moving the call from ready to running before counting puts this call inside the limit
        // check; for example, with maxRequests 5, 1 ready and 4 running including this one, 5 <= 5
        // lets it proceed.
        client.readyCalls().remove(this);
        client.runningCalls().add(this);
        int size = client.readyCalls().size();
        if (size + client.runningCalls().size() <= client.maxRequests() && !canceled.get()) {
            try {
                if (request.config != null) {
                    final List<Interceptor> interceptors = request.config.interceptors;
                    if (interceptors != null && interceptors.size() > 0) {
                        // Copies the configured list so the terminal interceptor appended next
                        // does not end up in the shared config list.
                        ArrayList<Interceptor> interceptors2 = new ArrayList<>(request.config.interceptors);
                        interceptors2.add(new Interceptor() {
                            @Override
                            public Response intercept(InterceptorChain chain) throws IOException {
                                RealInterceptorChain chain2 = (RealInterceptorChain) chain;
                                // Last link of the chain: sends whatever request the previous
                                // interceptor passed to proceed.
                                return performRequest(chain2.request);
                            }
                        });
                        // The chain starts at index 0, so the first interceptor runs here and each
                        // proceed call moves to the next one.
                        return interceptors2.get(0).intercept(new RealInterceptorChain(interceptors2, request));
                    }
                }
                return performRequest(request);
            } catch (Throwable e) {
                // Any failure, including runtime errors, reaches the caller as an IOException
                // carrying only the original message.
                throw new IOException(e.getMessage());
            } finally {
                client.runningCalls().remove(this);
            }
        }
        // Over the limit or canceled: undo the registration and report no response.
        client.runningCalls().remove(this);
        return null;
    }

    public final boolean hasContentTypeHeader() {
        return ((BuiltRequest) request).builder.headers != null && ((BuiltRequest) request).builder.headers.containsKey("Content-Type");
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The copy shares request and dispatcher but starts with a new, unset canceled flag.
        return new RealCall(request, client);
    }

    public final boolean hasStringBody(RequestBody requestBody) {
        if (requestBody == null || request == null || !"POST".equalsIgnoreCase(((BuiltRequest) request).builder.method) || requestBody.type != 1)
            return false;
        return !TextUtils.isEmpty(requestBody.content);
    }

    /**
     * Callbacks run on the executor thread; a null result, from the limit or cancellation, is
     * reported to onFailure as an IOException.
     */
    public final void enqueue(final Callback callback) {
        client.executorService().submit(new Runnable() {
            public final void run() {
                try {
                    Response execute = RealCall.this.execute();
                    if (execute == null) {
                        callback.onFailure(new IOException("response is null"));
                    } else {
                        callback.onResponse(execute);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }
        });
    }

    public final UrlConnectionResponse performRequest(Request request) throws IOException {
        try {
            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // Monitoring records the request.
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(((BuiltRequest) request).builder.url.url().toString()).openConnection());
            if (((BuiltRequest) request).builder.headers != null) {
                if (((BuiltRequest) request).builder.headers.size() > 0) {
                    for (Map.Entry<String, List<String>> entry : ((BuiltRequest) request).builder.headers.entrySet()) {
                        for (String str : entry.getValue()) {
                            httpURLConnection.addRequestProperty(entry.getKey(), str);
                        }
                    }
                }
            }
            if (request.config != null) {
                if (request.config.connectTimeoutUnit != null) {
                    // Timeouts are converted to milliseconds and cast to int as HttpURLConnection
                    // expects; a null unit leaves the connection's default.
                    httpURLConnection.setConnectTimeout((int) request.config.connectTimeoutUnit.toMillis(request.config.connectTimeout));
                }
                if (request.config.readTimeoutUnit != null) {
                    httpURLConnection.setReadTimeout((int) request.config.readTimeoutUnit.toMillis(request.config.readTimeout));
                }
            }
            if (((BuiltRequest) request).builder.body == null) {
                // Without a body the method is forced to GET, whatever the builder says.
                httpURLConnection.setRequestMethod("GET");
            } else {
                if (!hasContentTypeHeader() && ((BuiltRequest) request).builder.body.contentType != null) {
                    // Content-Type comes from the body's media type only when no explicit header
                    // was set.
                    httpURLConnection.addRequestProperty("Content-Type", ((BuiltRequest) request).builder.body.contentType.mediaType);
                }
                httpURLConnection.setRequestMethod(((BuiltRequest) request).builder.method);
                if ("POST".equalsIgnoreCase(((BuiltRequest) request).builder.method)) {
                    httpURLConnection.setDoOutput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    if (hasByteBody(((BuiltRequest) request).builder.body)) {
                        outputStream.write(((BuiltRequest) request).builder.body.bytes);
                    } else if (hasStringBody(((BuiltRequest) request).builder.body)) {
                        // String bodies are encoded with the platform default charset.
                        outputStream.write(((BuiltRequest) request).builder.body.content.getBytes());
                    }
                    outputStream.flush();
                    outputStream.close();
                }
            }
            httpURLConnection.connect();
            // Reading the response code sends the request and waits for the status line before the
            // cancel check.
            httpURLConnection.getResponseCode();
            if (canceled.get()) {
                httpURLConnection.disconnect();
                return null;
            }
            return new UrlConnectionResponse(httpURLConnection);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            client.runningCalls().remove(this);
        }
    }
}
