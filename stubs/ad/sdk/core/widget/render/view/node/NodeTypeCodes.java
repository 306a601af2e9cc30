// Stand-in for the Pangle SDK's dynamic-template tree (ad.sdk.core.*, not in the tree): widget type
// name to type code, filled by the host that parses the templates.
package ad.sdk.core.widget.render.view.node;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NodeTypeCodes {
    public static final Map<String, Integer> codes = new ConcurrentHashMap<>();
}
