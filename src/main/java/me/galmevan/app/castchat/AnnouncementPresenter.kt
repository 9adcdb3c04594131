/*
 * Runs the announcement side of a cast conversation on top of BaseConversationPresenter, which
 * receives most constructor dependencies unchanged. Creating, listing and deleting announcements
 * go through CastService for the cast from getCurrentCast, with an empty id when there is none,
 * and results reach the view on the main thread. searchMessages loads or fetches a cast and saves
 * it, fetchThread loads the stored thread, and cast events seen after onStart clear the cast cache
 * and hide the announcement. Several callbacks use view!!, so they expect a view to be attached
 * when they run.
 */
package me.galmevan.app.castchat

import app.chat.data.BaseConversationPresenter
import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import app.network.di.Config
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Named
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.CastEvent
import okhttp3.Interceptor
import timber.log.Timber

class AnnouncementPresenter(
  conversationRepository: ConversationRepository,
  messageRepository: MessageRepository,
  preferenceRepository: SettingRepository,
  receiptRepository: ReceiptRepository,
  private val castRepository: CastService,
  taskRepository: TaskRepository,
  userSessionManager: UserSessionManager,
  config: Config,
  notificationHelper: NotificationHelper,
  mediaStorage: MediaStorage,
  chatSocketManager: ChatSocketManager,
  httpCache: okhttp3.Cache,
  @Named("cacheInterceptor") cacheInterceptor: Interceptor,
  @Named("offlineInterceptor") offlineInterceptor: Interceptor,
  downloadManager: com.liulishuo.okdownload.DownloadSerialQueue,
  mediaDirName: String
) : BaseConversationPresenter<ChatAnnouncementView>(
    conversationRepository, messageRepository, preferenceRepository, receiptRepository, taskRepository,
    userSessionManager, config, notificationHelper, mediaStorage,
    chatSocketManager, httpCache, offlineInterceptor, cacheInterceptor, downloadManager, mediaDirName
), ChatPresenter {
  override fun onEmpty() {

  }

  /**
   * Every cast event except updateRemovedFromCast reaches handleCastEvent on the main thread;
   * stream errors are only logged, and the subscription is tracked through addDisposable.
   */
  override fun onStart() {
    super.onStart()
    EventBus.consumerInstance()
    addDisposable(
        EventBus.consumerInstance()
            .consumeCastEvent { it.type != CastEvent.CastEventType.updateRemovedFromCast }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.handleCastEvent(it) },
                { t -> Timber.e(t) })
    )
  }

  override fun getCurrentCast(): Cast? {
    return castRepository.getCurrentCast()
  }

  /**
   * The event's fields are not read: any cast event drops the cached cast data, pending handler
   * work, the loading indicator and the shown announcement.
   */
  private fun handleCastEvent(e: CastEvent) {
    castRepository.clearCache()
    handler.clearAll()
    view?.hideLoading()
    view?.hideAnnouncement()
  }

  /**
   * The announcement is built from the message's type, local id, server id and text; with no
   * current cast the cast id sent is empty. Success hides progress and shows the created
   * announcement.
   */
  override fun sendChatMessage(message: Message) {
    addDisposable(
        castRepository.createChatAnnouncement(getCurrentCast()?.id ?: "", message.messageType, message.id,
            message.serverID, message.message, "")
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
            .subscribe(
                Consumer<ChatAnnouncement> {
                  view!!.hideProgress()
                  view!!.showAnnouncement(it)
                },
                Consumer<Throwable> {
                  RxHelper.onError(view!!).accept(it)
                }
            )
    )
  }

  /**
   * str is the key for both the cache lookup and the detail fetch. Example: an uncached key gives
   * Cast() with a null id, so flatMap fetches the details, while a cached cast with a real id
   * passes on unchanged. The lookup runs on the IO scheduler; saving and view updates run on the
   * main thread.
   */
  override fun searchMessages(str: String) {
    addDisposable(
        Single.fromCallable { castRepository.getCachedCast(str) ?: Cast() }
            .flatMap {
              // Casts without an id or with the placeholder id are fetched again
              if (!it.id.isNullOrEmpty() && it.id != "non-db-saved-field") {
                Single.just(it)
              } else {
                castRepository.fetchCastDetails(str)
              }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Cast> {
                  // Both cached and fetched casts are saved before the screen is set up for the cast.
                  castRepository.saveCast(it)
                  view!!.hideAnnouncement()
                  view!!.showAnnouncementList()
                },
                Consumer<Throwable> {
                  RxHelper.onError(view!!).accept(it)
                }
            )
    )

  }

  /**
   * Shows each announcement the request emits for the current cast; unlike the other requests it
   * reaches the view through ?., so a detached view gets neither results nor errors.
   */
  override fun clearChat() {
    addDisposable(
        castRepository.getAnnouncements(getCurrentCast()?.id ?: "", 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ChatAnnouncement> { view?.showAnnouncement(it) },
                Consumer<Throwable> { error ->
                  view?.let { RxHelper.onError(it).accept(error) } }
            )
    )
  }

  /**
   * Deletes the announcement with this id from the current cast; once the response arrives it
   * hides progress and tells the view, without reading the response body.
   */
  override fun setTitle(announcementId: String) {
    addDisposable(
        castRepository.deleteAnnouncement(getCurrentCast()?.id ?: "", announcementId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
            .subscribe(
                Consumer<BaseResponse> {
                  view!!.hideProgress()
                  view!!.onAnnouncementDeleted()
                },
                Consumer<Throwable> {
                  RxHelper.onError(view!!).accept(it)
                }
            )
    )
  }

  override fun openThread(thread: ConversationThread) {
    when (thread.type) {
      2 -> {
      }
    }
  }

  override fun onMessageUpdated(message: Message) {

  }

  override fun getCast(): Cast? = getCurrentCast()
  /**
   * Set only in fetchThread after a thread with a non-empty id is found and never reset here, so
   * isFirebaseLoaded stays true from then on.
   */
  private var threadLoaded = false

  override fun isFirebaseLoaded(): Boolean = threadLoaded

  /**
   * Reads the stored thread with this id; once found it becomes the presenter's thread. The
   * screen takes it once searchMessages has set the conversation up.
   */
  override fun fetchThread(threadId: String) {
    // A missing thread becomes an empty ConversationThread because the callable may not return
    // null; such a thread fails the id check below and is dropped.
    addDisposable(
        Single.fromCallable { conversationRepository.findThreadById(threadId) ?: ConversationThread() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ConversationThread> {
                  if (!it.threadId.isNullOrEmpty()) {
                    setThread(it)
                    threadLoaded = true
                  }
                },
                Consumer<Throwable> { t -> Timber.e(t) }
            )
    )
  }

  /**
   * The user starts a new message, so they are no longer shown typing the last one.
   */
  override fun clearComposer() {
    setTypingState(userId, false)
  }

  /**
   * Loads the latest page of the cast's messages into the screen.
   */
  override fun loadHistory() {
    loadMessages("")
  }
}

/**
 * Drops every pending callback and message of the presenter's handler; nothing while it has none.
 */
private fun com.badoo.mobile.util.WeakHandler?.clearAll() {
  this?.removeCallbacksAndMessages(null)

}
