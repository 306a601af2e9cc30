/*
 * Measures a tree of widget nodes for layout: computeNodeSize sizes one node, computeListSize lays
 * a group of sibling nodes out as a row, distributeListSizes shares a height among stacked groups,
 * and measureNode estimates a leaf's content size from its type and style. The calls recurse: a
 * container sizes each child group through computeListSize, which calls computeNodeSize on each
 * member. Results are memoized in three maps, and invalidateNode and invalidateList clear a whole
 * subtree so it is measured again under new limits. Time, template, rating and render context,
 * fixed at construction, change the estimates for countdown, score and star types.
 */
package app.layout.measure;

import ad.core.AdContextUtils;
import ad.sdk.core.widget.render.check.SkipEligibility;
import ad.sdk.core.widget.render.context.RenderContext;
import ad.sdk.core.widget.render.view.node.NodeTypeCodes;
import ad.sdk.core.widget.render.view.node.WidgetNode;
import ad.sdk.core.widget.render.view.node.WidgetStyle;

import android.text.TextUtils;

import com.bytedance.sdk.component.utils.t;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class DynamicWidgetMeasurer {
    /**
     * Results of computeNodeSize keyed by nodeId alone, so a later call with other limits gets the
     * old entry unless the subtree is invalidated first. An entry whose width and height are both
     * 0 is treated as a miss and recomputed.
     */
    public HashMap nodeSizeCache = new HashMap<>();
    /**
     * Results of computeListSize keyed by buildListKey, for example nodes "a" and "b" give "a-b".
     * As with nodeSizeCache, a stored 0x0 counts as a miss.
     */
    public HashMap listSizeCache = new HashMap<>();
    /**
     * Unclamped estimates from measureNode keyed by nodeId, maxWidth and maxHeight, such as
     * "n1_100.0_50.0". Hits use containsKey, so a stored zero size is reused. The invalidate
     * methods never touch this map.
     */
    public HashMap textSizeCache = new HashMap<>();
    /**
     * Compared against 10 (in whole units, and after subtracting skipDelay when skipping is
     * enabled) to choose a one- or two-digit sample for skip countdown text.
     */
    public double currentTime;
    /**
     * In compat mode, only template 4 lets the score and star types get a nonzero size.
     */
    public int templateType;
    /**
     * In compat mode, a rating below 0 or above 5 gives text_star and star a zero size.
     */
    public double rating;
    /**
     * Read by measureNode for adKey, skipDelay and skipEnabled.
     */
    public RenderContext renderContext;

    /**
     * Stores the values measureNode reads for countdown, score and star types; all three caches
     * start empty.
     */
    public DynamicWidgetMeasurer(double currentTime, int templateType, double rating, String skipKey, RenderContext renderContext) {
        Math.random();
        this.currentTime = currentTime;
        this.templateType = templateType;
        this.rating = rating;
        this.renderContext = renderContext;
    }

    /**
     * A null node is never flexible. A "flex" heightMode is enough; otherwise the answer comes
     * from isAutoContent, which calls back here for children, so the check walks down the tree.
     */
    public final boolean isFlexible(WidgetNode node) {
        if (node == null) {
            return false;
        } else {
            return TextUtils.equals(node.element.adView.heightMode, "flex") ? true : this.isAutoContent(node);
        }
    }

    /**
     * Determines if a node has auto content mode
     */
    public final boolean isAutoContent(WidgetNode node) {
        // A leaf never counts as auto content, even with heightMode "auto".
        boolean isLeaf = node.children == null || node.children.size() <= 0;
        if (isLeaf) {
            return false;
        } else if (!TextUtils.equals(node.element.adView.heightMode, "auto")) {
            return false;
        } else {
            // With one child group, every child in it must be flexible: a group [flex, flex] gives
            // true and [flex, fixed] gives false. With several groups, one group holding a flex
            // child is enough.
            List<List<WidgetNode>> children = node.childGroups;
            if (children != null && children.size() > 0) {
                if (children.size() == 1) {
                    Iterator<WidgetNode> iterator = children.get(0).iterator();

                    // The loop returns true once the iterator is exhausted, and stops with false
                    // at the first child that is not flexible.
                    do {
                        if (!iterator.hasNext()) {
                            return true;
                        }
                    } while (this.isFlexible(iterator.next()));

                    return false;
                }

                for (List<WidgetNode> group : children) {
                    // Passing true also lets flex-width, scale-height children of type code 7
                    // count as flex.
                    if (containsFlexChild(group, true)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Estimates the content size of a node within maxWidth by maxHeight. The unclamped estimate is
     * cached, and each dimension is then clamped to its limit. A node without adView returns 0x0
     * and is not cached.
     */
    public final UnitSize measureNode(WidgetNode node, float maxWidth, float maxHeight) {
        UnitSize result = new UnitSize();
        if (node.element.adView == null) {
            return result;
        }
        // The limits are part of the key, so the same node measured under other limits gets its
        // own entry.
        String cacheKey = node.nodeId + "_" + maxWidth + "_" + maxHeight;
        UnitSize cachedSize;
        if (this.textSizeCache.containsKey(cacheKey)) {
            cachedSize = (UnitSize) this.textSizeCache.get(cacheKey);
        } else {
            WidgetStyle style = node.element.adView;
            float fontSize = style.fontSize;
            int letterSpacing = style.letterSpacing;
            double lineHeight = style.lineHeight;
            int fontWeight = style.fontWeight;
            boolean multiLine = style.multiLine;
            boolean linesLimited = style.linesLimited;
            int maxLines = style.maxLines;
            String content = node.element.content;
            // The style is packed into a JSON string that TextLayoutHelper receives and that
            // several branches below parse again.
            JSONObject styleJson = new JSONObject();

            try {
                styleJson.put("fontSize", (double) fontSize);
                styleJson.put("letterSpacing", letterSpacing);
                styleJson.put("lineHeight", lineHeight);
                styleJson.put("maxWidth", (double) maxWidth);
                styleJson.put("fontWeight", fontWeight);
            } catch (JSONException e) {
                // If a put fails, the missing keys read back later through optDouble as NaN.
                e.printStackTrace();
            }
            String type = node.element.type;
            String styleString = styleJson.toString();
            double time = this.currentTime;
            int template = this.templateType;
            double score = this.rating;
            RenderContext context = this.renderContext;
            Set<String> fixedSizeTypes = TextLayoutHelper.FIXED_SIZE_TYPES;
            String adKey = context.adKey;
            int skipDelay = context.skipDelay;
            boolean compatMode = AdContextUtils.isCompatMode();
            // Each branch that assigns cachedSize breaks out of this labeled block straight to the
            // caching step. Only branches that fall through leave their result in size.
            measure:
            {
                // In compat mode, any template other than 4 makes the rating and score types
                // zero-sized before their own branches are reached.
                if (compatMode && template != 4 && (TextUtils.equals(type, "text_star") || TextUtils.equals(type, "score-count")
                        || TextUtils.equals(type, "score-count-type-1") || TextUtils.equals(type, "score-count-type-2"))) {
                    cachedSize = new UnitSize(0);
                } else {
                    UnitSize size = new UnitSize();
                    // SVG content and the types in FIXED_SIZE_TYPES skip to the else branch below,
                    // which gives 10x10, or a fontSize square for "close".
                    boolean isSvg = content.startsWith("<svg");
                    fixedSize:
                    {
                        if (!isSvg && !TextLayoutHelper.FIXED_SIZE_TYPES.contains(type)) {
                            boolean isLogo = "logo".equals(type);
                            double logoFontSize = 0.0;
                            // Outside compat mode, a logo whose content contains "adx:", or any
                            // logo when hasCustomLogo holds, is measured by measureLogo. The last
                            // argument is null when hasCustomLogo holds and "" otherwise. Other
                            // logos default to 20x10, or 10x10 for content "union".
                            if (isLogo) {
                                if (!AdContextUtils.isCompatMode() && (!TextUtils.isEmpty(content) && content.contains("adx:") || TextLayoutHelper.hasCustomLogo())) {
                                    if (TextLayoutHelper.hasCustomLogo()) {
                                        cachedSize = TextLayoutHelper.measureLogo(size, content, styleString, null);
                                        break measure;
                                    }
                                    cachedSize = TextLayoutHelper.measureLogo(size, content, styleString, "");
                                    break measure;
                                }
                                size.width = "union".equals(content) ? 10.0F : 20.0F;
                                size.height = 10.0F;
                                // In compat mode the height becomes the style's fontSize; a failed
                                // parse leaves it 0. Content starting with "ad" makes logoKey
                                // "logoad..." and measures the text "AD" at that height.
                                if (AdContextUtils.isCompatMode()) {
                                    String logoKey = type + content;
                                    try {
                                        logoFontSize = Double.parseDouble(new JSONObject(styleString).optString("fontSize"));
                                    } catch (Throwable e) {
                                    }
                                    float logoHeight = (float) logoFontSize;
                                    if (logoKey.contains("logoad")) {
                                        cachedSize = TextLayoutHelper.measureText("AD", styleString, false);
                                        cachedSize.height = logoHeight;
                                        break measure;
                                    }
                                    size.height = logoHeight;
                                }
                            } else {
                                // The prefix is added here, and the type then falls through to the
                                // generic content branch further down, which lists both types.
                                if ("development-name".equals(type)) {
                                    content = t.k(AdContextUtils.getContext(), "tt_text_privacy_development") + content;
                                }
                                if ("app-version".equals(type)) {
                                    content = t.k(AdContextUtils.getContext(), "tt_text_privacy_app_version") + content;
                                }
                                // Non-numeric content counts as 0. In compat mode a negative count
                                // is zero-sized. Otherwise the formatted count is measured inside
                                // parentheses.
                                if ("score-count".equals(type)) {
                                    int count = 0;
                                    try {
                                        count = Integer.parseInt(content);
                                    } catch (NumberFormatException e) {
                                    }
                                    if (AdContextUtils.isCompatMode() && count < 0) {
                                        cachedSize = new UnitSize(0);
                                        break measure;
                                    }
                                    cachedSize = TextLayoutHelper.measureText("("
                                            + String.format(t.k(AdContextUtils.getContext(), "tt_comment_num"), Integer.valueOf(count))
                                            + ")", styleString, false);
                                    break measure;
                                }
                                // DecimalFormat groups the count with the default locale's
                                // separator, for example 12345 becomes "12,345" and is measured as
                                // "(12,345)".
                                if ("score-count-type-2".equals(type)) {
                                    int count = 0;
                                    try {
                                        count = Integer.parseInt(content);
                                    } catch (NumberFormatException e) {
                                    }
                                    if (AdContextUtils.isCompatMode() && count < 0) {
                                        cachedSize = new UnitSize(0);
                                        break measure;
                                    }
                                    cachedSize = TextLayoutHelper.measureText("(" + String.format(new DecimalFormat("###,###,###").format(count),
                                            Integer.valueOf(count)) + ")", styleString, false);
                                    break measure;
                                }
                                if ("feedback-dislike".equals(type)) {
                                    cachedSize = TextLayoutHelper.measureText(t.k(AdContextUtils.getContext(), "tt_reward_feedback"), styleString, false);
                                    // In compat mode the width is set to the measured height,
                                    // making the item square.
                                    if (AdContextUtils.isCompatMode()) {
                                        cachedSize.width = cachedSize.height;
                                    }
                                    break measure;
                                }
                                if ("skip-with-time-countdown".equals(type)
                                        || TextUtils.equals("skip-with-countdowns-video-countdown", type)) {
                                    // The sample digit count follows the rounded time minus
                                    // skipDelay. For example, time 14.6 and skipDelay 5 give 15 -
                                    // 5 = 10, which is not below 10, so "00" is measured.
                                    if (context.skipEnabled && SkipEligibility.isEligible(adKey)) {
                                        if ((int) (time + 0.5) - skipDelay < 10) {
                                            cachedSize = TextLayoutHelper.measureText(String.format(t.k(AdContextUtils.getContext(), "tt_reward_full_skip"), "0"),
                                                    styleString, false);
                                            break measure;
                                        }
                                        cachedSize = TextLayoutHelper.measureText(String.format(t.k(AdContextUtils.getContext(), "tt_reward_full_skip"), "00"),
                                                styleString, false);
                                        break measure;
                                    }
                                    // Without eligible skipping the raw time decides instead: 9.9
                                    // measures "0S" and 10.0 measures "00S".
                                    if (time < 10.0) {
                                        cachedSize = TextLayoutHelper.measureText("0S", styleString, false);
                                        break measure;
                                    }
                                    cachedSize = TextLayoutHelper.measureText("00S", styleString, false);
                                    break measure;
                                }
                                if (TextUtils.equals("skip-with-countdowns-skip-btn", type)) {
                                    cachedSize = TextLayoutHelper.measureText(new StringBuilder("| ")
                                            .append(t.k(AdContextUtils.getContext(), "tt_reward_screen_skip_tx")).toString(), styleString,
                                            false);
                                    break measure;
                                }
                                if (TextUtils.equals("skip-with-countdowns-skip-countdown", type)) {
                                    cachedSize = TextLayoutHelper.measureText("| " + String.format(t.k(AdContextUtils.getContext(), "tt_reward_full_skip_count_down"),
                                            "00"), styleString, false);
                                    break measure;
                                }
                                // Measured as "| " plus the skip text. In compat mode the height
                                // is scaled by lineHeight / 1.2 (24 with lineHeight 1.5 becomes
                                // 30), and the width is then set equal to the height.
                                if ("skip-with-time-skip-btn".equals(type)) {
                                    cachedSize = TextLayoutHelper.measureText(new StringBuilder("| ")
                                            .append(t.k(AdContextUtils.getContext(), "tt_reward_screen_skip_tx")).toString(), styleString,
                                            false);
                                    if (AdContextUtils.isCompatMode()) {
                                        try {
                                            double lineHeightRatio = new JSONObject(styleString).optDouble("lineHeight");
                                            cachedSize.height = (float) (cachedSize.height * lineHeightRatio / 1.2);
                                        } catch (Throwable e) {
                                        }
                                        cachedSize.width = cachedSize.height;
                                    }
                                    break measure;
                                }
                                // Fixed sample strings size these elements for text that is only
                                // shown later, so the width does not depend on the current value.
                                if ("skip".equals(type)) {
                                    cachedSize = TextLayoutHelper.measureText(t.k(AdContextUtils.getContext(), "tt_reward_screen_skip_tx"), styleString, false);
                                    break measure;
                                }
                                if ("timedown".equals(type)) {
                                    cachedSize = TextLayoutHelper.measureText("0.0", styleString, false);
                                    break measure;
                                }
                                if ("text_star".equals(type)) {
                                    // In compat mode, a rating outside 0..5 gives text_star a zero
                                    // size.
                                    if (AdContextUtils.isCompatMode() && (score < 0.0 || score > 5.0)) {
                                        cachedSize = new UnitSize(0);
                                        break measure;
                                    }
                                    cachedSize = TextLayoutHelper.measureText("0.0", styleString, false);
                                    break measure;
                                }
                                if (TextUtils.equals("privacy-detail", type)) {
                                    cachedSize = TextLayoutHelper.measureText("Permission list | Privacy policy", styleString, false);
                                    break measure;
                                }
                                if ("arrowButton".equals(type)) {
                                    cachedSize = TextLayoutHelper.measureText("Download", styleString, false);
                                    break measure;
                                }
                                // Newlines become spaces and the text is measured with the flag
                                // true, which no other call here uses. If this throws, control
                                // falls through to the arithmetic estimate below.
                                if ("title".equals(type)) {
                                    try {
                                        cachedSize = TextLayoutHelper.measureText(content.replace('\n', ' '), styleString, true);
                                        break measure;
                                    } catch (Exception e) {
                                    }
                                }
                                if ("fillButton".equals(type) || "text".equals(type) || "button".equals(type)
                                        || "downloadWithIcon".equals(type) || "downloadButton".equals(type)
                                        || "laceButton".equals(type) || "cardButton".equals(type)
                                        || "colourMixtureButton".equals(type) || "arrowButton".equals(type)
                                        || "source".equals(type) || TextUtils.equals("app-version", type)
                                        || TextUtils.equals("development-name", type)) {
                                    cachedSize = TextLayoutHelper.measureText(content, styleString, false);
                                    break measure;
                                }
                                // Types not handled above are estimated arithmetically. The
                                // single-line length is (fontSize + spacing) * length - spacing,
                                // for example (12 + 1) * 5 - 1 = 64.
                                try {
                                    JSONObject styleObject = new JSONObject(styleString);
                                    int length = content.length();
                                    float textFontSize = (float) styleObject.optDouble("fontSize");
                                    float spacing = (float) styleObject.optDouble("letterSpacing");
                                    float lineHeightRatio = (float) styleObject.optDouble("lineHeight");
                                    float widthLimit = (float) styleObject.optDouble("maxWidth");
                                    float totalLength = (textFontSize + spacing) * length - spacing;
                                    com.bytedance.sdk.component.utils.m.b("DynamicBaseWidget",
                                            "getDomSizeFromNative letterSpacing==" + spacing + ",lineHeight==" + lineHeightRatio
                                                    + ",maxWidth ==" + widthLimit + ",totalStrLength" + totalLength);
                                    // muted and icon are squares with a side equal to the font
                                    // size.
                                    if ("muted".equals(type)) {
                                        size.width = textFontSize;
                                        size.height = textFontSize;
                                    } else {
                                        if ("star".equals(type)) {
                                            // In compat mode, a rating outside 0..5 or any
                                            // template but 4 gives a zero size. Otherwise the
                                            // height comes from measuring "str" and the width is
                                            // five font sizes.
                                            if (AdContextUtils.isCompatMode() && (score < 0.0 || score > 5.0 || template != 4)) {
                                                cachedSize = new UnitSize(0);
                                                break measure;
                                            }
                                            cachedSize = TextLayoutHelper.measureText("str", styleString, false);
                                            cachedSize.width = textFontSize * 5.0F;
                                            break measure;
                                        }
                                        if ("icon".equals(type)) {
                                            size.width = textFontSize;
                                            size.height = textFontSize;
                                        } else {
                                            float textHeight;
                                            // lines = floor(totalLength / widthLimit) + 1. For
                                            // example, 250 / 100 gives 3 lines, capped to maxLines
                                            // only when linesLimited holds and maxLines is at most
                                            // 3. The height is lineHeight * fontSize * lines *
                                            // 1.2, so 1.0 * 12 * 2 * 1.2 = 28.8. The width stays
                                            // at widthLimit.
                                            if (multiLine) {
                                                int lines = (int) (totalLength / widthLimit) + 1;
                                                if (!linesLimited || lines < maxLines) {
                                                    maxLines = lines;
                                                }
                                                textHeight = (float) (lineHeightRatio * textFontSize * maxLines * 1.2);
                                            } else {
                                                // A single line is one line height tall, and its
                                                // width shrinks to totalLength when the text fits.
                                                textHeight = (float) (lineHeightRatio * textFontSize * 1.2);
                                                if (!(totalLength > widthLimit)) {
                                                    widthLimit = totalLength;
                                                }
                                            }
                                            size.width = widthLimit;
                                            size.height = textHeight;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A parse failure here leaves size at 0x0.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                // "close" is a square sized to fontSize; every other fixed or SVG
                                // type is 10x10.
                                if ("close".equals(type)) {
                                    size.height = size.width = (float) new JSONObject(styleString).optDouble("fontSize");
                                    break fixedSize;
                                }
                            } catch (Exception e) {
                            }
                            size.width = 10.0F;
                            size.height = 10.0F;
                        }
                    }
                    cachedSize = size;
                }
            }
            // Stored under the limit-specific key even when the size is zero.
            this.textSizeCache.put(cacheKey, cachedSize);
        }

        float cachedWidth = cachedSize.width;
        float cachedHeight = cachedSize.height;
        // Only the returned copy is clamped, so the cached estimate keeps its full size for other
        // limits.
        result.width = Math.min(cachedWidth, maxWidth);
        result.height = Math.min(cachedHeight, maxHeight);
        return result;
    }

    /**
     * Returns null when the node has never been measured or was invalidated.
     */
    public final UnitSize getCachedSize(WidgetNode node) {
        String cacheKey = node.nodeId;
        return (UnitSize) this.nodeSizeCache.get(cacheKey);
    }

    /**
     * Removes the node's own entry, then recurses through every child group. invalidateList
     * recurses into each member in turn, so the whole subtree's node and list entries are cleared.
     */
    public final void invalidateNode(WidgetNode node) {
        String cacheKey = node.nodeId;
        this.nodeSizeCache.remove(cacheKey);
        List<List<WidgetNode>> children = node.childGroups;
        if (children != null && children.size() > 0) {
            for (List<WidgetNode> group : children) {
                this.invalidateList(group);
            }
        }
    }

    public final void invalidateList(List<WidgetNode> nodes) {
        // A null or empty group is ignored.
        if (nodes != null && nodes.size() > 0) {
            String cacheKey = buildListKey(nodes);
            this.listSizeCache.remove(cacheKey);
            for (WidgetNode node : nodes) {
                this.invalidateNode(node);
            }
        }
    }

    /**
     * Sizes a node within availWidth by availHeight and caches the result under nodeId. A
     * non-positive limit yields 0x0. Leaves are sized from content and modes; containers are sized
     * from their child groups, stacked as rows. A null node returns null and nothing is cached.
     */
    public final UnitSize computeNodeSize(WidgetNode node, float availWidth, float availHeight) {
        if (node == null) {
            return null;
        }
        UnitSize result = this.getCachedSize(node);
        float flexCount = 0.0F;
        if (result == null || result.width == 0.0F && result.height == 0.0F) {
            result = new UnitSize();
            if (!(availHeight <= 0.0F) && !(availWidth <= 0.0F)) {
                List<WidgetNode> children = node.children;
                if (children == null || children.size() <= 0) {
                    // A leaf with no content and no extraContent takes no space;
                    // creative-playable-bait is always zero-sized.
                    if (TextUtils.isEmpty(node.element.content) && node.element.adView.extraContent == null) {
                        result = new UnitSize(0);
                    } else if (TextUtils.equals(node.element.type, "creative-playable-bait")) {
                        result = new UnitSize(0);
                    } else {
                        float width = node.width;
                        float height = node.height;
                        WidgetStyle adView = node.element.adView;
                        String widthMode = adView.widthMode;
                        String heightMode = adView.heightMode;
                        int marginStart = adView.marginStart;
                        int marginEnd = adView.marginEnd;
                        int marginTop = adView.marginTop;
                        // horizontalMargin holds margins only, while minWidth also adds paddings
                        // and a border on both sides. For example, border 1, margins 4 + 4 and
                        // paddings 2 + 2 give minWidth 14.
                        float horizontalMargin = marginStart + marginEnd;
                        int marginBottom = adView.marginBottom;
                        float verticalMargin = marginTop + marginBottom;
                        float horizontalInset = marginStart + marginEnd + adView.paddingStart + adView.paddingEnd;
                        float border = adView.border;
                        float minWidth = border * 2.0F + horizontalInset;
                        float minHeight = border * 2.0F + (marginTop + marginBottom + adView.paddingTop + adView.paddingBottom);
                        float textHeight;
                        // From here availWidth is reused as the output width. fixed takes the
                        // smaller of node.width and the limit, auto takes the measured content
                        // plus insets, flex keeps the limit, and any other mode takes node.width.
                        // When heightMode is "auto", the height becomes measured text plus
                        // minHeight.
                        if (!TextUtils.equals(widthMode, "fixed")) {
                            if (TextUtils.equals(widthMode, "auto")) {
                                UnitSize textSize = this.measureNode(node, availWidth - minWidth, availHeight - minHeight);
                                width = textSize.width + minWidth;
                                if (TextUtils.equals(heightMode, "auto")) {
                                    textHeight = textSize.height;
                                    availWidth = width;
                                    height = textHeight + minHeight;
                                } else {
                                    availWidth = width;
                                }
                            } else if (TextUtils.equals(widthMode, "flex")) {
                                if (TextUtils.equals(heightMode, "auto")) {
                                    textHeight = this.measureNode(node, availWidth - minWidth, availHeight - minHeight).height;
                                    height = textHeight + minHeight;
                                }
                            } else {
                                availWidth = width;
                            }
                        } else {
                            availWidth = Math.min(width, availWidth);
                            if (TextUtils.equals(heightMode, "auto")) {
                                textHeight = this.measureNode(node, availWidth - minWidth, availHeight - minHeight).height;
                                height = textHeight + minHeight;
                            }
                        }
                        // In scale mode node.height works as a width-to-height ratio. Width 300
                        // with no margins and ratio 1.5 gives 200. If that exceeds availHeight,
                        // the width is derived back from the height and availHeight stays
                        // unchanged.
                        if (TextUtils.equals(heightMode, "scale")) {
                            float scaledHeight = Math.round((availWidth - horizontalMargin) / height) + verticalMargin;
                            if (scaledHeight > availHeight) {
                                availWidth = Math.round((availHeight - verticalMargin) * height) + horizontalMargin;
                            } else {
                                availHeight = scaledHeight;
                            }
                        } else if (TextUtils.equals(heightMode, "fixed")) {
                            availHeight = Math.min(height + verticalMargin, availHeight);
                        } else if (!TextUtils.equals(heightMode, "flex")) {
                            availHeight = height;
                        }
                        result = new UnitSize();
                        result.width = availWidth;
                        result.height = availHeight;
                    }
                } else {
                    float width = node.width;
                    float height = node.height;
                    WidgetStyle adView = node.element.adView;
                    float horizontalInset = adView.marginStart + adView.marginEnd + adView.paddingStart + adView.paddingEnd;
                    float border = adView.border;
                    float minWidth = border * 2.0F + horizontalInset;
                    float minHeight = border * 2.0F + (adView.marginTop + adView.marginBottom + adView.paddingTop + adView.paddingBottom);
                    String widthMode = adView.widthMode;
                    String heightMode = adView.heightMode;
                    // flex and auto start from the full limit, and other modes from node.width
                    // capped by it. The insets are then removed to get the content box.
                    float contentWidth = (!TextUtils.equals(widthMode, "flex") && !TextUtils.equals(widthMode, "auto") ? Math.min(width, availWidth) : availWidth)
                            - minWidth;
                    float outerHeight;
                    if (TextUtils.equals(heightMode, "scale")) {
                        // Uses the same scale ratio as the leaf case, but with insets: if the
                        // scaled height overflows, the width is recomputed from the available
                        // content height.
                        outerHeight = Math.round(contentWidth / height) + minHeight;
                        if (outerHeight > availHeight) {
                            contentWidth = Math.round((availHeight - minHeight) * height);
                            outerHeight = availHeight;
                        }
                    } else if (!TextUtils.equals(heightMode, "auto") && !TextUtils.equals(heightMode, "flex")) {
                        outerHeight = Math.min(height, availHeight);
                    } else {
                        // auto and flex start from the full limit; a later step may shrink it for
                        // auto.
                        outerHeight = availHeight;
                    }
                    float contentHeight = outerHeight - minHeight;
                    List<List<WidgetNode>> childGroups = node.childGroups;
                    float maxFlexWidth = 0.0F;
                    float maxHeight2 = 0.0F;
                    // Each child group is measured as a row. Groups with a flex-width descendant
                    // are counted in flexCount; the others set maxFlexWidth to the widest such
                    // row. Rows stack, so their heights add up, except in a carousel, where each
                    // group overwrites the value with the larger of node.height and that row's
                    // height.
                    for (List<WidgetNode> group : childGroups) {
                        UnitSize listSize = this.computeListSize(group, contentWidth, contentHeight);
                        if (hasFlexDescendant(group)) {
                            flexCount += 1.0F;
                        } else {
                            maxFlexWidth = Math.max(maxFlexWidth, listSize.width);
                        }
                        if (node.element.type.equals("carousel")) {
                            maxHeight2 = Math.max(node.height, listSize.height);
                        } else {
                            maxHeight2 += listSize.height;
                        }
                    }
                    // An auto-width container fills the limit only if every group is flex.
                    // Otherwise it shrinks to the widest non-flex row, and each row is invalidated
                    // and re-measured at that width so its children match.
                    if (TextUtils.equals(widthMode, "auto")) {
                        if (flexCount == childGroups.size()) {
                            contentWidth = availWidth;
                        } else {
                            for (List<WidgetNode> group : childGroups) {
                                this.invalidateList(group);
                                this.computeListSize(group, maxFlexWidth, contentHeight);
                            }
                            contentWidth = maxFlexWidth;
                        }
                    }
                    // Auto height takes the summed rows when they fit. When rows overflow, whether
                    // the mode is auto, fixed or flex, distributeListSizes shares contentHeight
                    // among the groups.
                    if (TextUtils.equals(heightMode, "auto")) {
                        if (maxHeight2 <= availHeight) {
                            contentHeight = maxHeight2;
                        } else {
                            this.distributeListSizes(childGroups, contentWidth, contentHeight);
                        }
                    } else if ((TextUtils.equals(heightMode, "fixed") || TextUtils.equals(heightMode, "flex")) && contentHeight < maxHeight2) {
                        this.distributeListSizes(childGroups, contentWidth, contentHeight);
                    }
                    // The final size adds the insets back and is clamped to the limits.
                    float fullHeight = contentHeight + minHeight;
                    result.width = Math.min(contentWidth + minWidth, availWidth);
                    result.height = Math.min(fullHeight, availHeight);
                }
            } else {
                result.width = 0.0F;
                result.height = 0.0F;
            }
            // Cached under nodeId without the limits, so callers invalidate before measuring again
            // under different limits.
            String cacheKey = node.nodeId;
            this.nodeSizeCache.put(cacheKey, result);
        }
        return result;
    }

    /**
     * True if any node has heightMode "flex". With flexChildInAutoMode it also accepts flex width
     * with scale height and type code 7; that lookup is unboxed, so the type needs an entry in
     * NodeTypeCodes.codes whenever that branch is evaluated. Failing both, any auto-content node
     * counts.
     */
    public final boolean containsFlexChild(List<WidgetNode> nodeGroup, boolean flexChildInAutoMode) {
        boolean found = false;
        for (WidgetNode node : nodeGroup) {
            WidgetStyle adView = node.element.adView;
            String heightMode = adView.heightMode;
            if (TextUtils.equals(heightMode, "flex") || flexChildInAutoMode && (TextUtils.equals(adView.widthMode, "flex") && TextUtils.equals(adView.heightMode, "scale")
                    && ((Integer) NodeTypeCodes.codes.get(node.element.type)).intValue() == 7 || TextUtils.equals(heightMode, "flex"))) {
                found = true;
                break;
            }
        }
        if (found) {
            return true;
        }
        for (WidgetNode node : nodeGroup) {
            if (this.isAutoContent(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins node ids with "-", so [a, b, c] becomes "a-b-c". Two groups with the same ids in the
     * same order share one cache entry.
     */
    public static String buildListKey(List nodeGroup) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < nodeGroup.size(); ++i) {
            WidgetNode node = (WidgetNode) nodeGroup.get(i);
            String nodeId = node.nodeId;
            if (i < nodeGroup.size() - 1) {
                builder.append(nodeId);
                builder.append("-");
            } else {
                builder.append(nodeId);
            }
        }

        return builder.toString();
    }

    /**
     * Lays a group out as one horizontal row: the width is the sum of the distributed member
     * widths and the height is the tallest non-flexible member. A stored 0x0 is recomputed.
     */
    public final UnitSize computeListSize(List<WidgetNode> nodeGroup, float availWidth, float availHeight) {
        String cacheKey = buildListKey(nodeGroup);
        UnitSize result = (UnitSize) this.listSizeCache.get(cacheKey);
        float rowHeight = 0.0F;
        if (result == null || result.width == 0.0F && result.height == 0.0F) {
            buildListKey(nodeGroup);
            result = new UnitSize();
            // positioned nodes (position type 1 or 2) are measured apart from the flow
            ArrayList<WidgetNode> floatList = new ArrayList<>();
            // The two conditions are complementary, so each node lands in exactly one list.
            ArrayList<WidgetNode> fixedList = new ArrayList<>();
            for (WidgetNode node : nodeGroup) {
                WidgetStyle adView = node.element.adView;
                int positionType = adView.positionType;
                if (positionType == 1 || positionType == 2) {
                    floatList.add(node);
                }
                int flowType = adView.positionType;
                if (flowType != 1 && flowType != 2) {
                    fixedList.add(node);
                }
            }
            // Positioned nodes are sized for their own cache entries but add nothing to the row's
            // width or height.
            for (WidgetNode node : floatList) {
                this.computeNodeSize(node, availWidth, availHeight);
            }
            if (fixedList.size() > 0) {
                ArrayList<Float> sizeList = new ArrayList<>();
                // This first pass measures natural widths at the full available width.
                for (WidgetNode node : fixedList) {
                    sizeList.add(Float.valueOf(this.computeNodeSize(node, availWidth, availHeight).width));
                }
                ArrayList<FlexItem> flexItemList = new ArrayList<>();
                // flexible is set on items whose width is not flex; their size is the measured
                // width. Flex items keep node.width as size and the measured width as flexBasis.
                // An auto-width node counts as flex when any of its child groups has a flex
                // descendant.
                for (int i = 0; i < fixedList.size(); i++) {
                    WidgetNode node = fixedList.get(i);
                    String widthMode = node.element.adView.widthMode;
                    float nodeWidth = node.width;
                    boolean isFlexWidth = TextUtils.equals(widthMode, "flex");
                    if (TextUtils.equals(widthMode, "auto")) {
                        isFlexWidth = false;
                        List<List<WidgetNode>> groups = node.childGroups;
                        if (groups != null && groups.size() > 0) {
                            for (List<WidgetNode> group : groups) {
                                if (hasFlexDescendant(group)) {
                                    isFlexWidth = true;
                                    break;
                                }
                            }
                        }
                    }

                    FlexItem item = new FlexItem();
                    if (!isFlexWidth) {
                        nodeWidth = sizeList.get(i);
                    }
                    item.size = nodeWidth;
                    item.flexible = !isFlexWidth;
                    item.flexBasis = isFlexWidth ? sizeList.get(i).floatValue() : 0.0F;
                    flexItemList.add(item);
                }

                float fixedTotal = 0.0F;
                // Totals the sizes of the items marked flexible.
                for (FlexItem item : flexItemList) {
                    if (item.flexible) {
                        fixedTotal += item.size;
                    }
                }

                if (fixedTotal > availWidth) {
                    int shrinkCount = 0;
                    for (int i = 0; i < fixedList.size(); i++) {
                        if (flexItemList.get(i).flexible
                                && TextUtils.equals(fixedList.get(i).element.adView.widthMode, "flex")) {
                            shrinkCount++;
                        }
                    }
                    if (shrinkCount > 0) {
                        // The overflow is split evenly over the counted items and rounded up to
                        // three decimals: 10 over 3 items gives 3.334 each.
                        float shrink = (float) (Math.ceil((fixedTotal - availWidth) / shrinkCount * 1000.0F) / 1000.0);
                        for (int i = 0; i < fixedList.size(); i++) {
                            FlexItem item = flexItemList.get(i);
                            if (item.flexible && TextUtils.equals(fixedList.get(i).element.adView.widthMode, "flex")) {
                                item.size -= shrink;
                            }
                        }
                    }
                }

                // The distributed items are read by index in fixedList order. Their sizes sum to
                // the row width, and any node whose distributed width differs from its first
                // measurement has its subtree cleared so the next call re-lays it.
                List distributeItemsList = FlexDistributor.distribute(availWidth, flexItemList);
                float totalWidth = 0.0F;
                for (int i = 0; i < fixedList.size(); i++) {
                    totalWidth += ((FlexItem) distributeItemsList.get(i)).size;
                    if (sizeList.get(i).floatValue() != ((FlexItem) distributeItemsList.get(i)).size) {
                        this.invalidateNode(fixedList.get(i));
                    }
                }

                int index = 0;
                // allFlexAuto ends true only if every node in the row is flexible. The row height
                // then starts at the full availHeight.
                boolean allFlexAuto = false;
                for (WidgetNode node : fixedList) {
                    index++;
                    if (!this.isFlexible(node)) {
                        allFlexAuto = false;
                        break;
                    }
                    if (index == fixedList.size()) {
                        allFlexAuto = true;
                    }
                }
                if (allFlexAuto) {
                    rowHeight = availHeight;
                }

                ArrayList<UnitSize> nodeSizes = new ArrayList<>();
                // Each node is measured at its distributed width. The row height takes the tallest
                // node that is not flexible.
                for (int i = 0; i < fixedList.size(); i++) {
                    WidgetNode node = fixedList.get(i);
                    UnitSize nodeSize = this.computeNodeSize(node, ((FlexItem) distributeItemsList.get(i)).size, availHeight);
                    if (!this.isFlexible(node)) {
                        rowHeight = Math.max(rowHeight, nodeSize.height);
                    }
                    nodeSizes.add(nodeSize);
                }

                ArrayList<Float> heightList = new ArrayList<>();
                for (UnitSize nodeSize : nodeSizes) {
                    heightList.add(Float.valueOf(nodeSize.height));
                }

                // Flexible nodes whose height differs from the row are re-measured at the row
                // height. For example, a row with a fixed 40-high node and a flexible node
                // measured at 100 re-measures the flexible node at 40.
                if (!allFlexAuto) {
                    for (int i = 0; i < fixedList.size(); i++) {
                        WidgetNode node = fixedList.get(i);
                        if (this.isFlexible(node) && heightList.get(i).floatValue() != rowHeight) {
                            this.invalidateNode(node);
                            this.computeNodeSize(node, ((FlexItem) distributeItemsList.get(i)).size, rowHeight);
                        }
                    }
                }
                result.width = totalWidth;
                result.height = rowHeight;
            }

            // Stored even when fixedList was empty; that 0x0 entry is treated as a miss on the
            // next lookup.
            String listKey = buildListKey(nodeGroup);
            this.listSizeCache.put(listKey, result);
        }
        return result;
    }

    /**
     * Shares sizeY among stacked groups. Groups with a flex child get placeholder size 1 and stay
     * unmarked; the others keep their measured height and are marked flexible. Any group whose
     * distributed size changes is invalidated and re-measured at that height. An empty list does
     * nothing.
     */
    public final void distributeListSizes(List<List<WidgetNode>> nodeGroup, float sizeX, float sizeY) {
        if (nodeGroup.size() > 0) {
            // flag becomes true if any group has a plain flex child. Passing !flag below means the
            // type-7 scale rule only applies when no group had one.
            boolean flag = false;
            for (List<WidgetNode> list : nodeGroup) {
                if (this.containsFlexChild(list, false)) {
                    flag = true;
                }
            }

            ArrayList<FlexItem> itemList = new ArrayList<>();

            for (List<WidgetNode> list : nodeGroup) {
                FlexItem item = new FlexItem();
                boolean hasFlexChild = this.containsFlexChild(list, !flag);
                UnitSize size = this.computeListSize(list, sizeX, sizeY);
                item.size = hasFlexChild ? 1.0F : size.height;
                item.flexible = !hasFlexChild;
                itemList.add(item);
            }

            List distributeItemList = FlexDistributor.distribute(sizeY, itemList);

            for (int i = 0; i < nodeGroup.size(); i++) {
                if (itemList.get(i).size != ((FlexItem) distributeItemList.get(i)).size) {
                    List<WidgetNode> widgetNodeGroup = nodeGroup.get(i);
                    this.invalidateList(widgetNodeGroup);
                    this.computeListSize(widgetNodeGroup, sizeX, ((FlexItem) distributeItemList.get(i)).size);
                }
            }
        }
    }

    /**
     * Determines if descendant has flex width mode
     */
    public static boolean hasFlexDescendant(List widgetGroup) {
        // A direct child with flex width is enough.
        for (Object item : widgetGroup) {
            if (TextUtils.equals(((WidgetNode) item).element.adView.widthMode, "flex")) {
                return true;
            }
        }

        // An auto-width node passes when every one of its child groups passes recursively. A
        // failing group resets the flag through the labeled continue while the shared iterator
        // keeps its place, so the result is true only if some auto node after the last failure had
        // every group pass.
        Iterator iterator = widgetGroup.iterator();
        nodes:
        while (true) {
            boolean allGroupsFlex = false;
            while (iterator.hasNext()) {
                WidgetNode node = (WidgetNode) iterator.next();
                if (TextUtils.equals(node.element.adView.widthMode, "auto")) {
                    List<List<WidgetNode>> groups = node.childGroups;
                    if (groups != null) {
                        int count = 0;
                        for (List<WidgetNode> group : groups) {
                            count++;
                            if (!hasFlexDescendant(group)) {
                                continue nodes;
                            }
                            if (count == groups.size()) {
                                allGroupsFlex = true;
                            }
                        }
                    }
                }
            }
            return allGroupsFlex;
        }
    }

    /**
     * A size slot passed to FlexDistributor.distribute. Its fields are primitives, so a clone
     * copies their values independently.
     */
    public static final class FlexItem implements Cloneable {
        /**
         * The width or height assigned to the item; callers compare it before and after
         * distribution to detect changes.
         */
        public float size;
        /**
         * Set on items with a fixed measured size. computeListSize and distributeListSizes sum or
         * keep these, and leave the unset ones for flex handling.
         */
        public boolean flexible;
        /**
         * The measured width of a flex item; 0 for the others.
         */
        public float flexBasis;

        @Override
        public final Object clone() {
            FlexItem item;
            try {
                // The class implements Cloneable, so Object.clone does not throw here and the null
                // fallback is not reached.
                item = (FlexItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                item = null;
            }
            return item;
        }
    }

    /**
     * A mutable width and height pair; both are 0 until assigned.
     */
    public static final class UnitSize {
        public float width;
        public float height;

        public UnitSize() {
        }

        @Override
        public final String toString() {
            // Prints the size as, for example, "UnitSize{width=10.0, height=20.0}".
            StringBuilder builder = new StringBuilder("UnitSize{width=");
            return builder.append(this.width).append(", height=").append(this.height).append('}').toString();
        }

        /**
         * The argument is ignored; this gives the same 0x0 size as the no-argument constructor.
         */
        public UnitSize(int zero) {
            this.width = 0.0F;
            this.height = 0.0F;
        }
    }
}
