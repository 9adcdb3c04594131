/*
 * Holds three ordinal-indexed tables that turn toolbar elements and connection states into case
 * numbers from 1, filled once during class initialization. A constant left out reads the array
 * default 0. Each table is sized from its enum's values(), so any constant's ordinal is a valid
 * index.
 */
package me.galmevan.app.ui.view;

/**
 * Ordinal lookup tables used by switches over toolbar elements and connection states
 */
public final class ToolbarEnumSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[ToolbarGalmevan.Element.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.BACK_BUTTON.ordinal()] = 1;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.TITLE.ordinal()] = 2;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.SUBTITLE.ordinal()] = 3;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.TEXT_ACTION.ordinal()] = 4;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.IMAGE_ACTION_1.ordinal()] = 5;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.IMAGE_ACTION_2.ordinal()] = 6;
        $EnumSwitchMapping$0[ToolbarGalmevan.Element.TOOLBAR.ordinal()] = 7;
        // Numbers follow the order written here, not the enum's declaration order: WAS_CONNECTED
        // is 1 whatever its ordinal.
        $EnumSwitchMapping$1 = new int[app.message.processor.ConnectionState.values().length];
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.WAS_CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.CONNECTED.ordinal()] = 2;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.AUTHENTICATED.ordinal()] = 3;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.SUBSCRIBED.ordinal()] = 4;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.CONNECTING.ordinal()] = 5;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.DISCONNECTING.ordinal()] = 6;
        $EnumSwitchMapping$1[app.message.processor.ConnectionState.DISCONNECTED.ordinal()] = 7;
        // Repeats the first table's numbers 1 to 7 and adds TITLE_CONTAINER as 8; in
        // $EnumSwitchMapping$0 TITLE_CONTAINER reads 0, so a lookup through that table matches
        // none of the cases numbered from 1.
        $EnumSwitchMapping$2 = new int[ToolbarGalmevan.Element.values().length];
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.BACK_BUTTON.ordinal()] = 1;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.TITLE.ordinal()] = 2;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.SUBTITLE.ordinal()] = 3;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.TEXT_ACTION.ordinal()] = 4;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.IMAGE_ACTION_1.ordinal()] = 5;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.IMAGE_ACTION_2.ordinal()] = 6;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.TOOLBAR.ordinal()] = 7;
        $EnumSwitchMapping$2[ToolbarGalmevan.Element.TITLE_CONTAINER.ordinal()] = 8;
    }
}
