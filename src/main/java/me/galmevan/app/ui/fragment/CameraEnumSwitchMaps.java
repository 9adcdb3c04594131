/*
 * Holds three ordinal-indexed tables that turn enum constants into case numbers starting at 1; any
 * constant not listed reads the array default 0. The first and third tables hold identical
 * numbers.
 */
package me.galmevan.app.ui.fragment;

import androidx.camera.core.FlashMode;

/**
 * Ordinal lookup tables used by switches over enum values
 */
public final class CameraEnumSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[c.i.a.a.b.a_2.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[c.i.a.a.b.a_2.S3.ordinal()] = 1;
        $EnumSwitchMapping$0[c.i.a.a.b.a_2.S10.ordinal()] = 2;
        // Sized from FlashMode.values(), so any flash mode's ordinal is in range; only ON and AUTO
        // get nonzero numbers.
        $EnumSwitchMapping$1 = new int[FlashMode.values().length];
        $EnumSwitchMapping$1[FlashMode.ON.ordinal()] = 1;
        $EnumSwitchMapping$1[FlashMode.AUTO.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[c.i.a.a.b.a_2.values().length];
        $EnumSwitchMapping$2[c.i.a.a.b.a_2.S3.ordinal()] = 1;
        $EnumSwitchMapping$2[c.i.a.a.b.a_2.S10.ordinal()] = 2;
    }
}
