/*
 * Turns selected media previews into upload messages and, for board threads, loads the member
 * list. Previews are emitted one by one and each image or video is converted. The results are
 * gathered into a single list that reaches showMediaUploads on the main thread. Image conversion
 * runs eagerly inside the flatMap mapper, while video thumbnail work is deferred into the returned
 * Maybe; both run on the io thread because the whole chain is subscribed there.
 */
package me.galmevan.app.media

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import androidx.core.util.Pair
import app.chat.BasePresenter
import app.media.MediaStorage
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Callable
import timber.log.Timber
import me.galmevan.app.util.features.loadBitmap
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.UploadMediaMessage
import me.galmevan.core.database.model.UploadMediaPreviewMessage
import me.galmevan.core.database.model.UploadMediaPreviewMessage.ImageMediaPreviewMessage
import me.galmevan.core.database.model.UploadMediaPreviewMessage.VideoMediaPreviewMessage
import me.galmevan.core.util.ImageUtils
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.view.toMentionMarkup

class MediaUploadPresenter(private val imageCompressor: MediaStorage,
                         private val boardRepository: BoardRepository): BasePresenter<ThreadView>(),
        ThreadPresenter {

    override var view: ThreadView? = super.view

    override fun openThread(thread: ConversationThread) {

        // Only threads of type 2 load members; any other type returns without touching the view.
        if (thread.type != 2) {
            return
        }

        // Each member's name is logged before the list is shown. A member with a null user throws
        // here, and the error goes to RxHelper.onError instead of showMembers.
        val disposable = boardRepository.fetchAllMembers(thread.threadId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { members -> for (member in members) Timber.e(member.user!!.name) }
                .subscribe(Consumer { getViewBase().showMembers(it) }, RxHelper.onError(getViewBase()))

        addDisposable(disposable)
    }



    override fun previewMedia(list: List<UploadMediaPreviewMessage>) {
        processMediaPreviews(list)
    }




    private fun processMediaPreviews(mediaList: List<UploadMediaPreviewMessage>) {
        val disposable = Flowable.just(mediaList)
                // Emit the previews one by one
                .flatMapIterable(Function<List<UploadMediaPreviewMessage>, Iterable<UploadMediaPreviewMessage>> { x -> x })
                .flatMap(Function<UploadMediaPreviewMessage, Flowable<out UploadMediaMessage>>{mediaMessage ->

                    if (mediaMessage is ImageMediaPreviewMessage) {
                        // The image is decoded, saved and thumbnailed right away on the io thread,
                        // before the returned Maybe is subscribed.
                        return@Function createImageMessage(mediaMessage).toFlowable()
                    } else if (mediaMessage is VideoMediaPreviewMessage) {
                        // The index is the preview's position as found by indexOf, so two equal
                        // previews receive the same index and therefore the same thumbnail file
                        // name.
                        return@Function createVideoMessage(mediaMessage, mediaList.indexOf(mediaMessage)).toFlowable()
                    } else {
                        // Any other preview subtype fails the whole batch, because the error ends
                        // the list and reaches onError.
                        throw NoWhenBranchMatchedException()
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer { getViewBase().showMediaUploads(it) }, RxHelper.onError(getViewBase()))

        addDisposable(disposable)
    }

    private fun createImageMessage(message: ImageMediaPreviewMessage): Maybe<UploadMediaMessage.ImageMediaMessage> {
        val bitmap = loadBitmap(message.path!!).blockingGet() as Bitmap
        val pathAndSize = imageCompressor.saveBitmap(bitmap)
        val filePath = pathAndSize.first!!
        val filePathSize = pathAndSize.second!!
        val byteArray = ImageUtils.loadThumbnail(filePath).blockingGet() as ByteArray
        val text = toMentionMarkup(message.mentionsEditable)
        // Locale.US keeps the digits ASCII, so a 1920 by 1080 bitmap yields 1920x1080.
        val dimensions = String.format(Locale.US, "%dx%d", bitmap.width, bitmap.height)
        val imageMessage = UploadMediaMessage.ImageMediaMessage(filePath, text.trim(), filePathSize, byteArray, dimensions)

        return Maybe.fromCallable(Callable { imageMessage })
    }

    private fun createVideoMessage(message: VideoMediaPreviewMessage, index: Int): Maybe<UploadMediaMessage.VideoMediaMessage> {
        val pathAndSize: Pair<String, Long>
        if (message.needDuplicate) {
            // When a duplicate is needed, MediaStorage supplies the new path and its size.
            // Otherwise the original path is used with File.length, which is 0 for a missing file.
            pathAndSize = imageCompressor.moveMediaFile(message.path!!, 6)
        } else {
            pathAndSize = Pair(message.path, File(message.path).length())
        }

        // The thumbnail file is named per index in cacheDir; for example, index 2 gives
        // WBtmpVidThumb2.jpg. An earlier file with that name is deleted, so the thumbnail read
        // back below is freshly written.
        val file = File(message.cacheDir, "WBtmpVidThumb$index.jpg")
        if (file.exists()) {
            file.delete()
        }

        return Maybe.fromCallable(Callable<UploadMediaMessage.VideoMediaMessage> {
            val bitmap = ThumbnailUtils.createVideoThumbnail(pathAndSize.first, MediaStore.Video.Thumbnails.MICRO_KIND)
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // If no thumbnail could be made, the bitmap is null and nothing is written, which
                // leaves an empty file. The finally block closes the stream even when compress
                // throws.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            } finally {
                fos?.close()
            }
            val byteArray = ImageUtils.loadThumbnail(file.absolutePath).blockingGet() as ByteArray

            // Unlike images, the caption is the editable's plain text, neither converted to
            // mention markup nor trimmed.
            UploadMediaMessage.VideoMediaMessage(pathAndSize.first!!, message.mentionsEditable.toString(), pathAndSize.second!!, byteArray, file.absolutePath)
        })
    }
}
