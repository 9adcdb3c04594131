/*
 * Binds one task row: title, description, due date, counts of assignees, checklist items and
 * attachments, and a priority strip. Colours depend on the status passed to the constructor, so
 * every row built by this holder shares them. Status 1 greys out the text, and only status 0 can
 * show the priority strip. bind stores the task and its position, and onClick passes both to the
 * listener.
 */
package me.galmevan.app.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.Task
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.updateVisibility

class TaskViewHolder(override val containerView: View, private val status: Int) :
  BaseRecyclerViewHolder<Task>(containerView), LayoutContainer {

  /**
   * Set by bind and read by onClick; the position is the one given at the last bind and is not
   * updated if the row moves without being bound again.
   */
  private var task: Task? = null
  private var position = 0

  var listener: OnTaskClickListener? = null

  override fun onClick(v: View?) {
    super.onClick(v)
    // Without a bound, non-null task, the tap is ignored.
    task?.run {
      listener?.onTaskClicked(this, this@TaskViewHolder.position)
    }
  }

  override fun bind(data: Task?, position: Int) {
    task = data
    this.position = position
    // Status 1 uses warm_grey for the title; any other status uses colorPrimary.
    containerView.findViewById<TextView>(ViewIds.txtTitle)!!.setTextColor(
      if (status == 1)
        ContextColors.getColor(viewContext, R.color.warm_grey)
      else
        ContextColors.getColor(viewContext, R.color.colorPrimary)
    )
    containerView.findViewById<TextView>(ViewIds.txtTitle)!!.text = data?.title ?: ""
    // Only an empty description shows the no_description text; a null description or a null task
    // gives null, which leaves the view empty.
    containerView.findViewById<TextView>(ViewIds.txtDescription)!!.text = if (data?.description?.isEmpty() == true)
      viewContext.getString(R.string.no_description) else data?.description
    containerView.findViewById<TextView>(ViewIds.txtDescription)!!.setTextColor(
      if (status == 1)
        viewContext.resources.getColor(R.color.lightGrey)
      else
        Color.BLACK)
    // Only an exact match with this value shows the no-due-date text; any other date is formatted
    // as "dd MMM yyyy". A null task takes the else branch and sets null.
    if (data?.dueDate == 9999999999999L) {
      containerView.findViewById<TextView>(ViewIds.txtDueDate)!!.text = viewContext.getString(R.string.no_due_date)
    } else containerView.findViewById<TextView>(ViewIds.txtDueDate)!!.text = data?.let { formatDateTime(it.dueDate, "dd MMM yyyy") }
    containerView.findViewById<TextView>(ViewIds.txtDueDate)!!.setTextColor(
      if (status == 1)
        viewContext.resources.getColor(R.color.lightGrey)
      else
        viewContext.resources.getColor(R.color.warm_grey)
    )
    // A null task or a null count is shown as the text "null", because toString is called on a
    // nullable value.
    containerView.findViewById<TextView>(ViewIds.txtAssigneeCount)!!.text = data?.assigneeCount.toString()
    // Fills the counter string with the checked count first and then the total, for example "2"
    // and "5"; task here is the same object as data.
    containerView.findViewById<TextView>(ViewIds.txtChecklistsCount)!!.text =
      String.format(
        viewContext.getString(R.string.counter),
        task?.checkedCheckListCount.toString(),
        task?.checkListCount.toString()
      )
    containerView.findViewById<TextView>(ViewIds.txtAttachmentsCount)!!.text = data?.attachmentCount.toString()
    // Each branch sets the strip's visibility, so a reused holder never keeps the strip from an
    // earlier task; priorities 1, 2 and 3 map to high, medium and low colours, and any other value
    // hides the strip.
    if (status == 0) {
      when(data?.priority){
        1 -> {
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.updateVisibility(visible = true)
          // SRC_ATOP tints the strip's background drawable with the priority colour and keeps the
          // drawable's shape.
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.background.setColorFilter(
            viewContext.resources.getColor(R.color.high_priority),
            PorterDuff.Mode.SRC_ATOP
          )
        }
        2 -> {
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.updateVisibility(visible = true)
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.background.setColorFilter(
            viewContext.resources.getColor(R.color.medium_priority),
            PorterDuff.Mode.SRC_ATOP
          )
        }
        3 -> {
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.updateVisibility(visible = true)
          containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.background.setColorFilter(
            viewContext.resources.getColor(R.color.low_priority),
            PorterDuff.Mode.SRC_ATOP
          )
        }
        else -> containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.updateVisibility(visible = false)
      }
    } else containerView.findViewById<FrameLayout>(ViewIds.viewPriorityColor)!!.updateVisibility(visible = false)
  }

  /**
   * Implemented by the host list to get the tapped task together with the position it was bound
   * at.
   */
  interface OnTaskClickListener {
    fun onTaskClicked(task: Task, position: Int)
  }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: Task, position: Int) = bind(item, position)
}
