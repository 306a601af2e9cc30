/*
 * distribute makes two passes. The first sums the flexible sizes, plus the sizes and count of the
 * rest. The second returns clones in which only the non-flexible sizes are replaced, leaving the
 * input items unchanged.
 */
package app.layout.measure;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a length among flex items: items marked flexible keep their settled size, the others
 * split what is left in proportion to their sizes (evenly when those are all 0).
 */
public final class FlexDistributor {
    public static List<DynamicWidgetMeasurer.FlexItem> distribute(float total, ArrayList<DynamicWidgetMeasurer.FlexItem> items) {
        float settled = 0;
        float weights = 0;
        int open = 0;
        for (DynamicWidgetMeasurer.FlexItem item : items) {
            if (item.flexible) {
                settled += item.size;
            } else {
                weights += item.size;
                open++;
            }
        }
        // Flexible items that add up to more than the total leave 0 to share, never a negative
        // amount.
        float left = Math.max(0, total - settled);
        List<DynamicWidgetMeasurer.FlexItem> result = new ArrayList<>();
        for (DynamicWidgetMeasurer.FlexItem item : items) {
            DynamicWidgetMeasurer.FlexItem copy = (DynamicWidgetMeasurer.FlexItem) item.clone();
            if (!item.flexible) {
                // With total 300, a flexible item of 100 and others of 10 and 30, left is 200 and
                // the new sizes are 50 and 150. With two others of size 0, each gets 100.
                copy.size = weights > 0 ? left * item.size / weights : left / open;
            }
            result.add(copy);
        }
        return result;
    }
}
