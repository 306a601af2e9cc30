/*
 * Plain holder of an error code, message and cause, matching the arguments of onError.
 */
package lib.sdk.core.common.image.loader;

public final class LoadError {
    public int errorCode;
    public String errorMessage;
    public Throwable cause;

    public LoadError(int errorCode, String errorMessage, Throwable cause) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }
}
