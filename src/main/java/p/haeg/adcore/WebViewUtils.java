package p.haeg.adcore;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewUtils {

    public static WebView findWebViewInActivity(@Nullable Activity topActivity) {
        return Optional.ofNullable(topActivity)
                .map(activity -> activity.getWindow())
                .map(window -> window.getDecorView())
                .map(decorView -> decorView.getRootView())
                .map(rootView -> findWebView(rootView))
                .orElse(null);
    }

    public static boolean isEmptyJson(@Nullable String tags) {

        // "[]" and the literal string "null" count as empty, as well as null or "".
        return TextUtils.isEmpty(tags) || tags.equals("[]") || tags.equals("null");
    }

    /**
     * Depth-first search that returns the first WebView found; ViewStub and VideoView subtrees are
     * not searched.
     */
    public static WebView findWebView(View view) {
        if (view == null) {
            return null;
        }

        if (view instanceof WebView) {
            return (WebView) view;
        } else if (view instanceof ViewStub) {
            return null;
        } else if (view instanceof VideoView) {
            return null;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Chrome major version, or 0 when it is absent; for example "Chrome/120.0.1" gives
     * 120.
     */
    public static int parseChromeVersion(@Nullable String mUserAgent) {
        if (TextUtils.isEmpty(mUserAgent)) {
            return 0;
        }
        // The regex needs one character before "Chrome", so a user agent that begins with
        // "Chrome/" does not match.
        Pattern pattern = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)");
        Matcher matcher = pattern.matcher(mUserAgent);
        if (matcher.find()) {
            String[] versionArr = matcher.group(0).split("/");
            if (versionArr.length > 1) {
                String[] versionParts = versionArr[1].split("\\.");
                // A version without a dot, such as "Chrome/120", returns 0.
                if (versionParts.length > 1) {
                    return Integer.parseInt(versionParts[0]);
                }
            }
        }
        return 0;
    }

    /**
     * Returns all matches of the given pattern in the given text.
     *
     * @param matchWith - the text to search in.
     * @param host      - The regex pattern you wish to match.
     * @return the results as a HashSet. If none are present - returns an empty HashSet.
     */
    public static @NonNull Set<String> extractMatches(@Nullable String matchWith, @Nullable Pattern host) {
        // Create a set to store the result
        HashSet<String> result = new HashSet<>();
        // Check if both are set. If not - no need to try and extract
        if (!TextUtils.isEmpty(matchWith) && host != null) {
            Matcher matcher = host.matcher(matchWith);
            while (matcher.find()) {
                // Exceptions are logged per match, so one bad match does not end the scan.
                try {
                    // A match may hold several host names inside quotes,
                    // so each quoted part is matched again.
                    String[] hosts = Html.fromHtml(matcher.group()).toString().split("[\"']");
                    // Since they are separated by the " and ' we split to an array
                    // The first part is always added.
                    result.add(hosts[0]);
                    // Parts shorter than 11 characters are skipped, and only the first match
                    // inside each part is added.
                    for (int i = 1; i < hosts.length; i++) {
                        // Only parts of at least 11 characters are checked
                        if (hosts[i].length() >= 11) {
                            // Second regex check
                            Matcher secondMatcher = host.matcher(hosts[i]);
                            // If we find we add it.
                            if (secondMatcher.find()) {
                                result.add(secondMatcher.group());
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        // Return our HashSet
        return result;
    }
}
