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
public class AppRequestManager extends com.bumptech.glide.RequestManager {

    public AppRequestManager(final com.bumptech.glide.Glide glide, final com.bumptech.glide.manager.Lifecycle lifecycle,
                             final com.bumptech.glide.manager.RequestManagerTreeNode treeNode, final Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Create a request builder for bitmaps
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder) super.asBitmap();
    }

    /**
     * Create a request builder for drawables
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    /**
     * Create a request builder for the given resource class
     * @param resourceClass The resource class
     * @return  The builder
     */
    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull final Class<ResourceType> resourceClass) {
        // The casts in asBitmap(), asDrawable() and the load methods hold only if the builders they receive from
        // the superclass are created here.
        return (AppRequestBuilder) (new AppRequestBuilder(this.glide, this, resourceClass, this.context));
    }

    /**
     * These named loaders cast the superclass result, so they depend on the as(Class) override
     * above producing AppRequestBuilder.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromString(@Nullable final String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromUri(@Nullable final Uri uri) {
        return (AppRequestBuilder) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable final File file) {
        return (AppRequestBuilder) super.load(file);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromResourceId(@RawRes @DrawableRes @Nullable final Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromBytes(@Nullable final byte[] model) {
        return (AppRequestBuilder) super.load(model);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromObject(@Nullable final Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    /**
     * Apply request options, wrapping them in {@link AppRequestOptions} when needed
     * @param requestOptions    Options
     */
    @Override
    protected void setRequestOptions(@NonNull final com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options already of the app type are applied as given; any other options are first merged
        // into a fresh AppRequestOptions, so what reaches the superclass is always of the app
        // type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new AppRequestOptions()).apply(requestOptions));
        }

    }

    /**
     * load(File) under the name the media rows use.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> loadFromFile(@Nullable final File file) {
        return load(file);
    }
}
