// Stand-in for the Pangle SDK's dynamic-template tree (ad.sdk.core.*, not in the tree): the style
// values of a node ("fixed", "auto", "flex" or "scale" modes, text, margins, padding, border).
package ad.sdk.core.widget.render.view.node;

public class WidgetStyle {
    public String widthMode;
    public String heightMode;
    public float fontSize;
    public int letterSpacing;
    public double lineHeight;
    public int fontWeight;
    public boolean multiLine;
    public boolean linesLimited;
    public int maxLines;
    public Object extraContent;
    public int marginStart;
    public int marginEnd;
    public int marginTop;
    public int marginBottom;
    public float paddingStart;
    public float paddingEnd;
    public float paddingTop;
    public float paddingBottom;
    public float border;
    public int positionType;
}
