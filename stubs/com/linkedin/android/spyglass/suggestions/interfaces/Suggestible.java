// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.os.Parcelable;

/** Something that can be offered in the suggestion list. */
public interface Suggestible extends Parcelable {
    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
