/*
 * Two outcomes of an enqueued call: an IOException on failure, or the Response.
 */
package net.jalvovia.core;

import java.io.IOException;

/**
 * Result of an enqueued call, delivered on the dispatcher's worker thread.
 */
public interface Callback {
    void onFailure(IOException e);

    void onResponse(Response response);
}
