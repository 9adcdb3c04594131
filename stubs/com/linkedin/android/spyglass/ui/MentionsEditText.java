// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText whose text is a MentionsEditable. While the user types, the word at the cursor is
 * checked with the tokenizer and, when it is a valid query, handed to the QueryTokenReceiver;
 * otherwise the suggestions are hidden. insertMention replaces that word with the mention's text
 * and marks it with a MentionSpan. An edit that touches a mention removes the whole mention and
 * tells the MentionWatchers.
 */
public class MentionsEditText extends EditText {

    /** Told when mentions are added to or removed from the text. */
    public interface MentionWatcher {
        void onMentionAdded(Mentionable mention, String text, int start, int end);

        void onMentionDeleted(Mentionable mention, String text, int start, int end);

        /**
         * Never called here, because every touched mention is deleted whole; Spyglass calls it
         * when a PARTIAL_NAME_DELETE mention loses only part of its text.
         */
        void onMentionPartiallyDeleted(Mentionable mention, String text, int start, int end);
    }

    private WordTokenizer tokenizer;
    private QueryTokenReceiver queryTokenReceiver;
    private SuggestionsVisibilityManager suggestionsVisibilityManager;
    private boolean avoidPrefixOnTap;
    private final List<MentionWatcher> mentionWatchers = new ArrayList<>();

    /** True while this view edits its own text, so the watcher leaves those edits alone. */
    private boolean selfEdit;
    private final List<TouchedMention> touchedMentions = new ArrayList<>();
    /** The text seen by beforeTextChanged; setText hands afterTextChanged a different object. */
    private CharSequence textBeforeChange;

    public MentionsEditText(Context context) {
        super(context);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                return new MentionsEditable(source);
            }
        });
        // Re-wraps the text the constructor set before the factory was in place.
        setText(getText());
        addTextChangedListener(new MentionTextWatcher());
    }

    public MentionsEditable getMentionsText() {
        Editable text = getText();
        return text instanceof MentionsEditable ? (MentionsEditable) text : new MentionsEditable(text);
    }

    public void setTokenizer(WordTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsVisibilityManager(SuggestionsVisibilityManager suggestionsVisibilityManager) {
        this.suggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    /**
     * When true, tapping into the text does not start a query from the word under the cursor
     * (only typing does) and closes the suggestions instead.
     */
    public void setAvoidPrefixOnTap(boolean avoidPrefixOnTap) {
        this.avoidPrefixOnTap = avoidPrefixOnTap;
    }

    public void addMentionWatcher(MentionWatcher watcher) {
        if (watcher != null && !mentionWatchers.contains(watcher)) {
            mentionWatchers.add(watcher);
        }
    }

    /** Replaces the word being typed at the cursor with the mention's full text. */
    public void insertMention(Mentionable mention) {
        Editable text = getText();
        int cursor = getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        int start = tokenizer != null ? tokenizer.findTokenStart(text, cursor) : cursor;
        String display = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        if (display == null) {
            display = "";
        }
        int end = start + display.length();
        selfEdit = true;
        try {
            text.replace(start, cursor, display);
            text.setSpan(new MentionSpan(mention), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSelection(end);
        } finally {
            selfEdit = false;
        }
        for (MentionWatcher watcher : new ArrayList<>(mentionWatchers)) {
            watcher.onMentionAdded(mention, display, start, end);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (avoidPrefixOnTap) {
                hideSuggestions();
            } else {
                runQuery();
            }
        }
        return handled;
    }

    private void runQuery() {
        QueryToken token = tokenizer != null ? tokenizer.findQueryToken(getText(), getSelectionStart()) : null;
        if (token != null && queryTokenReceiver != null) {
            queryTokenReceiver.onQueryReceived(token);
        } else {
            hideSuggestions();
        }
    }

    private void hideSuggestions() {
        if (suggestionsVisibilityManager != null && suggestionsVisibilityManager.isDisplayingSuggestions()) {
            suggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private static final class TouchedMention {
        final MentionSpan span;
        final String text;
        final int start;
        final int end;

        TouchedMention(MentionSpan span, String text, int start, int end) {
            this.span = span;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private final class MentionTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (selfEdit || !(s instanceof Spanned)) {
                return;
            }
            Spanned spanned = (Spanned) s;
            textBeforeChange = s;
            touchedMentions.clear();
            for (MentionSpan span : spanned.getSpans(start, start + count, MentionSpan.class)) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                boolean removesPart = count > 0 && start < spanEnd && start + count > spanStart;
                boolean insertsInside = spanStart < start && start < spanEnd;
                if (removesPart || insertsInside) {
                    touchedMentions.add(new TouchedMention(span,
                            s.subSequence(spanStart, spanEnd).toString(), spanStart, spanEnd));
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (selfEdit) {
                return;
            }
            List<TouchedMention> touched = new ArrayList<>(touchedMentions);
            touchedMentions.clear();
            if (s != textBeforeChange) {
                // setText replaced the whole text: the new text keeps its own mentions.
                touched.clear();
            }
            textBeforeChange = null;
            for (TouchedMention mention : touched) {
                // Every delete style this app uses removes what is left of the mention.
                int start = s.getSpanStart(mention.span);
                int end = s.getSpanEnd(mention.span);
                selfEdit = true;
                try {
                    if (start >= 0 && end > start) {
                        s.delete(start, end);
                    }
                    s.removeSpan(mention.span);
                } finally {
                    selfEdit = false;
                }
                for (MentionWatcher watcher : new ArrayList<>(mentionWatchers)) {
                    watcher.onMentionDeleted(mention.span.getMention(), mention.text, mention.start, mention.end);
                }
            }
            runQuery();
        }
    }
}
