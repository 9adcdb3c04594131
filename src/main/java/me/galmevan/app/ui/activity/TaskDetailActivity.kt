/*
 * Shows one task's details and lets the user complete, reopen, edit or delete it. The Task arrives
 * as a parcelable extra: initView binds it at once and then asks the presenter to load it again by
 * id. The screen implements TaskDetailView callbacks (showTask, toggleStatus, updateChecklist,
 * closeScreen) that refresh or close it. The task field is the shared state: bindTask replaces it,
 * and the status toggle, checklist count, popup menu and "see more" link all read it. Editing
 * starts CreateUpdateTaskActivity for a result with request code 0, and a successful result
 * triggers another load.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.adapter.ChecklistAdapter
import me.galmevan.app.adapter.TaskAttachmentAdapter
import me.galmevan.app.adapter.UserListAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.mvp.TaskDetailPresenter
import me.galmevan.app.mvp.TaskDetailView
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.GlideHelper as GlideApp
import me.galmevan.app.util.features.showToastRes
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskAttachment
import me.galmevan.core.database.model.TaskChecklist
import me.galmevan.core.database.model.User
import me.galmevan.core.util.Constants
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TaskEvent
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.updateVisibility

class TaskDetailActivity : BaseActivity<TaskDetailPresenter>(), TaskDetailView,
														UserListAdapter.UserRowListener,
														ChecklistAdapter.ChecklistClickListener,
														TaskAttachmentAdapter.OnAttachmentActionListener
{
	companion object
	{
		// These keys are only read after initialisation. The description key is also used by
		// TaskDescriptionActivity, so both screens agree on where the text lives.
		private var taskExtraKey = "task-instance"
		// newIntent never adds a board. initView passes one to the presenter only when some other
		// caller put it in the intent.
		private var boardExtraKey = "board-instance"
		private var taskDescriptionExtraKey = "task-description-instance"
		// The edit menu item launches with this code, and onActivityResult acts only on results
		// carrying it.
		private val editRequestCode = 0

		fun newIntent(context: Context, task: Task): Intent
		{
			return Intent(context, TaskDetailActivity::class.java).apply { putExtra(getTaskKey(), task) }
		}

		fun getTaskKey(): String = taskExtraKey
		/**
		 * The result extra under which an edited task comes back; onActivityResult reads it there.
		 */
		val EXTRA_TASK: String
			get() = taskExtraKey
		fun getEditRequestCode(): Int = editRequestCode
		fun getTaskDescriptionKey(): String = taskDescriptionExtraKey
	}

	// Number of columns in the attachment grid.
	private val spanCount = 3
	private lateinit var assigneeAdapter: UserListAdapter
	private lateinit var checklistAdapter: ChecklistAdapter
	private lateinit var taskAttachmentAdapter: TaskAttachmentAdapter
	// Null until the intent extra or showTask provides a task. Every later read uses safe calls,
	// so actions do nothing while it is null.
	private var task: Task? = null

	override fun initView()
	{
		val extras = intent.extras
		extras?.run {
			// The task is taken straight from the extras. The board is optional and reaches the
			// presenter only if it is present.
			this.getParcelable<Task>(taskExtraKey)?.run {
				task = this
			}
			extras.getParcelable<Board>(boardExtraKey)?.run {
				presenter.setBoard(this)
			}
		}

		task?.run {
			// The extra is shown immediately, so the header has content before the load by id
			// finishes. The lists are built later, in showTask.
			bindTask(this)
		}

		task?.id?.run {
			presenter.loadTask(this)
		}

		task?.run {
			// Only editors get the three-dot action, whose clicks open showMenu anchored on that
			// button. If disposables is null, the subscription is not tracked.
			if(presenter.canEdit(this))
			{
				toolbar.showWithActionImage(this@TaskDetailActivity, getString(R.string.task_details), R.drawable.ic_threedot)
				disposables?.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1).subscribe {
					showMenu(toolbar.imgActionButton1)
				})
			}
			else
			{
				toolbar.show(this@TaskDetailActivity, getString(R.string.task_details))
			}

			// The listener is given the task instance that exists at this moment.
			findViewById<ImageButton>(ViewIds.btnStatus)!!.setOnClickListener(
				StatusClickListener(this, this@TaskDetailActivity)
			)
		}

		val analytics = FirebaseAnalytics.getInstance(this)
		analytics.setCurrentScreen(this, Constants.AnalyticsEvents.getScreenName(), null)

		findViewById<TextView>(ViewIds.txtSeeMore)!!.setOnClickListener(object: View.OnClickListener
																	  {
																		  override fun onClick(view: View?)
																		  {
																			  // A local copy lets the click read a stable value.
																			  // With no task or no description, the click does
																			  // nothing.
																			  val task = task
																			  task?.run {
																				  description?.run {
																					  startActivity(
																						  TaskDescriptionActivity.newIntent(
																							  this@TaskDetailActivity,
																							  this
																						  )
																					  )
																				  }
																			  }
																		  }

																	  })
	}

	override fun setupComponents()
	{
		appComponent.inject(this)
	}

	override fun getLayoutResId(): Int
	{
		return R.layout.activity_task_detail
	}

	// Requires a non-null task with non-null assignees, otherwise the !! operators throw. All
	// three adapters are created fresh on each call.
	@SuppressLint("NewApi")
	override fun showTask(task: Task?)
	{
		bindTask(task!!)
		assigneeAdapter = UserListAdapter(this, task.assignees!!)

		findViewById<RecyclerView>(ViewIds.rvAssignee)!!.let {
			it.layoutManager = LinearLayoutManager(this)
			it.isNestedScrollingEnabled = false
			it.adapter = assigneeAdapter
		}
		// The cast does not copy, so the adapter works on the task's own checklist list.
		checklistAdapter = ChecklistAdapter(this, task.checklists as MutableList<TaskChecklist>)
		findViewById<RecyclerView>(ViewIds.rvChecklist)!!.adapter = checklistAdapter
		taskAttachmentAdapter = TaskAttachmentAdapter(this, GlideApp.with(this), false)
		findViewById<RecyclerView>(ViewIds.rvAttachment)!!.layoutManager = GridLayoutManager(this, spanCount)
		findViewById<RecyclerView>(ViewIds.rvAttachment)!!.adapter = taskAttachmentAdapter
		task.attachments?.run {
			taskAttachmentAdapter.addAll(this)
		}
	}

	// Records the task as current and fills in the header views. Views whose condition fails keep
	// their previous text.
	@SuppressLint("WrongConstant")
	private fun bindTask(task: Task)
	{
		this.task = task
		// Title, description and due date are written only when the title is non-empty.
		if(task.title.orEmpty().isNotEmpty())
		{
			findViewById<TextView>(ViewIds.txtTitle)!!.text = task.title
			findViewById<TextView>(ViewIds.txtDescription)!!.text = task.description

			findViewById<TextView>(ViewIds.txtDueDate)!!.text = when (task.dueDate) {
				// When dueDate equals exactly this value, the no-due-date string is shown. Any
				// other value is formatted, for example "05 Mar 2024".
				9999999999999L -> {
					getString(R.string.no_due_date)
				}
				else -> task.dueDate.formatDateTime("dd MMM yyyy")
			}
		}

		task.assignerUser?.let { user ->
			findViewById<TextView>(ViewIds.txtAssignerName)!!.text = user.name
			val userImage = findViewById<ProfileImageView>(ViewIds.imgAssignerProfpic)!!
			// The profile image type depends on whether the assigner is the user's own profile.
			userImage.type = if (user.isOwnProfile) ProfileImageView.directUserType() else ProfileImageView.castType()
			userImage.userID = user.id
			userImage.loadImage(
				user.id.orEmpty(),
				ProfpicImageView.getDefaultType(),
				user.lastModified
			)
		}

		// A timestamp of zero or less leaves the created-time text as it was.
		if(task.createdTimestamp > 0)
		{
			findViewById<TextView>(ViewIds.txtCreatedTime)!!.text =
				task.createdTimestamp.formatDateTime("dd MMM yyyy")
		}
		// A status of 0 shows the button as not activated. Any other value activates it.
		findViewById<ImageButton>(ViewIds.btnStatus)!!.isActivated = task.status != 0

		// "See more" is shown only when the description's last displayed line is ellipsized. If
		// the text view has no layout yet, its visibility is left unchanged.
		findViewById<TextView>(ViewIds.txtDescription)!!.let {
			val layout = it.layout

			layout?.run {
				val lines = layout.lineCount
				if (lines > 0) {
					val ellipsisCount = layout.getEllipsisCount(lines - 1)
					findViewById<TextView>(ViewIds.txtSeeMore)!!.updateVisibility(ellipsisCount > 0)
				}
			}
		}
	}


	// Flips the local status and the button state separately. Example: status 0 becomes 1, the
	// button becomes activated, the "completed" toast appears and the task-completed event is
	// logged.
	override fun toggleStatus()
	{
		task?.let {
			it.status = if (it.status == 0) 1 else 0
		}

		findViewById<ImageButton>(ViewIds.btnStatus)!!.also {
			it.isActivated = !it.isActivated
			showToastRes(this,
				if (it.isActivated) R.string.task_completed_toast_message else R.string.task_activated_toast_message,
				gravity = Gravity.CENTER
			)
		}

		val analytics = FirebaseAnalytics.getInstance(this)
		// The event name comes from the button state after the flip, matching the toast.
		analytics.logEvent(
			if (findViewById<ImageButton>(ViewIds.btnStatus)!!.isActivated) Constants.AnalyticsEvents.getTaskCompletedEvent()
			else Constants.AnalyticsEvents.getTaskActivatedEvent(),
			Bundle()
		)
	}

	override fun onChecklistClick(checklist: TaskChecklist)
	{
		presenter.toggleChecklist(checklist)
	}

	// Asks the presenter to set the task's state. The second argument is true when the current
	// status is 0. A null task throws NullPointerException.
	internal class StatusClickListener(
		private val task: Task?,
		private val activity: TaskDetailActivity
	) : View.OnClickListener
	{
		override fun onClick(v: View)
		{
			activity.presenter.updateTask(
				task, task?.status?.let {
					it == 0
				} ?: throw NullPointerException()
			)
		}
	}

	override fun closeScreen()
	{
		finish()
	}

	// Only a RESULT_OK reply to the edit request is handled. The task is reloaded by the returned
	// id rather than bound from the returned object.
	@SuppressLint("MissingSuperCall")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		if(resultCode == Activity.RESULT_OK && requestCode == editRequestCode)
		{
			data?.run {
				this.extras?.run {
					this.getParcelable<Task>(taskExtraKey)?.run {
						presenter.loadTask(this.id)
					}
				}
			}
		}
	}

	// After updating the row, the completed count is copied onto the task and published as an
	// updateTask event, so subscribers receive the new count.
	override fun updateChecklist(checklist: TaskChecklist)
	{
		checklistAdapter.updateChecklist(checklist)
		task?.checkedCheckListCount = checklistAdapter.countCompleted()
		EventBus.getPublisher().publishTaskEvent(
			TaskEvent.TaskEventType.updateTask,
			task
		)
	}

	// Attachment actions, assignee row clicks and assignee deletes are accepted but do nothing on
	// this screen.
	override fun onAttachmentAction(attachment: TaskAttachment?, position: Int)
	{
	}


	override fun onRowClick(user: User, position: Int)
	{
	}

	override fun onDelete(user: User, position: Int)
	{
	}

	private fun showMenu(view: View)
	{
		val popupMenu = PopupMenu(this, view)
		val menuInflater = popupMenu.menuInflater

		// Status 0 gets the open-task menu. Any other status, or a null task, gets the
		// completed-task menu.
		menuInflater.inflate(if(task?.let{
			it.status == 0
			} == true) R.menu.menu_task_detail else R.menu.menu_completed_task_detail, popupMenu.menu)
		popupMenu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener
											 {
												 override fun onMenuItemClick(item: MenuItem?): Boolean
												 {
													 return when(item!!.itemId)
													 {
														 R.id.menu_edit_task -> {
															 // The request code used here is the one
															 // onActivityResult checks before reloading.
															 task?.run { startActivityForResult(
																 CreateUpdateTaskActivity.createIntent(this@TaskDetailActivity, this),
																 TaskDetailActivity.getEditRequestCode()
															 )  }
															 true
														 }
														 R.id.menu_delete_task -> {
															 // Deletion happens only from the confirmation
															 // dialog's listener. It dismisses the dialog, then
															 // asks the presenter to remove the current task.
															 ConfirmationDialog.Companion.create(getString(R.string.confirm_delete_task), getString(R.string.delete_task), this@TaskDetailActivity,
																 null, object: DialogInterface.OnClickListener{
																	 override fun onClick(dialog: DialogInterface?, which: Int)
																	 {
																		 dialog?.run {
																			 dismiss()
																			 task?.run {
																				 presenter.removeTask(this)
																			 }
																		 }
																	 }
																 }).show()

															 // Returns true for handled items, so the popup
															 // treats the click as consumed. Unknown ids return
															 // false.
															 true
														 }
														 else -> false
													 }
												 }
											 })
		popupMenu.show()
	}
}
