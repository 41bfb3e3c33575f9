/*
 * Maps placement ids to a source type code and a cache flag, both of which AdCache uses.
 */
package com.veltatro.luckycash.ad.placement;

public class AdUtils {
    /**
     * Returns 1 for the ten listed placements, 3 for 15 and 16, and 0 for every other id.
     */
    public static int getSourceType(int placement) {
        switch (placement) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 8:
            case 10:
            case 12:
            case 14:
            case 17:
            case 19:
            {
                return 1;
            }
            case 15:
            case 16:
            {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Returns true for exactly the placements that getSourceType maps to 1 or 3, so the two
     * switches must change together to keep that.
     */
    public static boolean isCacheEnabled(int placement) {
        switch (placement) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 8:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:{
                return true;
            }
        }

        return false;
    }
}
