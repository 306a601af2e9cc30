/*
 * Hands out integer keys for view tags from one shared counter. Each static final key is a fixed
 * base plus the next counter value, assigned in declaration order while the class initializes, so
 * every key differs from the others.
 */
package ad.core.view;

public final class ViewTags {
    /**
     * Starts at zero, and each nextId call post-increments it, so any call made after class
     * initialization continues the same sequence.
     */
    public static int counter;
    public static int nextId() { return counter++; }

    /**
     * This first key takes counter value 0, marqueeTag takes 1, scaleTag 2 and rippleTag 3;
     * reordering these declarations changes the values the keys get.
     */
    public static final int shineTag   = 33554432 + nextId();
    public static final int marqueeTag = 33554432 + nextId();
    public static final int scaleTag   = 33554432 + nextId();
    public static final int rippleTag  = 33554432 + nextId();

    public static final int tagKeyF = 33554432 + nextId();
    public static final int tagKeyG = 33554432 + nextId();
    public static final int tagKeyH = 33554432 + nextId();

    public static final int tagKeyI = 33554432 + nextId();
    public static final int tagKeyJ = 33554432 + nextId();
    public static final int tagKeyK = 33554432 + nextId();
    public static final int tagKeyL = 33554432 + nextId();
    public static final int tagKeyM = 33554432 + nextId();
    public static final int tagKeyN = 33554432 + nextId();
    public static final int tagKeyO = 33554432 + nextId();
    public static final int tagKeyP = 33554432 + nextId();
    public static final int tagKeyQ = 33554432 + nextId();

    public static final int tagKeyR = 33554432 + nextId();
    public static final int tagKeyS = 33554432 + nextId();
    public static final int tagKeyT = 33554432 + nextId();
    public static final int tagKeyU = 33554432 + nextId();
    public static final int tagKeyV = 33554432 + nextId();
    public static final int tagKeyW = 33554432 + nextId();
}
