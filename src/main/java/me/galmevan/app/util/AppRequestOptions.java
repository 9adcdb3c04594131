package me.galmevan.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Defaults for Glide
 */
public final class AppRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {
    /**
     * Each override returns the superclass result cast to AppRequestOptions so chained calls keep
     * this type; the cast holds only while the superclass returns an AppRequestOptions.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions K() {
        // Unlike the other overrides, this ignores the superclass return value and always hands
        // back this instance.
        super.K();

        return this;
    }

    @Override
    @CheckResult
    public AppRequestOptions L() {
        return ((AppRequestOptions) super.L());
    }

    @Override
    @CheckResult
    public AppRequestOptions M() {
        return ((AppRequestOptions) super.M());
    }

    @Override
    @CheckResult
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions c() {
        return ((AppRequestOptions) super.c());
    }

    @Override
    @CheckResult
    public AppRequestOptions b(boolean value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions clone() {
        // The copy must keep this runtime class for the cast to succeed.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions b() {
        return ((AppRequestOptions) super.b());
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(float value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.load.o.j_2 strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.h_2 priority) {
        return ((AppRequestOptions) super.a(priority));
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@Nullable final Drawable drawable) {
        return (AppRequestOptions) super.a(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(final int resId) {
        return (AppRequestOptions) super.a(resId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(final boolean value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a(final int width, final int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.a(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions a(@NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y y) {
        return (AppRequestOptions) super.a(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final Class<?> aClass) {
        return (AppRequestOptions) super.a(aClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.load.q.d.m downsampleStrategy) {
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.load.m<Bitmap> transform) {
        return (AppRequestOptions) super.a(transform);
    }

    /**
     * AppRequestManager turns plain options into this type by passing them through an a(...) call
     * on a fresh instance, so this return type must stay AppRequestOptions.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull final com.bumptech.glide.s.a_2<?> option) {
        return (AppRequestOptions) super.a(option);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }
}
