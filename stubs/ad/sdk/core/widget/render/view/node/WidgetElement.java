// Stand-in for the Pangle SDK's dynamic-template tree (ad.sdk.core.*, not in the tree): a node's
// widget type, its text content and its style.
package ad.sdk.core.widget.render.view.node;

public class WidgetElement {
    public String type;
    public String content;
    public WidgetStyle adView;
}
