/*
 * Holds per-client timeouts and the interceptor list, copied from a Builder at construction;
 * subclasses turn a BuiltRequest into a RealCall. RealCall reads the connect and read timeouts,
 * with their units, and the interceptors from the config attached to each request.
 */
package net.jalvovia.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalvovia.core.urlconn.RealCall;

/**
 * @Description:请求配置类
 */
public abstract class ClientConfig implements Cloneable{
    public long writeTimeout;
    public List<Interceptor> interceptors;
    public TimeUnit readTimeoutUnit;
    public long readTimeout;
    public long connectTimeout;
    public TimeUnit connectTimeoutUnit;
    public TimeUnit writeTimeoutUnit;

    public ClientConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;

        this.readTimeout = builder.readTimeout;

        this.writeTimeout = builder.writeTimeout;

        ArrayList<Interceptor> arrayList = builder.interceptors;

        this.connectTimeoutUnit = builder.connectTimeoutUnit;
        this.readTimeoutUnit = builder.readTimeoutUnit;
        this.writeTimeoutUnit = builder.writeTimeoutUnit;
        // The builder's list is stored by reference, not copied, so interceptors added to that
        // builder later are seen by this config too.
        this.interceptors = arrayList;
    }

    public abstract RealCall newCall(BuiltRequest request);

    /**
     * Mutable builder with public fields; all three timeouts default to 10000 milliseconds.
     */
    public static final class Builder {
        public long connectTimeout = 10_000;
        public long readTimeout;
        public long writeTimeout;
        public TimeUnit connectTimeoutUnit;
        public TimeUnit readTimeoutUnit;
        public TimeUnit writeTimeoutUnit;
        public final ArrayList<Interceptor> interceptors = new ArrayList<>();

        public Builder() {
            this.connectTimeout = 10_000;
            this.readTimeout = 10_000;
            this.writeTimeout = 10_000;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            this.connectTimeoutUnit = timeUnit;
            this.readTimeoutUnit = timeUnit;
            this.writeTimeoutUnit = timeUnit;
        }

        // 参数未被使用，效果与无参构造相同
        public Builder(int i) {
            // connectTimeout keeps its field default of 10000, so this constructor ends with the
            // same values as the no-argument one.
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            this.connectTimeoutUnit = timeUnit;
            this.readTimeout = 10_000;
            this.readTimeoutUnit = timeUnit;
            this.writeTimeout = 10_000;
            this.writeTimeoutUnit = timeUnit;
        }

        /**
         * Copies all three timeouts and their units from an existing config; interceptors stays
         * the fresh empty list from its field initializer.
         */
        public Builder(ClientConfig clientConfig) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            this.connectTimeout = clientConfig.connectTimeout;
            this.connectTimeoutUnit = clientConfig.connectTimeoutUnit;
            this.readTimeout = clientConfig.readTimeout;
            this.readTimeoutUnit = clientConfig.readTimeoutUnit;
            this.writeTimeout = clientConfig.writeTimeout;
            this.writeTimeoutUnit = clientConfig.writeTimeoutUnit;
        }

    }
}
