// Stand-in for the Pangle SDK's dynamic-template tree (ad.sdk.core.*, not in the tree): one node,
// its size from the template and its children, listed and grouped in rows.
package ad.sdk.core.widget.render.view.node;

import java.util.List;

public class WidgetNode {
    public String nodeId;
    public float width;
    public float height;
    public WidgetElement element;
    public List<WidgetNode> children;
    public List<List<WidgetNode>> childGroups;
}
