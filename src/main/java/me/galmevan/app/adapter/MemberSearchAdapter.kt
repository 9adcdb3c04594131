/*
 * Backs a RecyclerView list of board members, teams or languages whose row kind is fixed for the
 * whole adapter by the viewType given at construction. The full list sits in items and the rows on
 * screen sit in displayedItems. updateItems or setItems replace both, and the Filter narrows
 * members by a case-insensitive name match, marking the matched text bold. Selection is kept in
 * companion fields shared by every instance: selectItem and selectItemObject set it, and the row
 * holders read it when they bind. A click passes the item and its position to the ItemBinder, but
 * team rows ask for confirmation first. For member and language lists, refreshLayout also sizes
 * the attached RecyclerView to the number of rows.
 */
package me.galmevan.app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.functions.Action
import java.lang.ref.WeakReference
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.build
import me.galmevan.app.dialogs.common.showDialog
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.LanguageData
import me.galmevan.core.database.model.Team
import me.galmevan.core.database.model.User
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.view.updateVisibility
import timber.log.Timber

class MemberSearchAdapter(
        private val context: Context,
        private var items: List<Any>? = ArrayList(),
        private val listener: ItemBinder? = null,
        private var viewType: Int? = 0
) : BaseRecyclerAdapter<BaseRecyclerViewHolder<Any>>(), Filterable {

    /**
     * Starts as the same list as items. Only updateItems and the filter's publishResults replace
     * it later.
     */
    private var displayedItems: List<Any> = items ?: ArrayList()
    /**
     * Held weakly so the adapter does not keep the view alive. Once the view is collected,
     * refreshLayout changes no height but still redraws.
     */
    private var recyclerViewRef: WeakReference<RecyclerView>? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerViewRef = WeakReference(recyclerView)
    }

    /**
     * The team, member and language kinds use the mention row layout. Any other kind uses the
     * selector row layout.
     */
    override fun getLayoutId(viewType: Int) = when (viewType) {
        teamViewType,
        memberViewType,
        languageViewType -> R.layout.view_mention_row
        else -> R.layout.view_single_item_selector_row
    }

    /**
     * Every position gets the adapter-wide kind, so a single list never mixes row layouts.
     */
    override fun getViewType(position: Int): Int = viewType ?: 0

    override fun getItemCount(): Int = displayedItems.size

    /**
     * The position must lie inside displayedItems or the list lookup throws. Every row is redrawn
     * so the old and the new selected rows both update.
     */
    fun selectItem(position: Int): Any? {
        selectedPosition = position
        selectedItem = displayedItems[position]
        notifyDataSetChanged()
        return displayedItems[position]
    }

    fun selectItemObject(obj: Any) {
        // Matches by equals. A missing object sets selectedPosition to -1, leaves selectedItem as
        // it was, and does not redraw.
        selectedPosition = displayedItems.indexOf(obj)

        if (selectedPosition > -1) {
            selectedItem = displayedItems[selectedPosition]
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<Any>, position: Int) {

        try {
            // A failing bind is logged and the listener wiring below still runs.
            holder.bindData(displayedItems[position], position)
        } catch (ex: Exception) {
            Timber.e(ex)
        }

        when (holder) {
            is SelectableRowHolder -> {
                // Lets a row redraw the whole list after a click, so the selection marks on every
                // row are brought up to date.
                holder.setOnBindCallback(Action { notifyDataSetChanged() })
                // With no listener given, the holder keeps whatever listener it had before, or
                // none.
                listener?.also { holder.setListener(it) }
            }
            is MemberRowHolder -> {
                listener?.also { holder.setListener(it) }
            }
        }

    }

    /**
     * Replaces the source items and the displayed items, then refreshes the layout.
     */
    fun updateItems(list: List<Any>) {
        // Both fields point to the same list, so an empty filter query afterwards restores exactly
        // this list.
        items = list
        displayedItems = list
        refreshLayout()
    }

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<Any> {
        // Chooses by the adapter-wide kind, not the parameter. Team rows become MemberRowHolder
        // with the dark look, member rows become MemberRowHolder without it, and languages or any
        // other kind become SelectableRowHolder.
        return when (this.viewType) {
            teamViewType -> MemberRowHolder(view, true)
            memberViewType -> MemberRowHolder(view, false)
            else -> SelectableRowHolder(view)
        }
    }

    /**
     * refresh the layout, use this as this will adjust the height of the RecyclerView.
     */
    fun refreshLayout() {
        if (this.recyclerViewRef != null) {

            // Team lists and other kinds keep their height and are only redrawn.
            if ((viewType == memberViewType || viewType == languageViewType)) {
                /* this is the MemberSearchAdapter, we want to adjust the height of the recyclerView */
                if (displayedItems.size <= 2) {

                    // reset height
                    var lp: ViewGroup.LayoutParams? = this.recyclerViewRef?.get()?.layoutParams
                    if (lp != null) {
                        // Two rows or fewer: the list wraps its content.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // Reassigning the params is what makes the view lay itself out again with the
                    // new height.
                    this.recyclerViewRef?.get()?.layoutParams = lp

                }else {
                    /* we set the height, 52dp per row for 3 rows */
                    val dp: Int = ScreenUtils.instance.dpToPx(context, 52f).toInt()
                    // Three or more rows give a fixed height of three rows. At a density of 2.0,
                    // 52dp is 104px, so the list is 312px tall and scrolls for the rest.
                    val expectedHeight = dp * 3

                    var lp: ViewGroup.LayoutParams? = this.recyclerViewRef?.get()?.layoutParams
                    if (lp != null) {
                        lp.height = expectedHeight
                    }

                    this.recyclerViewRef?.get()?.layoutParams = lp
                }
            }
        }

        // Runs in every case, whether or not a view is attached.
        notifyDataSetChanged()
    }


    /**
     * Provides search filtering
     *
     * @return filtered [BoardMember]
     */
    override fun getFilter(): Filter {

        // Android runs performFiltering on a worker thread and then publishResults on the UI
        // thread.
        return object : Filter() {
            /**
             * Runs on the UI thread after performFiltering; only here does the shown list change. If
             * values is not a list the cast throws, displayedItems stays, and the finally block still
             * refreshes.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

                try {
                    displayedItems = filterResults.values as List<Any>

                    for (item in displayedItems) {
                        if (item is BoardMember) {
                        }
                    }

                } catch (ex: ClassCastException) {
                    // results of an unexpected type are ignored
                } finally {
                    // The new row count sets the list height, for example wrap content for two
                    // hits and three rows tall for five.
                    refreshLayout()
                }
            }

            override fun performFiltering(constraint: CharSequence): FilterResults {
                // Kept only when the query is empty and items is null; then the current rows stay.
                var results = displayedItems

                // An empty query shows the full list again and removes the bold marks left by
                // earlier searches.
                if (constraint.isEmpty()) {
                    items?.also { list ->
                        results = list

                        list.forEach { item ->

                            if (item is BoardMember) {
                                // just remove the styles, do not match to anything in the array
                                item.spannableName?.also {
                                    Timber.d("removing the style fromUri spannable")
                                    // Strips every character style in place, so the member's
                                    // stored name shows plain text on the next bind.
                                    StringUtils.removeSpans(it, CharacterStyle::class.java)
                                    item.spannableName = it
                                }
                            }

                        }
                    }


                } else {
                    /* perform filtering logic */

                    val charString = constraint.toString()
                    Timber.d("filtering performed constraint: %s", constraint)

                    // store the search results
                    val filteredList: ArrayList<Any> = ArrayList()

                    /* the bold span to apply */
                    val span = StyleSpan(Typeface.BOLD)

                    // look for names matching the content
                    for (obj in items ?: arrayListOf()) {
                        // Only BoardMember entries can match, so teams, languages and any other
                        // items never appear in a non-empty result.
                        if (obj is BoardMember) {
                            // Each member in items is expected to have a user. A member with no
                            // name is matched against an empty string and is left out.
                            obj.user!!.name.orEmpty().apply {
                                // Only the first match counts. For the name "Anna Bell" and the
                                // query "bel", the lowered name gives index 5, so the bold span
                                // covers "Bel" at 5 to 8.
                                val matchedPosition: Int = this.toLowerCase().indexOf(
                                        charString.toLowerCase())

                                val matchedLength = charString.length
                                // Built fresh from the plain name, so styles from an earlier query
                                // never carry over.
                                val originalSpannable: SpannableStringBuilder = SpannableStringBuilder(this)


                                StringUtils.removeSpans(originalSpannable, CharacterStyle::class.java)

                                if (matchedPosition >= 0) {
                                    val subStr: String = this.substring(matchedPosition, matchedPosition + matchedLength)
                                    Timber.d("check matching data: %s -- %s -- sub: %s", this, charString.toLowerCase(), subStr)

                                    /* replace the text */
                                    originalSpannable.replace(matchedPosition, matchedPosition + matchedLength, subStr)
                                    Timber.d("replaced name : %s", originalSpannable.toString())

                                    /* apply bold to the matched position */
                                    originalSpannable.setSpan(span, matchedPosition, matchedPosition + matchedLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                    // The name is stored on the member itself, and MemberRowHolder
                                    // shows it in place of the plain name.
                                    obj.spannableName = originalSpannable
                                    filteredList.add(obj)
                                }

                            }
                        }
                    }

                    results = filteredList
                }

                val filterResults: FilterResults = FilterResults()
                filterResults.values = results
                // Both the values and the count come from the same list, so they always agree.
                filterResults.count = results.size

                return filterResults
            }
        }
    }

    /**
     * Holder for a member row
     * @see BaseRecyclerViewHolder
     *
     */
    inner class MemberRowHolder(itemView: View, isSpecified: Boolean) : BaseRecyclerViewHolder<Any>(itemView) {

        /**
         * The views are looked up on first use, and the lookup result is kept for later binds.
         */
        private val imgProfpic by lazyUnsafe { itemView.findViewById<ProfileImageView>(R.id.avatar) }
        private val nameTV by lazyUnsafe { itemView.findViewById<TextView>(R.id.name_tv) }
        private val colorBlackOverlay by lazyUnsafe { ContextColors.getColor(itemView.context, R.color.black_overlay) }

        private var item: Any? = null
        private var position: Int = 0

        private var listener: ItemBinder? = null

        init {
            // Set once at creation: team lists get white names on the dark overlay, and the holder
            // keeps that look when it is reused.
            if (isSpecified) {
                nameTV.setTextColor(Color.WHITE)
                itemView.setBackgroundColor(colorBlackOverlay)
            }
        }

        fun setListener(listener: ItemBinder) {
            this.listener = listener
        }

        /**
         * bind the [BoardMember] to the views.
         * @param obj: [BoardMember] object,
         * @param position: position of the item to bind
         */
        @Throws(Exception::class)
        override fun bindData(obj: Any, position: Int) {
            this.position = position
            item = obj

            when (obj) {

                is BoardMember -> {
                    // getting the user var
                    val user: User? = obj.user

                    // The user is read with a non-null assertion, so a member without a user
                    // throws here, and onBindViewHolder logs it.
                    this.imgProfpic.userID = user!!.id
                    this.imgProfpic.loadImage(user.id,
                                              ProfpicImageView.DefaultType,
                                              user.lastModified)

                    // Shows the bold search version when the filter has set one, and otherwise the
                    // plain user name.
                    this.nameTV.text = obj.spannableName ?: user.name
                }

                else -> {
                    // For other types only a log line is written, and the views keep what they
                    // showed before.
                    Timber.d("wtf")
                }
            }

        }

        override fun onClick(v: View?) {
            super.onClick(v)

            // A click before any bind reports nothing.
            item?.run {
                listener?.bind(this, position)
            }
        }
    }

    /**
     * Selectable row for a [LanguageData] or a [Team].
     * @see BaseRecyclerViewHolder;
     *
     */
    inner class SelectableRowHolder(override val containerView: View) : BaseRecyclerViewHolder<Any>(containerView), LayoutContainer {

        private val checkBoxBtn: ImageButton by lazyUnsafe { containerView.findViewById<ImageButton>(R.id.checkbox_btn) }
        private val contentTV: TextView by lazyUnsafe { containerView.findViewById<TextView>(R.id.content_tv) }

        private var item: Any? = null
        private var position = 0

        private var onBindCallback: Action? = null
        private var listener: ItemBinder? = null

        /** The adapter's own context (the screen), which the team-switch dialog is shown in. */
        private fun context(): Context = this@MemberSearchAdapter.context

        /**
         * Set by onBindViewHolder on every bind, to redraw the whole list.
         */
        fun setOnBindCallback(callback: Action) {
            this.onBindCallback = callback
        }

        fun setListener(listener: ItemBinder) {
            this.listener = listener
        }

        /**
         * bind the object here with the listener
         */
        @Throws(Exception::class)
        override fun bindData(obj: Any, position: Int) {

            this.position = position
            this.item = obj

            when (obj) {
                is LanguageData -> {
                    // A language row counts as selected when its code equals the selected item's
                    // code. No selected language, or a selected item that is not a language,
                    // leaves the row unselected.
                    contentTV.text = obj.name
                    // Compares codes with selectedItem; with no language selected the row is
                    // unselected.
                    checkBoxBtn.isSelected = (selectedItem as? LanguageData)?.code == obj.code
                    contentTV.typeface = when ((selectedItem as? LanguageData)?.code == obj.code) {
                        true -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        else -> Typeface.create("sans-serif-light", Typeface.NORMAL)
                    }
                    // Only the checkbox gets this click handler.
                    checkBoxBtn.setOnClickListener(this)
                }

                is Team -> {
                    contentTV.text = obj.teamName
                    // The checkbox compares the holder's current adapter position, but the
                    // typeface and the new-chat indicator below compare the position it was bound
                    // at.
                    checkBoxBtn.isSelected = adapterPosition == selectedPosition
                    contentTV.typeface = when (position == selectedPosition) {
                        true -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        else -> Typeface.create("sans-serif-light", Typeface.NORMAL)
                    }

                    // show the new chat indicator
                    val chatNotifIv = itemView.findViewById<ImageView>(ViewIds.chatnotif_iv)
                    // The new-chat dot appears only for a team that has new chat and is not the
                    // selected one.
                    val shouldShow = obj.hasNewChat() && position != selectedPosition
                    updateVisibility(chatNotifIv, shouldShow)

                    checkBoxBtn.setOnClickListener(this)
                }

            }

        }

        override fun onClick(b: View?) {
            // Clicking the row already at selectedPosition does nothing, for any item type.
            if (position == selectedPosition) {
                return
            }

            if (item is Team) {
                // Switching teams needs confirmation, and only the positive button goes on to
                // onRowClicked. The adapter context must be a FragmentActivity or the cast throws.
                var dialog: ConfirmationDialog =
                        ConfirmationDialog.build {
                            message = context().getString(
                                    R.string.switch_team_confirmation)
                            positiveButtonText = context().getString(R.string.yes)
                            activity = context() as FragmentActivity
                            listenerRemaining {
                                positiveListener { dialog, which ->
                                    if (dialog != null) {
                                        // Passes the original clicked view along, not the dialog.
                                        onRowClicked(b)
                                    }
                                }
                            }
                        }
                dialog.showDialog()
            } else {
                // Languages and other items are reported at once, with no dialog.
                onRowClicked(b)
            }
        }





        /**
         * Does not itself change selectedPosition or selectedItem. It redraws the list and reports
         * the item to the listener.
         */
        fun onRowClicked(b: View?) {
            super.onClick(b)

            try {
                // A failing redraw is logged, and the listener is still called below.
                onBindCallback?.run()
            } catch (ex: Exception) {
                Timber.e(ex)
            }

            Timber.d(item.toString())

            // Nothing is reported if there is no listener or the row has no item bound yet.
            listener?.also {
                item?.also { o ->
                    it.bind(o, position)
                }
            }
        }
    }

    /**
     * The view type values are only compared with one another. The selection fields live here, so
     * every instance shares one selection, and it outlasts any single adapter.
     */
    companion object {

        /** Default [RecyclerView.ViewHolder] types */
        val memberViewType = 0x0079

        val teamViewType = 0xDD
        private val languageViewType = 0x007A

        /** the selected position in this adapter */
        private var selectedPosition: Int = -1

        /** the selected item in this adapter */
        private var selectedItem: Any? = null

        /** The row type of a mention suggestion list: member rows. */
        val VIEW_TYPE_MENTION = memberViewType

        fun mentionViewType(): Int = memberViewType
    }

    /**
     * The list shown, as the mention suggestion lists set it.
     */
    fun setItems(list: List<Any?>) {
        // Null entries are dropped before the list replaces both the source and the shown rows.
        updateItems(list.filterNotNull())
    }

    /**
     * The RecyclerView that shows this adapter, so the list height follows the rows.
     */
    fun attachTo(recyclerView: RecyclerView) {
        // Does the same as setRecyclerView, so refreshLayout can size that view.
        setRecyclerView(recyclerView)
    }
}
