// Stand-in for the Pangle SDK's template renderer (ad.sdk.core.*, not in the tree): the ad being
// rendered and its skip settings.
package ad.sdk.core.widget.render.context;

public class RenderContext {
    public String adKey;
    public int skipDelay;
    public boolean skipEnabled;
}
