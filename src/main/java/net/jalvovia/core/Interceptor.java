/*
 * intercept returns a Response or throws IOException. The nested chain's proceed takes a Request
 * and yields the Response from further down.
 */
package net.jalvovia.core;

import java.io.IOException;

/**
 * Sees each request of a call in list order; it hands on with chain.proceed.
 */
public interface Interceptor {
    Response intercept(InterceptorChain chain) throws IOException;

    interface InterceptorChain {
        Response proceed(Request request) throws IOException;
    }
}
