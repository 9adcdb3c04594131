/*
 * Holds process-wide media extension settings: two JSON file names, a shared Moshi instance, and
 * lists of image and video extensions. The static initializer creates the single INSTANCE, sets
 * both file names and builds the Moshi instance. The two lists are set only through their setters,
 * so their getters return null until then.
 */
package me.galmevan.app.util.features;

import com.squareup.moshi.Moshi;

import java.util.List;

public final class MediaExtensions {
    public static final MediaExtensions INSTANCE;
    private static String imageExtensionsFile;
    private static String videoExtensionsFile;
    private static final Moshi gson;
    private static List<String> imageExtensions;
    private static List<String> videoExtensions;

    public final String getImageExtensionsFile() {
        return imageExtensionsFile;
    }

    public final List<String> getImageExtensions() {
        return imageExtensions;
    }

    public final void setImageExtensions(List<String> extensions) {
        imageExtensions = extensions;
    }

    public final Moshi getGson() {
        return gson;
    }

    public final String getVideoExtensionsFile() {
        return videoExtensionsFile;
    }

    public final List<String> getVideoExtensions() {
        return videoExtensions;
    }

    public final void setVideoExtensions(List<String> extensions) {
        videoExtensions = extensions;
    }

    private MediaExtensions() {
    }

    static {
        MediaExtensions instance = new MediaExtensions();
        INSTANCE = instance;
        imageExtensionsFile = "image_extensions.json";
        videoExtensionsFile = "video_extensions.json";
        Moshi.Builder builder = new Moshi.Builder();
        // With KotlinJsonAdapterFactory registered, the Moshi instance can map JSON onto Kotlin
        // classes by reflection.
        builder.add(new com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory());
        gson = builder.build();
    }
}
