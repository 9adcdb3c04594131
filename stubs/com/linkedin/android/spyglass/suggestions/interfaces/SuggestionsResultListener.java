// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.suggestions.interfaces;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

/** Receives the suggestions found for a query, per bucket. */
public interface SuggestionsResultListener {
    void onReceiveSuggestionsResult(SuggestionsResult result, String bucket);
}
