// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.mentions;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Editable text that carries MentionSpans; copies keep the spans of the source text. */
public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /** The mention spans in the text, in text order. */
    public List<MentionSpan> getMentionSpans() {
        List<MentionSpan> spans = new ArrayList<>(Arrays.asList(getSpans(0, length(), MentionSpan.class)));
        Collections.sort(spans, new Comparator<MentionSpan>() {
            @Override
            public int compare(MentionSpan a, MentionSpan b) {
                return Integer.compare(getSpanStart(a), getSpanStart(b));
            }
        });
        return spans;
    }
}
