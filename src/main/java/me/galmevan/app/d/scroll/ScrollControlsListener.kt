/*
 * Watches a RecyclerView scroll and turns it into control changes and callback events. The
 * constructor takes targets keyed by TARGET_* codes: a header view, a footer view and a
 * sticky-header decoration. A main-looper Handler then flips the decoration between scrolling and
 * not scrolling. onScrolled reports bottom, few-items and multi-page events to a weakly held
 * callback. It also toggles the header once the scroll passes a distance threshold.
 * onScrollStateChanged delivers any message queued with setPendingMessage once the next scroll
 * state change arrives.
 */
package me.galmevan.app.d.scroll

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.WeakHashMap
import me.galmevan.core.util.log.Logger
import me.galmevan.app.decoration.StickyHeaderItemDecoration
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

class ScrollControlsListener(callback: ScrollControlsCallback, vararg targetView: Pair<Int, Any>) : RecyclerView.OnScrollListener() {

  /**
   * Pixel distance that scrollOffset must pass, in either direction, before the header is toggled.
   */
  private val hideDistance = 25
  private val handler: Handler?
  private val targets: WeakHashMap<Int, Any>
  private var controlsHidden: Boolean = false
  /**
   * Accumulated dy since the last toggle. It is reset to 0 on each toggle.
   */
  private var scrollOffset: Int = 0
  /**
   * True only when at least one target was passed in. Without targets, no Handler exists and every
   * animate message is skipped.
   */
  private val handlerEnabled: Boolean

  private var headerView: WeakReference<View>? = null
  private var footerView: WeakReference<View>? = null
  private var callbacks: WeakReference<ScrollControlsCallback>
  private var recentPositions = ArrayDeque<Int>()
  private var pendingMessage: Message? = null

  /**
   * Views and the callback are held through WeakReference and WeakHashMap, so this listener does
   * not keep them alive. Every use goes through get() and must tolerate null.
   */
  init {
    callbacks = WeakReference(callback)
    targets = WeakHashMap()
    for (view in targetView) {
      targets[view.first] = view.second
      @Suppress("NON_EXHAUSTIVE_WHEN")
      when (view.first) {
        TARGET_TOP -> {
          this.headerView = WeakReference((view.second as View))
        }
        TARGET_BOTTOM -> {
          footerView = WeakReference((view.second as View))
        }
      }
    }
    handlerEnabled = targets.isNotEmpty()
    handler = when (handlerEnabled) {
      true -> Handler(Looper.getMainLooper(), Handler.Callback {
        if (it.what == HANDLER_ANIMATE) {
          // Acts only when the decoration target is a StickyHeaderItemDecoration. Any other object
          // stored under that key is ignored.
          if (targets.containsKey(TARGET_DECORATION) && targets[TARGET_DECORATION] is StickyHeaderItemDecoration) {
            (targets[TARGET_DECORATION] as StickyHeaderItemDecoration?)?.run {
              when (it.arg1) {
                HANDLER_SHOW -> setScrolling(true)
                HANDLER_HIDE -> setScrolling(false)
              }
            }
          }
        }
        // Returning true marks every message as handled, whatever its what or arg1.
        true
      })
      false -> null
    }
  }

  override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    super.onScrollStateChanged(recyclerView, newState)
    if (handlerEnabled) {
      when (newState) {
        RecyclerView.SCROLL_STATE_DRAGGING ->
          handler?.run {
            // Cancels a pending delayed hide, so a new drag is not cut short by the hide posted
            // when the previous scroll stopped.
            removeMessages(HANDLER_ANIMATE)
            sendMessage(obtainMessage(HANDLER_ANIMATE, null, HANDLER_SHOW))
          }
        else -> handler?.sendMessageDelayed(obtainMessage(HANDLER_ANIMATE, null, HANDLER_HIDE), ANIMATION_DURATION)
      }
    }

