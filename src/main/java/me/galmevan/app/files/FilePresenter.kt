package me.galmevan.app.files

import android.os.Environment
import android.text.TextUtils
import app.chat.BasePresenter
import app.media.MediaStorage
import app.network.di.Config
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import me.galmevan.core.database.file.StorageRepository
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.util.events.RxHelper
import java.io.File

class FilePresenter(
    private val storageFileRepository: StorageRepository,
    private val pathResolver: Config,
    private val fileDownloader: MediaStorage
) : BasePresenter<StorageView>(), StoragePresenter {
    /**
     * Holds the single tracked download subscription: setFilePosition replaces it and downloadFile
     * cancels it. It is never reset to null after disposal.
     */
    private var downloadDisposable: Disposable? = null
    override var view: StorageView? = super.view

    companion object {

        /**
         * DEFAULT_SORT_FIELD reads this value, while renameFile passes the same literal directly.
         */
        val sortField = "created_time"

        /** The sort field of the listing when none was chosen. */
        val DEFAULT_SORT_FIELD: String
            get() = sortField

        /**
         * These action codes are passed to setFilePosition and handed back to the view through
         * showDownload once the local copy exists. The helper functions below return them.
         */
        val MODE_SHARE = 0
        val MODE_OPEN = 1
        val MODE_SAVE = 2
        val MODE_PRINT = 3

        /** Share the file once it is local. */
        fun shareAction() = MODE_SHARE

        /** Open the file once it is local. */
        fun openAction() = MODE_OPEN

        /** Only download the file. */
        fun downloadAction() = MODE_SAVE

        /** Send the file to a chat once it is local. */
        fun sendToChatAction() = MODE_PRINT
    }

    /**
     * Runs when the download is subscribed and only writes a log line at error level. It does not
     * touch the view.
     */
    private object DownloadStartConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            Timber.e("DOWNLOADING")
        }
    }

    /**
     * Delegates straight to the repository, and nothing here updates the view afterwards.
     */
    override fun deleteFile(file: StorageFile) {
        storageFileRepository.deleteFile(file)
    }

    override fun shareFile(file: StorageFile) {
        // Looks only in the public Downloads directory under the remote file's name, so two remote
        // files with the same name resolve to one local file.
        val f = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                file.name)
        if (f.exists()) getViewBase().showPreview(f)
        else {
            // When the file is missing locally, it is downloaded first, and the view later gets
            // MODE_OPEN with the finished file.
            setFilePosition(file, MODE_OPEN)
        }
    }

    override fun downloadFile(file: StorageFile) {
        // Acts only if a download was ever started. It then cancels that subscription, asks
        // MediaStorage to delete the download of the given file, and shows the empty state.
        // Because the field is never cleared, later calls repeat the delete even when no download
        // is running.
        downloadDisposable?.let {
            it.dispose()
            fileDownloader.deleteDownload(file)
            getViewBase().showEmptyFolder()
        }
    }

    override fun starFile(file: StorageFile) {
        val f = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                file.name)
        if (f.exists()) getViewBase().showUploadedFile(f)
        else {
            // Unlike shareFile, a missing file is downloaded with MODE_SHARE, and an existing one
            // goes to showUploadedFile instead of a preview.
            setFilePosition(file, MODE_SHARE)
        }
    }

    override fun renameFile(fileId: String, newName: String) {
        // Calls fetchFiles with the id and new name. On success it reloads the listing by passing
        // newName as the parentId of createFolder, sorted by created_time with ascending set to
        // false. On failure it does the same after reporting the error.
        addDisposable(storageFileRepository.fetchFiles(fileId, newName)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer {
                    createFolder(newName, "created_time", false)
                }, Consumer {
                    RxHelper.errorConsumer(getViewBase()).accept(it)
                    createFolder(newName, "created_time", false)
                }))
    }

    override fun selectItem(position: Int) {
        // Positions 5 to 8 open the image, saved video, audio and general file directories of
        // MediaStorage. Any other position is ignored.
        when (position) {
            5 -> getViewBase().showUploadedFile(File(fileDownloader.getImagePath()))
            6 -> getViewBase().showUploadedFile(File(fileDownloader.getSavedVideoPath()))
            7 -> getViewBase().showUploadedFile(File(fileDownloader.getAudioPath()))
            8 -> getViewBase().showUploadedFile(File(fileDownloader.getFileDir()))
        }
    }

    override fun uploadFile(file: File, dir: File, requestedURL: String) {
        pathResolver.buildUrl("users/me/files/")
        // Hands the view the Config object itself, along with the file, the directory and the URL.
        getViewBase().showUploadResult(file, dir, requestedURL, pathResolver)
    }

    override fun createFolder(parentId: String, sort: String, ascending: Boolean) {
        // Collects the whole stream into one list before reporting, so the view gets a single
        // update after hideLoading. For example, an empty result with parentId "" calls
        // setItemSelected(0, false), while an empty result under a non-empty parentId passes true.
        addDisposable(
                storageFileRepository.observeFiles(parentId, sort, ascending)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { items ->
                            getViewBase().hideLoading()
                            if (items.size > 0) {
                                getViewBase().showFiles(items)
                            } else {
                                getViewBase().setItemSelected(0, !TextUtils.isEmpty(parentId))
                            }
                        }, RxHelper.errorConsumer(getViewBase())))
    }

    override fun openFile(file: StorageFile) {
        // A file with a non-empty originalURL goes through uploadFile, and any other file goes
        // through registerFile. Both branches show loading and end with showFileDeleted on
        // success.
        if (!TextUtils.isEmpty(file.originalURL)) {
            addDisposable(
                    storageFileRepository.uploadFile(file)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                            .subscribe(Consumer {
                                getViewBase().hideLoading()
                                getViewBase().showFileDeleted(file)
                            }, RxHelper.errorConsumer(getViewBase())))
        } else {
            addDisposable(
                storageFileRepository.registerFile(file)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                    .subscribe(Consumer {
                        getViewBase().hideLoading()
                        getViewBase().showFileDeleted(file)
                    }, RxHelper.errorConsumer(getViewBase())))
        }
    }

    override fun setFilePosition(file: StorageFile, position: Int) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Creates the Downloads directory when it is absent so the download has a target. Only
        // that one level is created.
        if (!dir.exists()) {
            dir.mkdir()
        }
        val localFile = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), file.name)
        if (!localFile.exists()) {
            getViewBase().showFile(file)
            // Cancels any earlier download before replacing the field, so only the newest request
            // can reach the view.
            downloadDisposable?.dispose()
            // The download runs on the io scheduler. Progress, errors (which log and show the
            // empty state) and completion (which shows the file and its absolute path) are
            // delivered on the main thread.
            downloadDisposable = fileDownloader.downloadFile(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { progressSteps ->
                                getViewBase().updateDownloadProgress(progressSteps.toInt())
                            },
                            { err ->
                                Timber.e(err)
                                getViewBase().showEmptyFolder()
                            },
                            {
                                getViewBase().showDownload(file, localFile, position)
                                getViewBase().showStatus(localFile.absolutePath)
                            },
                            DownloadStartConsumer
                    )
            // Also hands the subscription to addDisposable, alongside the presenter's other
            // subscriptions.
            downloadDisposable?.let { addDisposable(it) }
        } else {
            // A local copy already exists, so the action is reported at once without downloading.
            getViewBase().showDownload(file, localFile, position)
        }
    }
}
