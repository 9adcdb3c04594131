/*
 * Shows one message from a conversation thread in a reversed list, with a button that leaves for
 * the full conversation. createIntent packs the thread, the message and a preview flag; initView
 * reads the first two back, sets up the list and an adapter over the shared messages list,
 * attaches the presenter and asks it to select the previewed message. The presenter then calls
 * back through openBoard, closeBoard and showBoardMessages, and the adapter fills the list.
 * openConversation picks the target screen by thread type and always finishes this one, so
 * messageResult and thread must be set in initView before any of it runs.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_message_preview.*
import me.galmevan.app.boards.BoardPresenter
import me.galmevan.app.boards.BoardView
import me.galmevan.app.adapter.ConversationItemListener
import me.galmevan.app.adapter.MessageAdapter
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.dialogs.MessageActionDialog
import me.galmevan.app.util.GlideHelper as GlideApp
import me.galmevan.app.util.AppRequestManager as GlideRequests
import me.galmevan.core.database.constant.cast.CastAffiliation
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.makeGone
import me.galmevan.core.util.view.makeInvisible
import me.galmevan.core.util.view.makeVisible
import me.galmevan.core.util.view.updateVisibility
import java.util.LinkedList

class MessagePreviewActivity : ConversationActivity<BoardPresenter>(), BoardView, ConversationItemListener, MessageActionDialog.MessageActionListener,
    me.galmevan.app.ui.base.MessageRowCallbacks {


  companion object {
    /** The intent maker under the name the search screen uses. */
    val intentFactory: Companion
      get() = this

    /**
     * initView reads the thread and message extras back with !!, so an intent for this screen that
     * lacks either of them fails when the screen starts.
     */
    fun createIntent(context: Context, thread: ConversationThread, message: Message): Intent {
      val intent = Intent(context, MessagePreviewActivity::class.java)
      intent.putExtra(ConversationActivity.THREAD_EXTRA, thread)
      intent.putExtra(ConversationActivity.messageKey, message)
      intent.putExtra(ConversationActivity.isPreviewKey, true)
      return intent
    }
  }

  private lateinit var messageResult: Message
  private lateinit var glideRequests: GlideRequests

  /**
   * These hooks are left empty, so a loaded image and an empty state change nothing on this
   * screen.
   */
  fun onBitmapReady(bitmap: Bitmap?, message: Message?) {}
  fun onEmptyState() {}
  override fun getLayoutResId() = R.layout.activity_message_preview

  /**
   * If thread is null nothing is selected and the list stays as it is; otherwise the presenter
   * gets the thread, the message and the analytics event name.
   */
  private fun selectPreviewMessage() {
    val currentThread = thread
    if (currentThread != null) {
      presenter.selectMessage(currentThread, messageResult, Constants.AnalyticsEvents.messagePreview)
    }
  }

  /**
   * Worked by type: 2 returns false when the board is found, not silenced, and either its sender
   * affiliation isn't "owner" or its own affiliation is "owner"; 5 returns false when the cast is
   * found with none affiliation; every other type returns false; all remaining cases fall through
   * to true.
   */
  private fun canReply():Boolean {
    when (thread!!.type) {
      2 -> {
        val board = presenter.findBoard(thread!!.threadId)
        if (board != null && !board.isSilenced
            && (board.senderAffiliation != "owner" || board.affiliation == "owner"))
          return false
      }
      5 -> {
        val cast =presenter.findCast(thread!!.threadId)
        if (cast != null && cast.affiliation == CastAffiliation.noneAffiliation) {
          return false
        }
      }
      else -> {
        return false
      }
    }
    return true
  }

  override fun openBoard() {
    // Invisible rather than gone keeps the list's space in the layout while the progress bar
    // shows; showBoardMessages makes it visible again.
    chat_list.makeInvisible()
    progress_bar_message_preview.makeVisible()
  }

  override fun closeBoard() {
    progress_bar_message_preview.makeGone()
  }

  private fun openConversation() {
    val currentThread = thread
    if (currentThread != null) {
      when (thread?.type) {
        // Type 2 opens the board screen, type 1 the apps screen when the thread id passes isAppId
        // and the personal screen otherwise, and type 5 the cast screen. Each gets the message as
        // the list now holds it. Any other type starts nothing, yet finish below still closes the
        // preview.
        2 -> startActivity(BoardConversationActivity.createIntentForMessage(this, currentThread, messageAdapter!!.getPreviewMessage()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        1 ->
          if(currentThread.threadId.isAppId()){
            startActivity(AppsConversationActivity.createForResult(this, currentThread, messageAdapter!!.getPreviewMessage()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
          }else{
            startActivity(PersonalConversationActivity.createIntentForMessage(this, currentThread, messageAdapter!!.getPreviewMessage()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
          }
        5 -> startActivity(CastConversationActivity.createMessageIntent(this, currentThread, messageAdapter!!.getPreviewMessage()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
      }
    }
    finish()
  }

  override fun setupComponents() {
    appComponent.inject(this)
  }

  override fun initView() {
    val messageKey = ConversationActivity.messageKey
    // messageResult is lateinit, and both selectPreviewMessage and getPreviewMessage read it, so
    // it must be set first.
    messageResult = extras?.getParcelable<Message>(messageKey)!!

    thread = extras?.getParcelable<ConversationThread>(ConversationActivity.THREAD_EXTRA)!!

    /** add finish activity when close */
    val intentFilter = IntentFilter("me.galmevan.FINISH_ACTIVITY")
    // Lets a broadcast with this action close the preview from elsewhere in the app.
    registerReceiver(finishReceiver, intentFilter)

    toolbar2.showWithSubTitle(this, "Preview", thread!!.threadName?:"",R.drawable.ic_btn_back)

    glideRequests = GlideApp.with(this)

    val chatLayoutManager = LinearLayoutManager(this)
    chatLayoutManager.setStackFromEnd(false)
    // With reverse layout the first message in the list sits at the bottom of the screen.
    chatLayoutManager.setReverseLayout(true)

    chat_list.layoutManager = chatLayoutManager
    chat_list.setHasFixedSize(true)
    chat_list.itemAnimator = null

    // The presenter must be attached before findCast and selectMessage below, which both go
    // through it.
    presenter.attachView(this, thread!!.threadId ?: "")
    if (thread!!.type == 5) {
      // For casts, the thread carries its Cast object before the adapter is handed the thread.
      thread!!.cast =presenter.findCast(thread!!.threadId)
    }

    // The adapter shares the messages field, so its rows are whatever that list holds.
    chatAdapter = MessageAdapter(this, this, glideRequests, messages, thread)
    messageAdapter?.setHasStableIds(true)

    chat_list.adapter = messageAdapter
    selectPreviewMessage()

    btn_reply_message.text = getString(R.string.reply_this_message_button)
    btn_reply_message.setOnClickListener { openConversation() }
    btn_reply_message.updateVisibility(!canReply())

    // keep the last messages visible above the reply button
    btn_reply_message.post {
      // The height is only known after layout, hence post. For example, a 120 px button with a 16
      // px top margin gives 120 + 16 + 20 = 156 px of bottom padding.
      val h = btn_reply_message.height + (btn_reply_message.layoutParams as ViewGroup.MarginLayoutParams).topMargin + 20
      chat_list.setPadding(0,0,0, h )
    }
  }

  override fun showBoardMessages(messages: List<Message>) {
    chat_list.makeVisible()
    messageAdapter!!.setMessages(messages)
  }

  override fun onReplyMessage(message: Message) {
    openConversation()
  }

  override fun onMessageClickedAt(message: Message, postion: Int) {
    toolbar2.resetSearch()

    // Only messages that have a server id open the action dialog; empty Cast, Board and TeamMember
    // objects fill its unused slots.
    if(message.serverID.isNotEmpty()&&message.serverID!=""){
      val serverMessageActionFragment = MessageActionDialog(this, this,
          message, Cast(), Board(), TeamMember(), postion, true)
      serverMessageActionFragment.show()
    }
  }

  override fun onMessageClicked(message: Message?) {
    startActivity(if (message != null) createIntent(this, presenter.thread, message) else null)
  }

  /**
   * The rows of the list. The adapter refills this same list when the messages around the
   * previewed one arrive.
   */
  private val messages: LinkedList<Message> = LinkedList()

  /**
   * The previewed message as the list holds it once loaded (equal by id or server id), else the
   * message the screen was opened with.
   */
  private fun MessageAdapter.getPreviewMessage(): Message {
    // indexOfMessage finds the row equal to messageResult; a negative index means it isn't loaded
    // yet, so the original message is used.
    val index = indexOfMessage(messageResult)
    return if (index >= 0) getMessage(index) else messageResult
  }

  // The row callbacks are MessageRowCallbacks'; the preview maps a row's action to a tap, and a
  // loaded image to onBitmapReady.
  override fun onMessageAction(message: Message, position: Int) = onMessageClickedAt(message, position)

  /**
   * Both row callbacks only forward, so a row action behaves like a tap, and an image load reaches
   * the empty onBitmapReady.
   */
  override fun onImageLoaded(bitmap: Bitmap?, message: Message?) = onBitmapReady(bitmap, message)
}
