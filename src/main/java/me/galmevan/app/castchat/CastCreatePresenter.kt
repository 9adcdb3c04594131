/*
 * Backs the cast creation screen. observeInput maps each text change to whether it meets the
 * minimum length, enables send from that flag and shows how many of 32 characters remain.
 * sendMessageWithFiles creates the cast on an IO thread, then waits for its conversation thread
 * and passes it to the view, and clearDraft shows the user from userRepository.selfRx as a
 * mention.
 */
package me.galmevan.app.castchat

import android.util.Pair
import app.chat.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events.RxHelper

class CastCreatePresenter(
  private val threadRepository: ConversationRepository,
  private val castRepository: CastService,
  private val userRepository: UserDao,
  messageRepository: MessageRepository
) : BasePresenter<ChatComposeView>(), ChatComposePresenter {
  override fun observeInput(observable: Observable<CharSequence>) {
    addDisposable(
        observable.map(CharCountMapper)
            .subscribe(Consumer<Pair<Boolean, CharSequence>> {
              super.getViewBase().setSendEnabled(it.first)

              // Remaining characters out of 32, not clamped: 10 typed characters show "22", 40
              // show "-8". No scheduler is set, so the view is updated on whatever thread the
              // observable emits on.
              var count = 32 - it.second.length
              super.getViewBase().showDraft(count.toString())
            })
    )
  }

  override fun sendMessageWithFiles(
    achievements: MutableList<User>?,
    castName: String,
    contactId: String,
    channelId: String,
    image: File?,
    thumbnail: File?
  ) {
    // The thread is requested with the new cast's id and name, so it is only looked up after
    // createCast succeeds; an error anywhere in the chain goes to RxHelper.onError.
    addDisposable(
        castRepository.createCast(castName, contactId, channelId, image, thumbnail)
            .subscribeOn(Schedulers.io())
            .flatMap { cast ->
              threadRepository.observeThread(cast.id, cast.name, 5)
                  .toSingle()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                RxHelper.intSubscribeConsumer(super.getViewBase(), true, 3))
            .subscribe(
                Consumer<ConversationThread> { conversationThread ->
                  super.getViewBase().hideProgress()
                  super.getViewBase().showThreadReply(conversationThread)
                },
                RxHelper.onError(super.getViewBase())
            )
    )
  }

  override fun clearDraft() {
    addDisposable(
        userRepository.selfRx
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<User> { super.getViewBase().showMention(it ?: User()) },
                RxHelper.onError(super.getViewBase())
            )
    )
  }


  /**
   * Keeps the original text next to the length flag, so the subscriber can both toggle send and
   * count characters from one emission.
   */
  private object CharCountMapper : Function<CharSequence, Pair<Boolean, CharSequence>> {
    override fun apply(it: CharSequence): Pair<Boolean, CharSequence> {
      return Pair(StringUtils.hasMinLength(it.toString(), 3), it)
    }
  }
}
