/*
 * Subclasses write their content into a builder in appendTo. toCharSequence runs appendTo on a
 * fresh builder and returns that builder.
 */
package me.galmevan.app.util.features;

import android.text.SpannableStringBuilder;

public abstract class SpannableSource {
    public abstract void appendTo(SpannableStringBuilder builder);

    public final CharSequence toCharSequence() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        this.appendTo(builder);
        return builder;
    }
}
