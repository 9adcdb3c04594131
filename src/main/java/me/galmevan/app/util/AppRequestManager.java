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
 */
public class AppRequestManager extends com.bumptech.glide.l_2 {

    public AppRequestManager(final com.bumptech.glide.c_2 glide, final com.bumptech.glide.p.h_2 lifecycle,
                             final com.bumptech.glide.p.m treeNode, final Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Create a request builder for bitmaps
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> d() {
        return (AppRequestBuilder) super.d();
    }

    /**
     * Create a request builder for drawables
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> f() {
        return (AppRequestBuilder) super.f();
    }

    /**
     * Create a request builder for the given resource class
     * @param resourceClass The resource class
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> a(@NonNull final Class<ResourceType> resourceClass) {
        // The casts in d(), f() and the load methods hold only if the builders they receive from
        // the superclass are created here.
        return (AppRequestBuilder) (new AppRequestBuilder(this.a, this, resourceClass, this.b));
    }

    /**
     * These named loaders cast the superclass result, so they depend on the a(Class) override
     * above producing AppRequestBuilder.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromString(@NonNull final String string) {
        return (AppRequestBuilder) super.a(string);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromUri(@Nullable final Uri uri) {
        return (AppRequestBuilder) super.a(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> a(@Nullable final File file) {
        return (AppRequestBuilder) super.a(file);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromResourceId(@RawRes @DrawableRes @Nullable final Integer resourceId) {
        return (AppRequestBuilder) super.a(resourceId);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromBytes(@Nullable final byte[] model) {
        return (AppRequestBuilder) super.a(model);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromObject(@Nullable final Object model) {
        return (AppRequestBuilder) super.a(model);
    }

    /**
     * Apply request options, wrapping them in {@link AppRequestOptions} when needed
     * @param requestOptions    Options
     */
    @Override
    protected void a(@NonNull final com.bumptech.glide.s.f_2 requestOptions) {
        // Options already of the app type are applied as given; any other options are first merged
        // into a fresh AppRequestOptions, so what reaches the superclass is always of the app
        // type.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a((new AppRequestOptions()).a(requestOptions));
        }

    }
}
