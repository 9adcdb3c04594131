// Stand-in for Spyglass mentions (com.linkedin.android.spyglass, not served by any registry here): only the members this app calls.
package com.linkedin.android.spyglass.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/** Marks the text of one inserted mention (drawn bold) and keeps the mentioned object. */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {
    private final Mentionable mention;

    public MentionSpan(Mentionable mention) {
        this.mention = mention;
    }

    public Mentionable getMention() {
        return mention;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Only bolds the text, while Spyglass's span colors the text and its background.
        paint.setFakeBoldText(true);
    }
}
