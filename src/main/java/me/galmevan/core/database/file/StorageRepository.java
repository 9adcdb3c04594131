/*
 * Declares the file storage operations a repository provides: deleting, listing, observing,
 * uploading and registering StorageFile items. Results come back as RxJava Single or Flowable
 * values, and BaseRepository supplies an executor and a scheduler.
 */
package me.galmevan.core.database.file;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import me.galmevan.core.database.model.StorageFile;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.BaseResponse;

public interface StorageRepository extends BaseRepository {

    void deleteFile(StorageFile file);

    Single<List<StorageFile>> fetchFiles(final String threadId, final String nonce);

    Flowable<StorageFile> observeFiles(final String fileId, final String boardId, final boolean shouldUpload);

    Single<BaseResponse> uploadFile(StorageFile file);

    Single<StorageFile> registerFile(StorageFile file);

}
