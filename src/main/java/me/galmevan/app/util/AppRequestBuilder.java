package me.galmevan.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.File;

/**
 * Defaults for Glide
 * @param <TranscodeType>   Transcode type
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable {
    /**
     * Construct
     * @param config            The Glide instance
     * @param requestManager    The manager
     * @param transcodeClass    The type of the resource
     * @param context           The context
     */
    AppRequestBuilder(@NonNull final com.bumptech.glide.c_2 config,
        @NonNull final com.bumptech.glide.l_2 requestManager, @NonNull final Class<TranscodeType> transcodeClass,
                      @NonNull final Context context) {
        // Package-private, so builders of this type come from AppRequestManager.a(Class) within
        // this package.
        super(config, requestManager, transcodeClass, context);
    }

    /**
     * Every override casts the superclass result so chained calls keep this type; each cast holds
     * only while the superclass returns an AppRequestBuilder.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> d() {
        return ((AppRequestBuilder) super.d());
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> e() {
        return (AppRequestBuilder) super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> L() {
        return ((AppRequestBuilder) super.L());
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder) super.M();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> b(boolean value) {
        return ((AppRequestBuilder) super.b(value));
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> b(@NonNull final com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.b(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // The copy must keep this runtime class for the cast to succeed.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> b(final float value) {
        // The superclass return value is ignored; this builder is always returned.
        super.b(value);

        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(final float value) {
        return (AppRequestBuilder) super.a(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.load.o.j_2 strategy) {
        return ((AppRequestBuilder) super.a(strategy));
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.h_2 priority) {
        return (AppRequestBuilder) super.a(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@Nullable final Drawable drawable) {
        return (AppRequestBuilder) super.a(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(final int resId) {
        return (AppRequestBuilder) super.a(resId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(final boolean value) {
        return (AppRequestBuilder) super.a(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(final int width, final int height) {
        return (AppRequestBuilder) super.a(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.load.g_2 key) {
        return (AppRequestBuilder) super.a(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y y) {
        return (AppRequestBuilder) super.a(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final Class<?> aClass) {
        return (AppRequestBuilder) super.a(aClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.load.q.d.m downsampleStrategy) {
        return (AppRequestBuilder) super.a(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.load.m<Bitmap> transform) {
        return (AppRequestBuilder) super.a(transform);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.s.a_2<?> option) {
        return (AppRequestBuilder) super.a(option);
    }

    /**
     * Not an override but a named entry to super.a(transitionOptions); it always returns this
     * builder.
     */
    @NonNull
    public AppRequestBuilder<TranscodeType> setTransitionOptions(@NonNull final com.bumptech.glide.m<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);

        return this;
    }

    /**
     * This listener setter and the model setters below return this rather than the superclass
     * result.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(
            @NonNull final com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        super.a(requestListener);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable final Object o) {
        super.a(o);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable final String s) {
        super.a(s);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable final Uri uri) {
        super.a(uri);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable final File file) {
        super.a(file);

        return this;
    }

    /**
     * Unlike the setters above, these two cast the superclass result instead of returning this.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@RawRes @DrawableRes @Nullable final Integer integer) {
        return ((AppRequestBuilder) super.a(integer));
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable final byte[] model) {
        return ((AppRequestBuilder) super.a(model));
    }
}