    // Runs on every state change, not only on idle. The message is delivered once and then
    // cleared.
    pendingMessage?.let {
      callbacks.get()?.onMessageSelected(it)
      pendingMessage = null
    }
  }

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)
    recyclerView.layoutManager.let {
      val layoutManager = it as LinearLayoutManager

      // pageCount is the first completely visible position, not a count. A value above 1 reports
      // multiple pages. The value -1, when no item is fully visible, reports false.
      val pageCount = layoutManager.findFirstCompletelyVisibleItemPosition()
      val visibleItemCount = layoutManager.childCount
      val totalItemCount = layoutManager.itemCount
      val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

      if (pageCount > 1) {
        callbacks.get()?.onMultiPageChanged(true)
      } else {
        callbacks.get()?.onMultiPageChanged(false)
      }

      // Example: firstVisibleItem 10, 8 children and 18 items reaches the bottom. Any first
      // visible position below 3 instead reports onFewItemsLeft, on every scroll event.
      if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 3) {
        callbacks.get()?.onReachedBottom()
      } else if (firstVisibleItem < 3) {
        callbacks.get()?.onFewItemsLeft()
      }


      if (recentPositions.size >= 2) {
        recentPositions.poll()
      }
      recentPositions.add(pageCount)

      // Toggle the header once the accumulated scroll passes hideDistance in either direction
      headerView?.get()?.let { header ->
        if (!controlsHidden && scrollOffset > hideDistance && firstVisibleItem != 0) {
          header.updateVisibility(true)
          scrollOffset = 0
          controlsHidden = true
        } else if (controlsHidden && scrollOffset < -hideDistance || controlsHidden && pageCount == 0) {
          val footer = footerView?.get()
          // Grouped as (footer present and not visible) or pageCount == 0 or firstVisibleItem ==
          // 0. With no footer view, only reaching the top shows the header again.
          if (footer != null &&
            !footer.isVisible() ||
            pageCount == 0 || firstVisibleItem == 0) {
            header.updateVisibility(false)
            scrollOffset = 0
            controlsHidden = false
          }
        }
      }

      // Accumulates dy only in the direction that would toggle the current state. Reversing
      // direction therefore does not cancel the progress already made.
      if (!controlsHidden && dy > 0 || controlsHidden && dy < 0) {
        scrollOffset += dy
      }
    }
  }

  fun hideControls() {
    if (handlerEnabled) {
      // Posted immediately. Any delayed show or hide messages still queued are not removed.
      handler?.sendMessage(obtainMessage(HANDLER_ANIMATE, null, HANDLER_HIDE))
    } else {
      Logger.warn("DONT USE VIEW MANIPULATION")
    }
  }

  fun flashControls() {
    if (handlerEnabled) {
      handler?.sendMessage(obtainMessage(HANDLER_ANIMATE, null, HANDLER_SHOW))
      // Shows now and schedules a hide after FLASH_DURATION, 1500 ms.
      handler?.sendMessageDelayed(obtainMessage(HANDLER_ANIMATE, null, HANDLER_HIDE), FLASH_DURATION)
    }
  }

  /**
   * Builds a new android.os.Message rather than taking one from the handler's pool. arg1 and arg2
   * are set only for one or two ints; other counts leave them at 0.
   */
  private fun obtainMessage(what: Int, obj: Any?, vararg paramInt: Int): android.os.Message = android.os.Message().also { msg ->
    msg.what = what
    msg.obj = obj
    when (paramInt.size) {
      2 -> {
        msg.arg1 = paramInt[0]
        msg.arg2 = paramInt[1]
      }
      1 -> msg.arg1 = paramInt[0]
    }
  }

  /**
   * Lets the caller sync the flag with controls it changed itself. scrollOffset is not reset here.
   */
  fun setControlsHidden(hidden: Boolean) {
    this.controlsHidden = hidden
  }

  interface ScrollControlsCallback {
    fun onReachedBottom()
    fun onFewItemsLeft()
    fun onMultiPageChanged(hasMultiplePages: Boolean)
    fun onMessageSelected(msg: Message)
  }

  /**
   * The message is handed to onMessageSelected at the next scroll state change, typically once a
   * programmatic scroll to it starts or settles.
   */
  fun setPendingMessage(selectedMessage: Message) {
    Logger.debug("OnScrollListener: selectedMessage = $selectedMessage")
    this.pendingMessage = selectedMessage
  }

  companion object {
    private const val FLASH_DURATION = 1500L
    private const val ANIMATION_DURATION: Long = 1500
    const val TARGET_TOP = 0x5
    const val TARGET_BOTTOM = 0x6
    const val TARGET_DECORATION = 0x3
    const val HANDLER_ANIMATE = 0x3
    const val HANDLER_HIDE = 0xFFFFF2
    const val HANDLER_SHOW = 0xFFFFF1
  }
}
