package p.haeg.adcore;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdXmlParser {

    /**
     * The AD ID is wrapped with CDATA and some tags until we get to the AD ID:
     * <pre>
     * {@code
     * <!\[CDATA\[.*<tns:Ad>(.*)</tns:Ad>.*\]\]>
     * }
     * </pre>
     */
    @Nullable
    public static String unwrapAd(@Nullable String adId) {
        // Null or empty input comes back as is.
        if (TextUtils.isEmpty(adId)) {
            return adId;
        }

        final String CDATA_START = "<![CDATA[";
        // The end marker here is the HTML-escaped form "]]&gt;", not a literal "]]>".
        final String CDATA_END = "]]&gt;";
        final String TNS_AD_START = "<tns:Ad>";
        final String TNS_AD_END = "</tns:Ad>";

        // Each slice only removes a prefix that is actually there, so input without CDATA still
        // has its tns:Ad tag removed.
        adId = sliceBetween(adId, CDATA_START, CDATA_END);
        return sliceBetween(adId, TNS_AD_START, TNS_AD_END);
    }

    /**
     * Use this method in order to parse a given {@param xmlContent} and to get back a {@link Set<String>} that
     * contains all the TEXT of the nodes in the XML
     */
    @NonNull
    public static Set<String> parseTextNodes(@Nullable String xmlContent) throws XmlPullParserException, IOException {
        final Set<String> uniqueAdIds = new HashSet<>();

        if (TextUtils.isEmpty(xmlContent)) {
            return uniqueAdIds;
        }

        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmlContent));
        int eventType = xpp.getEventType();
        // Whitespace-only text nodes are skipped, and entities are decoded through Html.fromHtml;
        // duplicates collapse in the set.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                String text = xpp.getText().trim();
                if (text.length() > 0) {
                    uniqueAdIds.add(Html.fromHtml(text).toString());
                }
            }
            eventType = xpp.next();
        }
        return uniqueAdIds;
    }

    @NonNull
    public static String sliceBetween(@NonNull String str, @NonNull String start, @NonNull String end) {

        // remove start & trim
        String startsWithStart = str.trim();
        // If the string does not start with start, it comes back trimmed but otherwise unchanged;
        // if end is missing, everything after start is kept.
        if (startsWithStart.length() > 0 && startsWithStart.startsWith(start)) {
            startsWithStart = startsWithStart.substring(start.length());
            int endPos = startsWithStart.indexOf(end);
            if (endPos != -1 && endPos <= startsWithStart.length()) {
                startsWithStart = startsWithStart.substring(0, endPos);
            } else {
                Logger2.log("Slice - Didn't find: " + end, true);
            }
        }

        return startsWithStart;
    }
}
