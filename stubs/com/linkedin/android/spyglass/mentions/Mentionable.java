// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.mentions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

/** A suggestion that can be inserted into a MentionsEditText as a mention. */
public interface Mentionable extends Suggestible {

    /** How a mention is shown in the text. */
    enum MentionDisplayMode {
        /**
         * Spyglass also has PARTIAL and NONE.
         */
        FULL
    }

    /** What an edit inside a mention does: FULL_DELETE removes the whole mention. */
    enum MentionDeleteStyle {
        /**
         * Spyglass also has PARTIAL_NAME_DELETE.
         */
        FULL_DELETE
    }

    String getTextForDisplayMode(MentionDisplayMode mode);

    MentionDeleteStyle getDeleteStyle();
}
