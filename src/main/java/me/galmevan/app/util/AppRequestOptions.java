/*
 * Re-types Glide's RequestOptions methods to return AppRequestOptions so chained calls keep this
 * subtype, which AppRequestManager's setRequestOptions checks for. Each override except lock()
 * delegates and casts; the cast holds because the superclass returns this options object or, once
 * autoClone is on, a copy from clone(), and Object.clone keeps the runtime class.
 */
package me.galmevan.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Defaults for Glide
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Freezes the options so later changes fail instead of altering a shared instance; returns
     * this rather than the superclass result.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions lock() {
        super.lock();

        return this;
    }

    @Override
    @CheckResult
    public AppRequestOptions optionalCenterCrop() {
        return ((AppRequestOptions) super.optionalCenterCrop());
    }

    @Override
    @CheckResult
    public AppRequestOptions optionalCenterInside() {
        return ((AppRequestOptions) super.optionalCenterInside());
    }

    @Override
    @CheckResult
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    /**
     * Crops the image to a circle inscribed in its centre.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions circleCrop() {
        return ((AppRequestOptions) super.circleCrop());
    }

    @Override
    @CheckResult
    public AppRequestOptions useAnimationPool(boolean value) {
        return (AppRequestOptions) super.useAnimationPool(value);
    }

    /**
     * Returns an unlocked copy with the same settings, which later calls can change without
     * touching this one.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions centerCrop() {
        return ((AppRequestOptions) super.centerCrop());
    }

    /**
     * Must lie between 0 and 1; 0.25 on a 400x400 target decodes a 100x100 image.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions sizeMultiplier(float value) {
        return (AppRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions diskCacheStrategy(@NonNull final com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions priority(@NonNull final com.bumptech.glide.Priority priority) {
        return ((AppRequestOptions) super.priority(priority));
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions placeholder(@Nullable final Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions placeholder(final int resId) {
        return (AppRequestOptions) super.placeholder(resId);
    }

    /**
     * true keeps this load out of the in-memory cache; the disk cache is set separately by
     * diskCacheStrategy.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions skipMemoryCache(final boolean value) {
        return (AppRequestOptions) super.skipMemoryCache(value);
    }

    /**
     * Width and height are pixels; the image is decoded for them instead of the target view's
     * size.
     */
    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions override(final int width, final int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions signature(@NonNull final com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions set(@NonNull final com.bumptech.glide.load.Option<Y> option, @NonNull final Y y) {
        return (AppRequestOptions) super.set(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions decode(@NonNull final Class<?> aClass) {
        return (AppRequestOptions) super.decode(aClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions downsample(@NonNull final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions transform(@NonNull final com.bumptech.glide.load.Transformation<Bitmap> transform) {
        return (AppRequestOptions) super.transform(transform);
    }

    /**
     * AppRequestManager turns plain options into this type by passing them through an apply(...) call
     * on a fresh instance, so this return type must stay AppRequestOptions.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions apply(@NonNull final com.bumptech.glide.request.BaseRequestOptions<?> option) {
        return (AppRequestOptions) super.apply(option);
    }

    /**
     * Locks the options like lock(), but a later change then works on a clone instead of failing,
     * which is why the other methods cast their result rather than returning this.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}
