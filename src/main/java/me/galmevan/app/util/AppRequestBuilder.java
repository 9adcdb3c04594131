/*
 * Narrows the return type of Glide's RequestBuilder option and load methods to AppRequestBuilder
 * so chained calls keep this subtype. Most overrides delegate to the superclass and cast its
 * result; the cast holds because Glide's builder methods hand back either this builder or a copy
 * made through clone(), and Object.clone keeps the runtime class. A few methods instead ignore the
 * superclass result and return this.
 */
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
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Construct
     * @param config            The Glide instance
     * @param requestManager    The manager
     * @param transcodeClass    The type of the resource
     * @param context           The context
     */
    AppRequestBuilder(@NonNull final com.bumptech.glide.Glide config,
        @NonNull final com.bumptech.glide.RequestManager requestManager, @NonNull final Class<TranscodeType> transcodeClass,
                      @NonNull final Context context) {
        // Package-private, so builders of this type come from AppRequestManager.as(Class) within
        // this package.
        super(config, requestManager, transcodeClass, context);
    }

    /**
     * Keeps the decoded bitmap from using the hardware config for this request; the cast only
     * re-types the chain.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return ((AppRequestBuilder) super.disallowHardwareConfig());
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder) super.dontAnimate();
    }

    /**
     * The optional transforms are skipped, rather than failing, for resource classes that have no
     * registered transformation.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return ((AppRequestBuilder) super.optionalCenterCrop());
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
        return ((AppRequestBuilder) super.useAnimationPool(value));
    }

    /**
     * Appends to the listeners already set; listener() below replaces them all instead.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> addListener(@NonNull final com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.addListener(requestListener);
    }

    /**
     * The copy carries every option set so far, so a configured builder can serve as a template;
     * Object.clone keeps the runtime class, which makes the cast hold.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    /**
     * Ignores the superclass return value and returns this builder, so the caller keeps the same
     * instance. The value must lie between 0 and 1; 0.5, for example, asks for a half-size
     * thumbnail loaded alongside the full image.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(final float value) {
        super.thumbnail(value);

        return this;
    }

    /**
     * Scales the target size before decoding; with 0.5 and a 200x100 target the image is decoded
     * for 100x50.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> sizeMultiplier(final float value) {
        return (AppRequestBuilder) super.sizeMultiplier(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull final com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return ((AppRequestBuilder) super.diskCacheStrategy(strategy));
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull final com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable final Drawable drawable) {
        return (AppRequestBuilder) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(final int resId) {
        return (AppRequestBuilder) super.placeholder(resId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(final boolean value) {
        return (AppRequestBuilder) super.skipMemoryCache(value);
    }

    /**
     * Fixes the decoded size in pixels instead of taking it from the target view.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(final int width, final int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    /**
     * The key becomes part of the cache key, so changing it forces a fresh load instead of a
     * cached copy.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> signature(@NonNull final com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull final com.bumptech.glide.load.Option<Y> option, @NonNull final Y y) {
        return (AppRequestBuilder) super.set(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> decode(@NonNull final Class<?> aClass) {
        return (AppRequestBuilder) super.decode(aClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transform(@NonNull final com.bumptech.glide.load.Transformation<Bitmap> transform) {
        return (AppRequestBuilder) super.transform(transform);
    }

    /**
     * Merges the given options into this builder's; settings made explicitly in the argument take
     * over the same settings already here.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull final com.bumptech.glide.request.BaseRequestOptions<?> option) {
        return (AppRequestBuilder) super.apply(option);
    }

    /**
     * Not an override but a named entry to super.transition(transitionOptions); it always returns this
     * builder.
     */
    @NonNull
    public AppRequestBuilder<TranscodeType> setTransitionOptions(@NonNull final com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);

        return this;
    }

    /**
     * Replaces any listeners added before, then returns this builder rather than the superclass
     * result.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> listener(
            @NonNull final com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);

        return this;
    }

    /**
     * This and the next three load overloads call the superclass only for its effect on this
     * builder and return this.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable final Object o) {
        super.load(o);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable final String s) {
        super.load(s);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable final Uri uri) {
        super.load(uri);

        return this;
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable final File file) {
        super.load(file);

        return this;
    }

    /**
     * Unlike the overloads above, returns the superclass result itself, cast, rather than this;
     * for resource ids and byte arrays Glide applies extra options during the call.
     */
    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@RawRes @DrawableRes @Nullable final Integer integer) {
        return ((AppRequestBuilder) super.load(integer));
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> load(@Nullable final byte[] model) {
        return ((AppRequestBuilder) super.load(model));
    }
}
