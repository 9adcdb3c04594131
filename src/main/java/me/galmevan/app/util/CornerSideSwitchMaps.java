/*
 * Holds one ordinal-indexed table that turns each of fifteen corner types into a case number from
 * 1 to 15, filled once during class initialization. A constant not listed reads the array default
 * 0, so a lookup keyed on it matches none of the numbered cases.
 */
package me.galmevan.app.util;

/**
 * Ordinal lookup table used by switches over corner types
 */
public final class CornerSideSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Corners.CornerType.values().length];

    static {
        $EnumSwitchMapping$0[Corners.CornerType.ALL.ordinal()] = 1;
        $EnumSwitchMapping$0[Corners.CornerType.TOP_LEFT.ordinal()] = 2;
        $EnumSwitchMapping$0[Corners.CornerType.TOP_RIGHT.ordinal()] = 3;
        $EnumSwitchMapping$0[Corners.CornerType.BOTTOM_LEFT.ordinal()] = 4;
        $EnumSwitchMapping$0[Corners.CornerType.BOTTOM_RIGHT.ordinal()] = 5;
        $EnumSwitchMapping$0[Corners.CornerType.TOP.ordinal()] = 6;
        $EnumSwitchMapping$0[Corners.CornerType.BOTTOM.ordinal()] = 7;
        $EnumSwitchMapping$0[Corners.CornerType.LEFT.ordinal()] = 8;
        $EnumSwitchMapping$0[Corners.CornerType.RIGHT.ordinal()] = 9;
        // The OTHER_ and DIAGONAL_ constants continue the count at 10 to 15 after the nine plain
        // sides and corners; numbers follow this listing, not declaration order.
        $EnumSwitchMapping$0[Corners.CornerType.OTHER_TOP_LEFT.ordinal()] = 10;
        $EnumSwitchMapping$0[Corners.CornerType.OTHER_TOP_RIGHT.ordinal()] = 11;
        $EnumSwitchMapping$0[Corners.CornerType.OTHER_BOTTOM_LEFT.ordinal()] = 12;
        $EnumSwitchMapping$0[Corners.CornerType.OTHER_BOTTOM_RIGHT.ordinal()] = 13;
        $EnumSwitchMapping$0[Corners.CornerType.DIAGONAL_FROM_TOP_LEFT.ordinal()] = 14;
        $EnumSwitchMapping$0[Corners.CornerType.DIAGONAL_FROM_TOP_RIGHT.ordinal()] = 15;
    }
}
