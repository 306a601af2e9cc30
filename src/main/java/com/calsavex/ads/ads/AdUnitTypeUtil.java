/*
 * Translates ad unit type codes 1 through 8 to and from names, as an enum's name and valueOf
 * would, and offers a small integer offset helper; getName yields lowercase names while valueOf
 * expects uppercase ones.
 */
package com.calsavex.ads.ads;

public final class AdUnitTypeUtil {
    /**
     * Integer division truncates before the multiply: (7, 2, 3, 1) gives 7/2=3, times 3 is 9, plus
     * 1 is 10; an i2 of zero throws ArithmeticException.
     */
    public static int computeOffset(int i, int i2, int i3, int i4) {
        return (i / i2 * i3) + i4;
    }

    public static String getName(int i) {
        switch (i) {
            case 1:
                return "interstitial";
            case 2:
                return "banner";
            case 3:
                return "infeed";
            case 4:
                return "headline";
            case 5:
                return "mediumrectangle";
            case 6:
                return "interscroller";
            case 7:
                return "rewardedvideo";
            case 8:
                return "notype";
            default:
                // Any code outside 1 to 8 ends here, and throwing null raises a
                // NullPointerException.
                throw null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so a lowercase name from getName must be uppercased
     * first or it falls through to the IllegalArgumentException.
     */
    public static int valueOf(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        } else if (str.equals("INTERSTITIAL")) {
            return 1;
        } else {
            if (str.equals("BANNER")) {
                return 2;
            }
            if (str.equals("INFEED")) {
                return 3;
            }
            if (str.equals("HEADLINE")) {
                return 4;
            }
            if (str.equals("MEDIUMRECTANGLE")) {
                return 5;
            }
            if (str.equals("INTERSCROLLER")) {
                return 6;
            }
            if (str.equals("REWARDEDVIDEO")) {
                return 7;
            }
            if (str.equals("NOTYPE")) {
                return 8;
            }
            throw new IllegalArgumentException("No enum constant com.calsavex.ads.ads.AdUnitType.".concat(str));
        }
    }

    /**
     * Returns a fresh array each call, in the same order in which valueOf checks the names.
     */
    public static int[] values() {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8};
    }
}
