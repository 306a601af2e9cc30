/*
 * Walks the interceptor list by position with one shared index per chain; proceed stores the
 * request it is given and hands the same chain to the next interceptor.
 */
package net.jalvovia.core.urlconn;

import net.jalvovia.core.Interceptor;
import net.jalvovia.core.Request;
import net.jalvovia.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RealInterceptorChain implements Interceptor.InterceptorChain {
    public List<Interceptor> interceptors;
    public Request request;
    public int index = 0;

    public RealInterceptorChain(ArrayList<Interceptor> interceptors, Request request) {
        this.interceptors = interceptors;
        this.request = request;
    }

    public final Response proceed(Request request) throws IOException {
        this.request = request;
        index++;
        // For example, with [A, terminal], A runs at index 0, and A's proceed moves to index 1 and
        // runs the terminal interceptor; a further proceed gives null.
        if (index >= interceptors.size()){

            return null;
        }
        return interceptors.get(index).intercept(this);
    }
}
