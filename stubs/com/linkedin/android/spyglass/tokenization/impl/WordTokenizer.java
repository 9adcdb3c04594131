// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.impl;

import android.text.Spanned;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.tokenization.QueryToken;

/**
 * Splits text into words at whitespace. The word that ends at the cursor, starting after the last
 * whitespace or the end of the last mention before it, is the query candidate.
 */
public class WordTokenizer {
    private final WordTokenizerConfig config;

    public WordTokenizer(WordTokenizerConfig config) {
        this.config = config;
    }

    /** Start offset of the word that ends at cursor. */
    public int findTokenStart(Spanned text, int cursor) {
        int limit = 0;
        for (MentionSpan span : text.getSpans(0, cursor, MentionSpan.class)) {
            int end = text.getSpanEnd(span);
            if (end <= cursor && end > limit) {
                limit = end;
            }
        }
        int start = cursor;
        while (start > limit && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        return start;
    }

    /** The query typed at cursor, or null when the word there is not a valid query. */
    public QueryToken findQueryToken(Spanned text, int cursor) {
        if (cursor < 0 || cursor > text.length()) {
            return null;
        }
        if (text.getSpans(cursor, cursor, MentionSpan.class).length > 0) {
            for (MentionSpan span : text.getSpans(cursor, cursor, MentionSpan.class)) {
                if (text.getSpanStart(span) < cursor && cursor < text.getSpanEnd(span)) {
                    return null;
                }
            }
        }
        int start = findTokenStart(text, cursor);
        if (start >= cursor) {
            return null;
        }
        String word = text.subSequence(start, cursor).toString();
        char first = word.charAt(0);
        if (config.explicitChars.indexOf(first) >= 0) {
            return new QueryToken(word, first);
        }
        if (word.length() >= config.threshold) {
            return new QueryToken(word, (char) 0);
        }
        return null;
    }
}
