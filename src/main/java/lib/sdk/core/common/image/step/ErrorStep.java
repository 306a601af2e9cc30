/*
 * Ends a request on failure. It stores a LoadError built from code, message and cause on the
 * request before calling callbackWrapper.onError with the same three values, so the error is
 * already readable on the request when the callback runs.
 */
package lib.sdk.core.common.image.step;

import lib.sdk.core.common.image.loader.ImageRequest;
import lib.sdk.core.common.image.loader.LoadError;

/**
 * Records the failure on the request and reports it to its callback.
 */
public final class ErrorStep implements RequestStep {
    public final int code;
    public final String message;
    public final Throwable cause;

    public ErrorStep(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String getName() {
        return "error";
    }

    @Override
    public void execute(ImageRequest request) {
        request.loadError = new LoadError(code, message, cause);
        request.callbackWrapper.onError(code, message, cause);
    }
}
