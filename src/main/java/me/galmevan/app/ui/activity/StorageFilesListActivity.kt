/*
 * Lists stored documents in a RecyclerView through SharedDocumentAdapter, while StoragePresenter
 * does the loading, sorting, uploading and downloading and reports back through the StorageView
 * callbacks. New files arrive from three pickers: a file browser, CamActivity and a photo/video
 * picker. onActivityResult sends media through PickedMediaPreviewActivity first, then importFile
 * builds a StorageFile and saveAndGenerateThumbnail hands it, with a thumbnail, to
 * presenter.uploadFile. Upload tags from showUploadResult collect in pendingFilePaths so onDestroy
 * can hand them to WBConnectionService with its cancel action. Downloads share one progress
 * dialog, and showDownload chooses share, send-to-chat, in-app preview or an external viewer by
 * mode.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import droidninja.filepicker.FilePickerBuilder
import app.network.di.Config
import kotlinx.android.synthetic.main.activity_storage_files_list.*
import me.galmevan.app.files.FilePresenter
import me.galmevan.app.files.StoragePresenter
import me.galmevan.app.files.StorageView
import me.galmevan.app.adapter.SharedDocumentAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.FilePickerOptionDialog
import me.galmevan.app.dialogs.StorageFileOptionsDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.showConfirmation
import me.galmevan.app.service.WBConnectionService
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.MessageUploader
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.MediaExtensions as ContextFileUtil
import me.galmevan.app.util.features.showToast
import me.galmevan.app.util.features.saveBitmap
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.util.Constants
import me.galmevan.core.util.DeviceInfo
import me.galmevan.core.util.PermissionHelper
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.splitBaseNameAndExtension
import me.galmevan.core.util.view.splitFileNameAndExtension
import me.galmevan.core.util.view.updateVisibility
import java.io.File
import java.net.URLConnection
import java.util.UUID

class StorageFilesListActivity :
    BaseActivity<StoragePresenter>(),
    StorageView,
    SharedDocumentAdapter.DocumentActionListener,
    SwipeRefreshLayout.OnRefreshListener,
    StorageFileOptionsDialog.StorageFileActionListener,
    FilePickerOptionDialog.FilePickerOptionListener {

    override fun getLayoutResId() = R.layout.activity_storage_files_list
    /**
     * Holds the tags received in showUploadResult. onDestroy sends them to WBConnectionService
     * under UPLOAD_IDS_EXTRA.
     */
    private val pendingFilePaths = arrayListOf<String>()
    /**
     * One dialog reused by every download: showFile creates it on first use,
     * updateDownloadProgress moves it and showEmptyFolder dismisses it.
     */
    private var progressDialog3: ProgressDialog? = null
    private var adapter: SharedDocumentAdapter? = null

    /**
     * Request codes used to route onActivityResult; the photo picker result is matched against a
     * literal code there instead.
     */
    companion object {
        private var filePickerRequestCode = 82
        private var camRequestCode = 15
        private var previewRequestCode = 75

        fun getCamRequestCode() = camRequestCode
    }

    /**
     * Runs on each tap of the search action. A true emission installs a query observable over
     * inputSearch and reloads with the current text sorted by created_time; false clears it and
     * reloads with an empty query.
     */
    private fun setupSearch() {
        toolbar.show()
        toolbar.showSearchAction()
        disposables?.add(toolbar.searchObservable.subscribe {
            if (it) {
                toolbar.searchQueryObservable = TextViewChangeObservable(toolbar.inputSearch, false)
                        .map { observer -> observer.toString() }
                presenter.createFolder(toolbar.inputSearch.text.toString(), "created_time", false)
            } else {
                toolbar.searchQueryObservable = null
                presenter.createFolder("", "created_time", false)
            }
        })
        // searchObservable is connected only after the subscriber above is attached, so the
        // subscriber also receives the first emission.
        toolbar.searchDisposable = toolbar.searchObservable.connect()
    }

    private fun showFilePickerOptions() {
        FilePickerOptionDialog().show(supportFragmentManager, "FILE_PICKER_OPTION_TAG")
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        // Comparing with true treats a null permission helper the same as missing permissions, so
        // the request branch runs (and does nothing when the helper is null).
        if (currentActivity?.let { PermissionHelper.hasMediaPermissions(it) } != true) {
            currentActivity?.let { PermissionHelper.requestMediaPermissions(it) }
        }

        this.layoutNoData.show(title = this.getString(R.string.no_storage_files_title),
            description = this.getString(R.string.no_storage_files_description),
            imageResId = R.drawable.ic_defaultemptyfriend)

        this.toolbar.showWithBackAndActions(this, this.getString(R.string.storage_title), R.drawable.ic_btn_back, R.drawable.ic_sort, R.drawable.ic_searches)

        adapter = SharedDocumentAdapter(this@StorageFilesListActivity)
        rvFiles.layoutManager = LinearLayoutManager(this@StorageFilesListActivity)
        rvFiles.adapter = adapter

        // First load, with the default sort field and an empty query; results arrive later through
        // showFiles.
        presenter.renameFile(FilePresenter.DEFAULT_SORT_FIELD, "")
        swipeRefresh.setOnRefreshListener(this)
        // The sort and search toolbar actions below are wired through disposables, so they are
        // released with the activity's other subscriptions.
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this, R.color.colorPrimary))

        //ToolbarObservables
        disposables?.addAll(
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                        .subscribe { showSortMenu(toolbar.imgActionButton1) },
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_2)
                        .subscribe { setupSearch() }
        )

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.AnalyticsEvents.getStorageScreenName(), null)

        fabPickFile.setOnClickListener {
            showFilePickerOptions()
        }
    }


    /**
     * Each menu entry reloads with the current search text and a sort field; only "extension"
     * passes true as the third argument.
     */
    private fun showSortMenu(view: View) {
        val popup = PopupMenu(this@StorageFilesListActivity, view)
        popup.menuInflater.inflate(R.menu.menu_sort_storage, popup.menu)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_created_date -> presenter.createFolder(toolbar.inputSearch.text.toString(), "created_time", false)
                R.id.menu_size -> presenter.createFolder(toolbar.inputSearch.text.toString(), "size", false)
                R.id.menu_type -> presenter.createFolder(toolbar.inputSearch.text.toString(), "extension", true)
                else -> return@setOnMenuItemClickListener false
            }
            // Returning true marks the item as handled; unknown ids fall through to false above.
            true
        }
        popup.show()
    }

    /**
     * With permissions, opens the file browser, which returns its choice under "result_file_path"
     * with filePickerRequestCode. Without them it only asks for permission, so the user must tap
     * again.
     */
    override fun onFileOption() {
        if (currentActivity?.let { PermissionHelper.hasMediaPermissions(it) } == true) {
            val filePicker = com.nbsp.materialfilepicker.MaterialFilePicker()
            filePicker.withActivity(this)
            filePicker.withRequestCode(filePickerRequestCode)
            filePicker.withTitle(getString(R.string.file_picker_title))
            filePicker.withFilterDirectories(false)
            filePicker.withHiddenFiles(true)
            filePicker.start()
        } else {
            currentActivity?.let { PermissionHelper.requestMediaPermissions(it) }
        }
    }

    override fun onCameraOption() {
        if (currentActivity?.let { PermissionHelper.hasMediaPermissions(it) } == true) {
            // The result comes back under CamActivity.FILE_PATH_KEY with camRequestCode.
            startActivityForResult(Intent(this, CamActivity::class.java), camRequestCode)
        } else {
            currentActivity?.let { PermissionHelper.requestMediaPermissions(it) }
        }
    }

    override fun onGalleryOption() {
        if (currentActivity?.let { PermissionHelper.hasMediaPermissions(it) } == true) {
            // Both presenter calls run before the picker opens.
            presenter.selectItem(5)
            presenter.selectItem(6)
            // Limited to one item; videos are allowed, GIFs and the picker's own camera are not.
            // The result returns under "SELECTED_PHOTOS".
            FilePickerBuilder.getInstance().setMaxCount(1)
                    .showGifs(false)
                    .enableVideoPicker(true)
                    .enableCameraSupport(false)
                    .pickPhoto(this)
        } else {
            currentActivity?.let { PermissionHelper.requestMediaPermissions(it) }
        }
    }

    /**
     * Order matters. The record is stamped with status 1 and the current time before
     * presenter.deleteFile, then changed to status 2 before it is upserted. The list therefore
     * shows the status-2 copy while the upload runs.
     */
    private fun saveAndGenerateThumbnail(file: StorageFile) {
        setItemSelected(8, false)
        file.fileStatus = 1
        file.createdTime = System.currentTimeMillis()
        presenter.deleteFile(file)
        file.fileStatus = 2
        adapter?.upsertDocument(file)
        val originalFile = File(file.localPath)
        try {
            // The !! throws when no extension list is returned. The catch below turns that, like
            // any thumbnail failure, into an upload without a thumbnail.
            if (ContextFileUtil.getImageExtensions(this)!!.contains(splitBaseNameAndExtension(originalFile.name).second)) {
                // Decodes the full image and crops it to a 128x128 thumbnail. The nanoTime suffix
                // keeps repeated uploads from overwriting each other's cache file.
                val bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.localPath), 128, 128)
                val newFile = bitmap.saveBitmap(cacheDir, "tmpImageStorageFileThumb_${System.nanoTime()}.jpg")
                presenter.uploadFile(originalFile, newFile, file.id)
            } else if (ContextFileUtil.getVideoExtensions(this)!!.contains(splitBaseNameAndExtension(originalFile.name).second)) {
                presenter.uploadFile(
                        originalFile,
                        ThumbnailUtils.createVideoThumbnail(file.localPath, MediaStore.Video.Thumbnails.MICRO_KIND).saveBitmap(cacheDir, "tmpVideoStorageFileThumb_${System.nanoTime()}.jpg"),
                        file.id)
            } else {
                // Files that are neither images nor videos go up with File("") as the thumbnail
                // argument.
                presenter.uploadFile(
                        originalFile,
                        File(""),
                        file.id)
            }
        } catch (ex: Exception) {
            presenter.uploadFile(
                    originalFile,
                    File(""),
                    file.id)
        }
    }

    /**
     * Uses the text after the last dot as the extension, e.g. "/docs/report.v2.pdf" gives "pdf",
     * then "application/pdf". The result is null when MimeTypeMap does not know the extension.
     */
    private fun getMimeType(url: String): String? {
        val str = url.split(".")
        val ext = str[str.size - 1].toString()
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    override fun onRefresh() {
        // The spinner stops at once; the reload below runs without it.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false)
        }
        presenter.renameFile(FilePresenter.DEFAULT_SORT_FIELD, toolbar.inputSearch.text.toString())
    }


    /**
     * A retry reuses the same StorageFile, so its id and upload tag stay the same.
     */
    override fun onRetryUpload(file: StorageFile) = saveAndGenerateThumbnail(file)

    /**
     * Only after the user confirms does it stop the upload under the file's id (skipped when the
     * id is null) and pass the file to presenter.openFile.
     */
    override fun onCancelUpload(file: StorageFile) {
        ConfirmationDialog.showConfirmation(getString(R.string.confirm_cancel_upload), getString(R.string.yes), getString(R.string.no),
                this,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        file.id?.let { MessageUploader.stopUpload(it) }
                        presenter.openFile(file)
                    }
                })
    }

    override fun onDestroy() {
        val stopSendIntent = Intent(this, WBConnectionService::class.java)
        stopSendIntent.action = WBConnectionService.CANCEL_UPLOAD_ACTION
        // A copy of the tag list is sent, so later changes to pendingFilePaths do not affect the
        // intent.
        stopSendIntent.putStringArrayListExtra(WBConnectionService.UPLOAD_IDS_EXTRA, ArrayList(pendingFilePaths))
        startService(stopSendIntent)
        super.onDestroy()
    }

    /**
     * The lifecycle hooks only log. Stop and pause log before calling super; start and resume log
     * after it.
     */
    override fun onStop() {
        DeviceInfo.ActivityLifecycleUtil.logLifecycleEvent()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        DeviceInfo.ActivityLifecycleUtil.logLifecycleEvent()
    }


    override fun onPause() {
        DeviceInfo.ActivityLifecycleUtil.logLifecycleEvent()
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        DeviceInfo.ActivityLifecycleUtil.logLifecycleEvent()
    }


    /**
     * Deleting goes through presenter.openFile; the list is updated later in showFileDeleted.
     */
    override fun onDelete(file: StorageFile) = presenter.openFile(file)

    override fun onDownload(file: StorageFile) {
        // The progress dialog is shown before the request so updateDownloadProgress has a dialog
        // to move. The MODE_SAVE result lands in showDownload's final branch only when MODE_SAVE
        // differs from the share, print and open modes.
        showFile(file)
        presenter.setFilePosition(file, FilePresenter.MODE_SAVE)
    }

    /**
     * No progress dialog is opened here. showDownload still calls showEmptyFolder, which does
     * nothing while progressDialog3 is null.
     */
    override fun onDocumentOpen(file: StorageFile) = presenter.setFilePosition(file, FilePresenter.MODE_OPEN)

    override fun onSendToChat(file: StorageFile) {
        presenter.shareFile(file)
    }

    override fun onDocumentOptions(file: StorageFile) {
        StorageFileOptionsDialog(this, file, this@StorageFilesListActivity)
                .dialog.show()
    }

    /**
     * Replaces the whole list and passes 8 to setItemSelected, which decides through isVisibleFlag
     * whether the empty-state layout shows.
     */
    override fun showFiles(files: List<StorageFile>) {
        setItemSelected(8, false)
        adapter?.setDocuments(files)
    }


    override fun onShare(file: StorageFile) {
        presenter.starFile(file)
    }

    /**
     * Builds a record with a random UUID id and the size in whole kilobytes; integer division
     * turns 1536 bytes into 1 and then 1.0. A null path throws inside File(path), and the empty
     * catch then drops the import without notice.
     */
    private fun importFile(path: String?) {
        try {
            val file = File(path)
            val document = StorageFile(UUID.randomUUID().toString(), file.name, path!!, (file.length() / 1024).toDouble(),
                    splitBaseNameAndExtension(file.name).second)
            saveAndGenerateThumbnail(document)
        } catch (ex: Exception) {

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, or results without data, skip all routing and go only to super.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // The preview screen answers with the code it was started with plus AFTER_PREVIEW_KEY.
            // Checking that first imports the previewed path instead of opening the preview again.
            if (requestCode == filePickerRequestCode && data.extras?.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY) == true) {
                //After preview
                val mediaPath = data.getStringExtra(PickedMediaPreviewActivity.MEDIA_PATH_KEY)
                if (mediaPath != null)
                    this.importFile(mediaPath)
                return
            }
            // Media extensions open the preview, which returns here; other files import directly.
            // Nothing is imported when the result has no extras.
            if (requestCode == filePickerRequestCode) {
                val filePath = data.getStringExtra("result_file_path")
                val extras = data.extras
                if (extras != null) {
                    //Check if it is media for preview
                    if (ContextFileUtil.getMediaExtensions(this)
                                    .contains(splitBaseNameAndExtension(filePath).second) &&
                            !extras.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY)) {
                        val intent = PickedMediaPreviewActivity.createIntent(this, filePath)
                        this.startActivityForResult(intent, filePickerRequestCode)
                    } else {
                        this.importFile(filePath)
                    }
                }
            } else if (requestCode == 233) {
                if (data.extras?.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY) == true) {
                    val mediaPath = data.getStringExtra(PickedMediaPreviewActivity.MEDIA_PATH_KEY)
                    this.importFile(mediaPath)
                    return
                }
                val paths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (paths.isEmpty()) return
                val mediaPath = paths[0]
                val mime = android.webkit.MimeTypeMap.getSingleton()
                // Paths whose extension has no known MIME type are dropped without a message.
                if (mime.getMimeTypeFromExtension(splitFileNameAndExtension(mediaPath).second) == null) {
                    return
                }
                val extras = data.extras
                if (extras != null) {
                    //Check if it is media for preview
                    if (ContextFileUtil.getMediaExtensions(this).contains(splitBaseNameAndExtension(mediaPath).second) &&
                            !extras.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY)) {
                        val intent = PickedMediaPreviewActivity.createIntent(this, mediaPath)
                        // Restarting under 233 sends the preview's answer back into this branch
                        // and its AFTER_PREVIEW_KEY check.
                        this.startActivityForResult(intent, 233)
                    } else {
                        this.importFile(mediaPath)
                    }
                }
            } else if (requestCode == camRequestCode) {
                if (data.extras?.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY) == true) {
                    val mediaPath = data.getStringExtra(PickedMediaPreviewActivity.MEDIA_PATH_KEY)
                    this.importFile(mediaPath)
                    return
                }
                val mediaPath = data.getStringExtra(CamActivity.FILE_PATH_KEY)
                if (mediaPath == null || android.webkit.MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(splitFileNameAndExtension(mediaPath).second) == null) {
                    return
                }
                val extras = data.extras
                if (extras != null) {
                    //Check if it is media for preview
                    if (ContextFileUtil.getMediaExtensions(this).contains(splitBaseNameAndExtension(mediaPath).second) &&
                            !extras.containsKey(PickedMediaPreviewActivity.AFTER_PREVIEW_KEY)) {
                        val intent = PickedMediaPreviewActivity.createIntent(this, mediaPath)
                        this.startActivityForResult(intent, camRequestCode)
                    } else {
                        this.importFile(mediaPath)
                    }
                }
            } else if (requestCode == previewRequestCode) {
                val bundle = data.extras
                if (bundle != null) {
                    val file = bundle.getParcelable<Parcelable>(StorageFilePreviewActivity.STORAGE_FILE_EXTRA_KEY)
                    if (file != null)
                        adapter?.removeDocument(file as StorageFile)
                }
            }
        }
        // Runs for every result, whether or not a branch above handled it.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showPreview(file: File) {
        startActivity(SendToChatActivity.createIntent(this, file.absolutePath))
    }


    override fun showUploadResult(localFile: File, previewFile: File?, tag: String, result: Config) {
        // The tag is recorded before MessageUploader.cancelUpload is called. A null previewFile
        // becomes File("") for that call.
        pendingFilePaths.add(tag)
        MessageUploader.cancelUpload(this, tag, localFile, previewFile
                ?: File(""), result)
    }

    /**
     * Every property is reset on each call, so a reused dialog starts again at 0 of 100. It cannot
     * be dismissed by back or outside taps, so the Cancel button is the only way out before
     * showEmptyFolder. That button cancels the download when a file was given and always shows a
     * toast.
     */
    override fun showFile(file: StorageFile?) {
        if (progressDialog3 == null)
            progressDialog3 = ProgressDialog(this)
        progressDialog3?.setMessage(getString(R.string.downloading_file_title))
        progressDialog3?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog3?.max = 100
        progressDialog3?.setCancelable(false)
        progressDialog3?.isIndeterminate = false
        progressDialog3?.progress = 0
        progressDialog3?.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
            file?.let { presenter.cancelDownload(it) }
            showToast(this, getString(R.string.download_canceled_alert))
        }
        progressDialog3?.show()
    }

    override fun showFileDeleted(file: StorageFile) {
        adapter?.removeDocument(file)
        val documentAdapter = adapter
        // 0 goes to setItemSelected once the list is empty, so the empty-state check runs with
        // isEmpty false.
        if (documentAdapter != null && documentAdapter.itemCount <= 0) setItemSelected(0, false)
    }

    override fun showUploadedFile(file: File) {
        // Uses a fixed provider authority. The content type guessed from the file name may be
        // null.
        val uri = FileProvider.getUriForFile(this, "com.medupmessenger.provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = URLConnection.guessContentTypeFromName(file.name)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        startActivity(Intent.createChooser(shareIntent, "Share File"))
    }

    override fun updateDownloadProgress(progress: Int) {
        // Values are meant to fit the 0..100 range set in showFile.
        progressDialog3?.setProgress(progress)
    }

    override fun showEmptyFolder() {
        // Resets before dismissing, so the next showFile starts from zero. It does nothing when no
        // dialog was created.
        progressDialog3?.setProgress(0)
        progressDialog3?.dismiss()
    }

    override fun showStatus(tag: String) {
        // Asks the media scanner to index the path given as the tag, so it appears in other media
        // apps.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(tag)
        val uri = Uri.fromFile(file)
        intent.data = uri
        sendBroadcast(intent)
    }

    override fun showDownload(localFile: StorageFile, thumbFile: File, mode: Int) {
        // The progress dialog is closed before any branch runs. Share uses a chooser, print opens
        // SendToChatActivity and any other non-open mode shows a success toast.
        showEmptyFolder()
        if (FilePresenter.MODE_SHARE == mode) {
            showUploadedFile(thumbFile)
        } else if (FilePresenter.MODE_PRINT == mode) {
            showPreview(thumbFile)
        } else if (FilePresenter.MODE_OPEN == mode) {
            // Downloaded media opens the in-app preview, whose result comes back through
            // previewRequestCode. Other types go to an external viewer.
            if (ContextFileUtil.getMediaExtensions(this).contains(splitBaseNameAndExtension(thumbFile.name).second)) {
                val intent = StorageFilePreviewActivity.createIntent(this, localFile)
                this.startActivityForResult(intent, previewRequestCode)
            } else {
                openFile(thumbFile)
            }
        } else {
            showToast(this, getString(R.string.download_success_notice))
        }
    }

    private fun openFile(file: File) {
        // The authority is built from the package name. The read and write grant flags let the
        // chosen app open the content URI.
        val uri = FileProvider.getUriForFile(this, packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_VIEW)
                .apply {
                    // getMimeType may return null here, leaving the intent without a type.
                    setDataAndType(uri, this@StorageFilesListActivity.getMimeType(file.absolutePath))
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                }
        this@StorageFilesListActivity.startActivity(Intent.createChooser(intent, "Choose an application to open with:"))
    }

    /**
     * Stops any refresh spinner first. When item.isVisibleFlag() is true, isEmpty picks the short
     * no-result message over the default empty-storage message. The layout's visibility always
     * follows that flag.
     */
    override fun setItemSelected(item: Int, isEmpty: Boolean) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false)
        }
        if (item.isVisibleFlag()) {
            if (isEmpty) {
                this.layoutNoData.show(this.getString(R.string.no_result))
            } else {
                this.layoutNoData.show(title = this.getString(R.string.no_storage_files_title),
                        description = this.getString(R.string.no_storage_files_description),
                        imageResId = R.drawable.ic_defaultemptyfriend)
            }
        }
        this.layoutNoData.updateVisibility(item.isVisibleFlag())
    }

    override fun stopRefreshing() {
        super.stopRefreshing()
        // The base handler runs first; the local SwipeRefreshLayout is then stopped as well.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false)
        }
    }


    /** The permission requester of this screen, for the media permission checks and requests. */
    private val currentActivity: com.tbruyelle.rxpermissions2.RxPermissions?
        get() = getPermissions()

}
