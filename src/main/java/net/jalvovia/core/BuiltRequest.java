/*
 * Concrete Request holding a RequestBuilder; RealCall casts requests to this type to read url,
 * method, headers and body.
 */
package net.jalvovia.core;

import net.jalvovia.core.Request.RequestBuilder;

public final class BuiltRequest extends Request {
    public final RequestBuilder builder;

    public BuiltRequest(net.jalvovia.core.Request.RequestBuilder builder) {
        this.builder = builder;
    }


    @Override
    public final String toString() {
        return "";
    }
}
