/*
 * Adapts any object to SpannableSource by appending its toString() text. The value must be
 * non-null, because appendTo calls toString() on it.
 */
package me.galmevan.app.util.features;

import android.text.SpannableStringBuilder;

public final class ObjectSpannable extends SpannableSource {
    private final Object value;

    @Override
    public void appendTo(SpannableStringBuilder builder) {
        builder.append(this.value.toString());
    }

    public ObjectSpannable(Object value) {
        this.value = value;
    }
}
