package me.galmevan.app.util;

import com.medupmessenger.R;

/**
 * Default icon resources
 */
public final class DefaultIconProvider {

    /**
     * Shared instance
     */
    public static final DefaultIconProvider instance = new DefaultIconProvider();

    /**
     * Get default square icon for the given type
     * @param type  The type
     * @return      The icon
     */
    public final int getDefaultSquareIcon(final int type) {
        // Only types 1 and 2 have their own icons; every other value, including 0 and negatives,
        // falls back to the profpic icon.
        switch (type) {
            case 1:
                return R.drawable.ic_defaultdiscussionsquare;
            case 2:
                return R.drawable.ic_defaultcastsquare;
            default:
                return R.drawable.ic_defaultprofpicsquare;
        }
    }

    /**
     * Get default icon for the given type
     * @param type  The type
     * @return      The icon
     */
    public final int getDefaultIcon(final int type) {
        // Uses the same type numbers as getDefaultSquareIcon, so both methods pick the same icon
        // family for a given type.
        switch (type) {
            case 1:
                return R.drawable.ic_defaultdiscussion;
            case 2:
                return R.drawable.ic_defaultcast;
            default:
                return R.drawable.ic_defaultprofpic;
        }
    }

    /**
     * Hide constructor
     */
    private DefaultIconProvider() {
        // No-op
    }
}
