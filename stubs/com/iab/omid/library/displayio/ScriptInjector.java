// Stand-in for the IAB Open Measurement SDK's ScriptInjector (the partner build is not served):
// puts the script into the page's head, or in front of the page when it has none.
package com.iab.omid.library.displayio;

public final class ScriptInjector {
    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        int head = html.indexOf("<head>");
        if (head >= 0) {
            return html.substring(0, head + 6) + tag + html.substring(head + 6);
        }
        return tag + html;
    }
}
