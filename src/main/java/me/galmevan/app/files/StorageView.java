/*
 * Screen contract that the storage presenter drives. It covers status text, a single file or
 * preview, download and upload results, a deleted file, the file list or an empty folder, download
 * progress and per-position selection.
 */
package me.galmevan.app.files;

import app.chat.ChatScreen;
import app.network.di.Config;

import java.io.File;
import java.util.List;

import me.galmevan.core.database.model.StorageFile;

public interface StorageView extends ChatScreen {

    void showStatus(String message);

    void showFile(StorageFile storageFile);

    void showPreview(File icon);

    void showDownload(StorageFile file, File icon, int n);

    void showUploadResult(File file, File icon, String message, Config downloads);

    void showFileDeleted(StorageFile storageFile);

    void showFiles(List<StorageFile> files);

    void showEmptyFolder();

    void updateDownloadProgress(int progress);

    void setItemSelected(int position, boolean doesExist);

    void showUploadedFile(File recipientPublicKey);

}
