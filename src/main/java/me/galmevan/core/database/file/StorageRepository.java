package me.galmevan.core.database.file;

import e.c.g_2;
import e.c.z;

import java.util.List;

import me.galmevan.core.database.model.StorageFile;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.BaseResponse;

/**
 * Stored files: listing, upload and registration.
 */
public interface StorageRepository extends BaseRepository {

    /**
     * Returns nothing and declares no exception, so failures are not reported to the caller.
     */
    void deleteFile(StorageFile file);

    z<List<StorageFile>> fetchFiles(final String threadId, final String nonce);

    g_2<StorageFile> observeFiles(final String fileId, final String boardId, final boolean shouldUpload);

    z<BaseResponse> uploadFile(StorageFile file);

    z<StorageFile> registerFile(StorageFile file);

}
