// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;

/** The suggestions found for one query token. */
public class SuggestionsResult {
    private final List<? extends Suggestible> suggestions;

    /**
     * The query token is dropped, while Spyglass keeps it for getQueryToken.
     */
    public SuggestionsResult(QueryToken queryToken, List<? extends Suggestible> suggestions) {
        this.suggestions = suggestions != null ? suggestions : new ArrayList<Suggestible>();
    }

    public List<? extends Suggestible> getSuggestions() {
        return suggestions;
    }
}
