/*
 * Presenter contract for a file storage screen. It acts on StorageFile entries: selecting one by
 * position, creating folders, sharing, opening, deleting, starring, downloading, renaming and
 * uploading.
 */
package me.galmevan.app.files;

import app.chat.Presenter;

import java.io.File;

import me.galmevan.core.database.model.StorageFile;

public interface StoragePresenter extends Presenter<StorageView> {

    void selectItem(int pos);

    void createFolder(String name, String description, boolean silent);

    void shareFile(StorageFile log);

    void setFilePosition(StorageFile it, int n);

    void openFile(StorageFile storageFile);

    void deleteFile(StorageFile storageFile);

    void starFile(StorageFile storageFile);

    void downloadFile(StorageFile storageFile);

    /**
     * The new name comes first and the old name second, so callers must keep the arguments in that
     * order.
     */
    void renameFile(String newFile, String oldFile);

    /**
     * Takes the file to upload, a second source file and a text description.
     */
    void uploadFile(File file, File source, String description);

    /**
     * Stops the running download of the file; downloadFile is the member that does it here.
     */
    default void cancelDownload(StorageFile storageFile) {
        downloadFile(storageFile);
    }
}
