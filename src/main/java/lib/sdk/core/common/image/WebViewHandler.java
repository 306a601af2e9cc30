package lib.sdk.core.common.image;

/**
 * Marks a result that a web view shows as text.
 */
public interface WebViewHandler {
}
