/*
 * Static helpers that turn a text and a style JSON into a width and height, using Android's text
 * measuring. measureText handles the general case, and measureLogo reuses it for a single-line
 * label and adds room for the icon. Nothing is cached: each call parses the JSON again and builds
 * a new paint.
 */
package app.layout.measure;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Measures template texts with a TextPaint from the style JSON (fontSize, letterSpacing,
 * lineHeight, maxWidth, fontWeight). A line is fontSize * lineHeight * 1.2 tall.
 */
public final class TextLayoutHelper {
    /** Widget types whose size is not taken from their content. */
    public static final Set<String> FIXED_SIZE_TYPES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("close", "dislike", "image", "video")));

    /** Text of the logo that the host sets in place of the ad network's own. */
    public static volatile String customLogo;

    public static boolean hasCustomLogo() {
        return customLogo != null;
    }

    /**
     * A logo is a square icon followed by its label: the custom logo's text when extra is null,
     * else the content after its "adx:" prefix.
     */
    public static DynamicWidgetMeasurer.UnitSize measureLogo(DynamicWidgetMeasurer.UnitSize size, String content,
                                                             String styleJson, String extra) {
        // With extra null the label is customLogo, which may itself be null and is then measured
        // as an empty string.
        String label = extra == null ? customLogo : content.substring(content.indexOf("adx:") + 4);
        DynamicWidgetMeasurer.UnitSize text = measureText(label, styleJson, true);
        // The icon is square, with a side equal to the text height, so a label 40 wide and 12 tall
        // gives 52 by 12. The passed size is changed in place and returned.
        size.width = text.width + text.height;
        size.height = text.height;
        return size;
    }

    public static DynamicWidgetMeasurer.UnitSize measureText(String text, String styleJson, boolean singleLine) {
        JSONObject style;
        try {
            style = new JSONObject(styleJson);
        } catch (Exception e) {
            style = new JSONObject();
        }
        float fontSize = (float) style.optDouble("fontSize", 0);
        float maxWidth = (float) style.optDouble("maxWidth", Float.MAX_VALUE);
        float lineHeight = (float) (fontSize * style.optDouble("lineHeight", 1) * 1.2);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        if (fontSize > 0) {
            // setLetterSpacing takes ems, so the pixel value is divided by fontSize. It is skipped
            // at size 0 to avoid dividing by zero.
            paint.setLetterSpacing((float) style.optDouble("letterSpacing", 0) / fontSize);
        }
        if (style.optInt("fontWeight", 400) >= 600) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        String value = text == null ? "" : text;
        float width = paint.measureText(value);
        DynamicWidgetMeasurer.UnitSize result = new DynamicWidgetMeasurer.UnitSize();
        // Single-line text is cut to maxWidth without wrapping, while wrapped text takes the full
        // maxWidth.
        if (singleLine || width <= maxWidth) {
            result.width = Math.min(width, maxWidth);
            result.height = lineHeight;
        } else {
            StaticLayout layout = new StaticLayout(value, paint, Math.max(1, (int) maxWidth), Layout.Alignment.ALIGN_NORMAL,
                    1f, 0f, false);
            result.width = maxWidth;
            // Only the wrapped line count from StaticLayout is used, and each line takes
            // lineHeight. For example, fontSize 10 and lineHeight 1.5 give 18 per line and 54 for
            // three lines.
            result.height = lineHeight * Math.max(1, layout.getLineCount());
        }
        return result;
    }
}
