/*
 * Dagger factory that builds MediaStorage from six providers. get() pulls a fresh value from every
 * provider and calls newInstance, so each call yields a new MediaStorage and nothing is cached
 * here. The static create and newInstance let callers build the factory or the object directly.
 */
package app.media;

import android.content.Context;

import dagger.internal.Factory;

import app.network.di.ApiService;

import javax.inject.Provider;

public final class MediaStorageFactory implements Factory<MediaStorage> {
  private final Provider<Context> context;

  private final Provider<String> sentFolderName;

  private final Provider<String> imagePath;

  private final Provider<String> audioPath;

  private final Provider<String> videoPath;

  private final Provider<ApiService> apiService;

  /**
   * The four String providers share one type, so only their position tells sentFolderName,
   * imagePath, audioPath and videoPath apart. Swapping two of them compiles and hands MediaStorage
   * the wrong path.
   */
  public MediaStorageFactory(
      Provider<Context> context,
      Provider<String> sentFolderName,
      Provider<String> imagePath,
      Provider<String> audioPath,
      Provider<String> videoPath,
      Provider<ApiService> apiService) {
    this.context = context;
    this.sentFolderName = sentFolderName;
    this.imagePath = imagePath;
    this.audioPath = audioPath;
    this.videoPath = videoPath;
    this.apiService = apiService;
  }

  @Override
  public MediaStorage get() {
    return newInstance(
        context.get(),
        sentFolderName.get(),
        imagePath.get(),
        audioPath.get(),
        videoPath.get(),
        apiService.get());
  }

  public static MediaStorageFactory create(
      Provider<Context> context,
      Provider<String> sentFolderName,
      Provider<String> imagePath,
      Provider<String> audioPath,
      Provider<String> videoPath,
      Provider<ApiService> apiService) {
    return new MediaStorageFactory(
        context, sentFolderName, imagePath, audioPath, videoPath, apiService);
  }

  /**
   * Builds MediaStorage straight from ready values, with no providers involved.
   */
  public static MediaStorage newInstance(
      Context context,
      String sentFolderName,
      String imagePath,
      String audioPath,
      String videoPath,
      ApiService apiService) {
    return new MediaStorage(
        context, sentFolderName, imagePath, audioPath, videoPath, apiService);
  }
}
