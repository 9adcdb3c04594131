/*
 * Shows one RecyclerView list that mixes section headers, conversation threads and message
 * matches, all held untyped in a single items list. setItems rebuilds that list in order: a
 * "Chats" header with the threads, then a "Keywords" header with the message/thread pairs, leaving
 * out any group that is empty. getItemViewType picks the row kind from each item's runtime class,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts the holder and binds
 * it. These three must agree on the same type codes. Errors during binding are printed, not
 * thrown.
 */
package me.galmevan.app.adapter

import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.medupmessenger.R

import c.b.a.a.a_2

import me.galmevan.app.viewholder.ConversationThreadViewHolder
import me.galmevan.app.viewholder.ConversationViewHolder
import me.galmevan.app.viewholder.SectionViewHolder
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message

class CombinedListAdapter(private val listener: CombinedListAdapter.CombinedListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
      /**
       * These codes are compared in getItemViewType, onCreateViewHolder and onBindViewHolder. An
       * item that matches neither gets code 0, which falls through to the thread row in both of
       * the other methods.
       */
      var TYPE_MATCH = 0x01
      var TYPE_SECTION = 0x02
  }

  private val items = mutableListOf<Any>()

  interface CombinedListener : ConversationThreadViewHolder.ThreadActionListener, ConversationViewHolder.OnConversationClickListener

  override fun getItemCount(): Int = this.items.size

  /**
   * Pairs are message matches and Strings are headers; any other item gives 0. For items ["Chats",
   * t1, "Keywords", p1] the types are 2, 0, 2, 1.
   */
  override fun getItemViewType(position: Int): Int {
      if (items[position] is Pair<*, *>) {
          return TYPE_MATCH
      } else if (items[position] is String) {
          return TYPE_SECTION
      } else return 0
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // Uses the holder's own view type instead of recomputing it from the item, so the cast below
      // relies on onCreateViewHolder having built this holder for the same code.
      val viewType = holder.itemViewType
      if (viewType == TYPE_MATCH) {
          bindMatchRow(holder as ConversationViewHolder, position)
      } else if (viewType == TYPE_SECTION) {
        bindSectionRow(holder as SectionViewHolder, position)
        } else bindThreadRow(holder as ConversationThreadViewHolder, position)
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    return when(viewType) {
      TYPE_MATCH -> {
        val view = layoutInflater.inflate(R.layout.view_conversation_list_row, parent,false)
        ConversationViewHolder(view)
      }
      TYPE_SECTION -> {
        val view = layoutInflater.inflate(R.layout.view_section_layout, parent,false)
        SectionViewHolder(view)
      }
        else -> {
        // Thread rows reuse the conversation row layout, but each holder gets its own new a_2 and
        // is not selectable.
        val view = layoutInflater.inflate(R.layout.view_conversation_list_row, parent,false)
        ConversationThreadViewHolder(view,a_2(), false)
      }
  }
    }

  private fun bindMatchRow(holder: ConversationViewHolder, position: Int) {
    try {
      holder.bindUntilEvent(listener)
      holder.bind(this.items[position] as Pair<Message,ConversationThread>, position)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun bindSectionRow(holder: SectionViewHolder, position: Int) {
      try {
        holder.bind(this.items[position] as String, position)
      } catch (e: Exception) {
        e.printStackTrace()
      }


    }

  private fun bindThreadRow(holder: ConversationThreadViewHolder, position: Int) {
    try {
      holder.bindUntilEvent(listener)
      holder.bind(this.items[position] as ConversationThread, position)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Replaces the whole list. For two threads and no messages the list becomes ["Chats", t1, t2],
   * with no "Keywords" header. Each header shifts the positions after it, so a position is only
   * valid until the next call.
   */
  fun setItems(threads: List<ConversationThread>, messages: List<Pair<Message, ConversationThread>>) {
      this.items.clear()
      if (threads.isNotEmpty()) {
          this.items.add("Chats")
          this.items.addAll(threads)
      }

      if (messages.isNotEmpty()) {
          this.items.add("Keywords")
          this.items.addAll(messages)
      }

      this.notifyDataSetChanged()
    }


}
