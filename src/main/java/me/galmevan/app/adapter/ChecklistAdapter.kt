/*
 * Shows a mutable list of TaskChecklist rows in a RecyclerView and reports a tap on a row to a
 * ChecklistClickListener. onBindViewHolder gives each holder its item first and then the listener.
 * The holder fills in a description text and a check button that is activated or not, and it
 * forwards a click only once both the item and the listener are set. The constructor keeps the
 * caller's MutableList itself rather than a copy, and updateChecklist swaps a changed item into it
 * and redraws that row.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.core.database.model.TaskChecklist

class ChecklistAdapter(private val listener: ChecklistClickListener, private val checklists: MutableList<TaskChecklist>) : BaseRecyclerAdapter<ChecklistAdapter.ChecklistRowHolder>() {

    /**
     * Counts rows whose status is exactly 1; for example, statuses 1, 0, 1 give 2.
     */
    fun countCompleted() = checklists.count { it.status == 1 }

    override fun getItemCount() = checklists.size

    /**
     * Every row uses the one checklist layout, so there is a single view type.
     */
    override fun getViewType(position: Int) = 0

    override fun getLayoutId(position: Int): Int {
        return R.layout.view_checklist_row
    }

    override fun createViewHolder(view: View, position: Int): ChecklistRowHolder = ChecklistRowHolder(view)

    override fun onBindViewHolder(holder: ChecklistRowHolder, position: Int) {
        // A failure while binding is printed and not rethrown, so one bad row does not stop the
        // rest of the list from drawing.
        try {
            holder.bindData(checklists[position], position)
            holder.bindUntilEvent(listener)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The row is found with indexOf, which compares with equals, so the new item must be equal to
     * the one it replaces; the second lookup then finds the same index.
     */
    fun updateChecklist(checklist: TaskChecklist) {
        checklists[checklists.indexOf(checklist)] = checklist
        notifyItemChanged(checklists.indexOf(checklist))
    }

    interface ChecklistClickListener {
        fun onChecklistClick(checklist: TaskChecklist)
    }

    inner class ChecklistRowHolder(override val containerView: View): BaseRecyclerViewHolder<TaskChecklist>(containerView),
        LayoutContainer {
        private var listener: ChecklistClickListener? = null
        private var checklist: TaskChecklist? = null

        override fun onClick(view: View?) {
            super.onClick(view)
            // Forwards the tap only after bindData and bindUntilEvent have both run for this
            // holder.
            if(checklist != null && listener != null)
                listener!!.onChecklistClick(checklist!!)
        }

        override fun bindData(item: TaskChecklist, position: Int) {
            checklist = item

            // Any status other than 0 shows the check button as activated.
            if (checklist != null) {
                (findViewCached(ViewIds.txtChecklist) as TextView).text = checklist?.description
                (findViewCached(ViewIds.btn_check) as ImageButton).isActivated = checklist?.status != 0
            }
        }

        fun bindUntilEvent(listener: ChecklistClickListener) {
            this.listener = listener
        }

        /**
         * The map is created on the first lookup and kept while the holder lives, so each child
         * view is searched for only once.
         */
        private var viewCache : HashMap<Int, View?>? = null
        // Looks each child view up once and keeps it for later binds.
        private fun findViewCached(id: Int) =
            containerView?.let { viewCache.let {
                if (it == null) {
                    viewCache = HashMap()
                    viewCache
                } else it}?.get(id) ?:
                containerView.findViewById<View>(id).apply { viewCache?.set(id, this) }}
    }
}
