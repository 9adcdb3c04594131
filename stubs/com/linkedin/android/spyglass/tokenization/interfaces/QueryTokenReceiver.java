// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.interfaces;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/** Gets each valid query typed into a MentionsEditText and answers with the buckets it fills. */
public interface QueryTokenReceiver {
    List<String> onQueryReceived(QueryToken queryToken);
}
