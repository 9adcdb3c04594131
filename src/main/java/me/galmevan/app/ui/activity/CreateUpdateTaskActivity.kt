/*
 * Lets the user create a new task or edit one passed in through an intent extra. Title,
 * description, assignees, due date, priority, checklist rows and attachments are all gathered into
 * one TaskRequest, which is handed to the presenter. initView reads the optional Task, creates a
 * fresh request, wires the adapters and toolbar streams, and then bindTask copies an existing
 * task's values into both the views and the request. Callbacks from the adapters, dialogs and date
 * picker, and results from the picker, camera and assignee screens, each change an adapter and
 * record the change in the same request. Done asks for confirmation only when editing, then
 * submitTask fills in the text fields and checklists and calls presenter.saveTask.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.io.File
import java.io.IOException
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_create_update_task.*

import me.galmevan.app.mvp.TaskUploadPresenter
import me.galmevan.app.mvp.TaskUploadView
import me.galmevan.app.adapter.InputTextAdapter
import me.galmevan.app.adapter.TaskAttachmentAdapter
import me.galmevan.app.adapter.UserListAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.dialogs.ItemClickListener
import me.galmevan.app.dialogs.ItemLongClickListener
import me.galmevan.app.dialogs.PrioritySelectionDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.GlideHelper as GlideApp
import me.galmevan.app.util.AppRequestManager as GlideRequests
import me.galmevan.app.util.MediaExtensions as ContextFileUtil
import me.galmevan.app.util.features.saveBitmap
import me.galmevan.app.util.features.showToast
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskAttachment
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.request.TaskRequest
import me.galmevan.core.network.model.response.InputText
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.isNotBlank as isValidText
import me.galmevan.core.util.view.splitBaseNameAndExtension
import me.galmevan.core.util.view.splitFileNameAndExtension

/**
 * Every listener is implemented here, so each adapter and dialog is built with this activity as
 * its callback, and all callbacks share the task and taskRequest fields.
 */
class CreateUpdateTaskActivity : BaseActivity<TaskUploadPresenter>(), TaskUploadView,ItemClickListener,
        UserListAdapter2.UserListener, DatePickerDialog.OnDateSetListener,
        PrioritySelectionDialog.PriorityListener, InputTextAdapter.InputTextListener, TaskAttachmentAdapter.OnAttachmentActionListener, ItemLongClickListener, View.OnTouchListener {
    /**
     * Only the description field gets special handling, and both branches return false, so the
     * view still handles the event itself for scrolling and cursor placement.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (view.id) {
            R.id.inputDescription -> {
                // let the description field scroll inside the outer scrolling container
                view.parent.requestDisallowInterceptTouchEvent(true)
                // ACTION_MASK strips the pointer-index bits, so the comparison also holds for
                // multi-touch event codes.
                when (motionEvent.action and MotionEvent.ACTION_MASK) {
                    // Once the finger lifts, the parent may intercept touches again, so outer
                    // scrolling resumes after the gesture.
                    MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }

        }
        return false
    }
    /**
     * Column count used when the GridLayoutManager is built in initView.
     */
    private val gridSpanCount = 3
    /**
     * The task being edited, or null when creating. Its nullness decides the toolbar title,
     * whether Done asks for confirmation, whether rows and attachments are recorded as deleted,
     * and the update flag passed to saveTask.
     */
    private var task: Task? = null
    /**
     * Collects every change made on this screen. It is created once in initView, so the callbacks
     * that fill it use safe calls, and a callback before initView is dropped.
     */
    private var taskRequest: TaskRequest? = null
    private lateinit var boardMemberAdapter: UserListAdapter2
    private lateinit var inputTextAdapter: InputTextAdapter
    private lateinit var taskAttachmentAdapter: TaskAttachmentAdapter
    private lateinit var glideRequests: GlideRequests
    companion object {
        /**
         * Request code for the assignee picker. onActivityResult matches it alongside request code
         * 233 and the camera request code.
         */
        private val REQUEST_CODE_ASSIGNEE = 0
        /**
         * createIntent stores the task under this key and initView reads it back. The setter is
         * private, so the two always agree.
         */
        var taskArgsKey:String="update-task-args"
            private set
        /**
         * Builds an edit-mode intent. Starting the activity without this extra leaves task null
         * and opens it in create mode.
         */
        fun createIntent(context: Context, task:Task): Intent {
            return Intent(context, CreateUpdateTaskActivity::class.java)
                    .putExtra(taskArgsKey, task)
        }

    }
    override fun getLayoutResId(): Int = R.layout.activity_create_update_task

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Closes without setting a result, unlike onTaskUpdated, which hands the saved task back to
     * the caller.
     */
    override fun onTaskSaved(task: Task) {
        this.finish()
    }

    /**
     * This callback changes only the request and updates no view.
     */
    override fun onPrioritySelected(priority: Int) {
        taskRequest?.priority=priority
    }
    @SuppressLint("NewApi")
    override fun initView() {
        // Both lookups are null-safe, so a missing bundle or missing extra leaves task null.
        intent.extras?.let {
            it.getParcelable<Task>(taskArgsKey)?.let {
                task = it
            }
        }
        // A fresh request is made even when editing. bindTask later copies the existing task's
        // values into it, so bindTask must run after this line.
        taskRequest = TaskRequest()

        toolbar.show(this, if (task == null) getString(R.string.assign_task) else getString(R.string.edit_task))
        toolbar.setActionText1(getString(R.string.done))
        toolbar.setActionVisibility(true)
        toolbar.setAction1Enabled(true)
        inputDescription.setOnTouchListener(this)
        this.boardMemberAdapter = UserListAdapter2(this, getString(R.string.add_assignee), 2)
        rvAssignee.layoutManager = LinearLayoutManager(this)
        rvAssignee.adapter = boardMemberAdapter
        rvAssignee.isNestedScrollingEnabled = false
        inputTextAdapter = InputTextAdapter(this, 1)
        rvChecklist.adapter = inputTextAdapter
        glideRequests=GlideApp.with(this)
        taskAttachmentAdapter= TaskAttachmentAdapter(this, glideRequests, true)
        val gridLayoutManager = GridLayoutManager(this, gridSpanCount)
        // Subscriptions go into the inherited disposables. If it is null, neither the Done click
        // nor the title stream is wired.
        disposables?.apply {
            add(toolbar.clicks(ToolbarGalmevan.ButtonType.TEXT_ACTION).subscribe { confirmAndSubmit(it) })
        }
        disposables?.apply {
            // Each title edit is mapped through isValidText and passed to showRightButton, so Done
            // is enabled or disabled as the user types.
            add(TextViewChangeObservable(et_title, true)
                    .map { it.toString().isValidText() }
                    .subscribe(this@CreateUpdateTaskActivity::showRightButton))
        }

        // Runs after all adapters exist, because bindTask fills them.
        bindTask(task)


        btnSetPriority.setOnClickListener {
            PrioritySelectionDialog(activity = this@CreateUpdateTaskActivity, listener = this@CreateUpdateTaskActivity).dialog.show()
        }

        layoutButtonAddItems.setOnClickListener {
            // Adds a blank checklist row with no id, which the id checks in onEmailChanged and
            // onItemChanged treat as a new row.
            inputTextAdapter.addItem(InputText())
        }
        btnSetDueDate.setOnClickListener { showDatePicker() }
    }



    /**
     * Does nothing for a null task. Each assignee has isOwnProfile cleared, is added to the list
     * in sorted order and has its id recorded, so saving without changes resends the same
     * assignees.
     */
    private fun bindTask(task: Task?) {
        task?.let {

            et_title.setText(it.title)
            inputDescription.setText(it.description)
            it.assignees?.let {
                for (user in it) {
                    if (user.isOwnProfile) {
                        user.isOwnProfile = false
                    }
                    boardMemberAdapter.addSorted(user)
                    user.id?.let { taskRequest?.addAssignee(it) }
                }

            }

            if (it.assignees != null)
                it.assignees?.let {
                    for (memeber in it) {
                        if (memeber.isOwnProfile) {
                            memeber.isOwnProfile = false
                        }
                    }
                }
            // A due date of zero or less leaves the label and the request untouched. The exact
            // value 9999999999999 shows the not-set text but is still copied into the request, and
            // any other value is shown in the dd MMM yyyy pattern.
            if (it.dueDate > 0) {
                txtDueDate.text = if (it.dueDate == 9999999999999) getString(R.string.not_set) else formatDateTime(it.dueDate, "dd MMM yyyy")
                taskRequest?.dueDate = it.dueDate
            }
            // The id and priority are copied so that a save with no changes keeps them.
            taskRequest?.taskID  = it.id
            taskRequest?.priority=it.priority
            it.checklists?.let {
                for (chklist in it) {
                    // Stored checklist items keep their server id and get type 1. The id is what
                    // later lets edits and removals be recorded against them.
                    inputTextAdapter.addItem(InputText(id = chklist.id, text = chklist.description, type = 1))
                }
            }
            if(it.attachments !=null)
            {
                // Attachments are added 100 ms later through a main-thread Handler. The lambda
                // re-reads the task parameter, which was checked non-null above.
                Handler().postDelayed( Runnable() {
                    kotlin.run {
                        taskAttachmentAdapter.addAll(task!!.attachments!!)
                    }

                }, 100)
            }



        }
    }


    /**
     * Only a RESULT_OK result with non-null data is handled, by request code. super is still
     * called for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let {
            if (resultCode == RESULT_OK) {
                try {
                    // Only the first selected path is used, and any further selections are
                    // ignored.
                    if (requestCode == 233) {
                        val photos =
                                data.getStringArrayListExtra("SELECTED_PHOTOS")
                        if (photos.isEmpty()) return
                        val path = photos[0]
                        // Returns early when the extension has no known MIME type. The looked-up
                        // value serves only as this gate.
                        val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.splitFileNameAndExtension().second
                        ) ?: return
                        val cutoutFile = File(path)
                        // Images get a 128x128 centre-cropped thumbnail decoded from the full
                        // file, while videos use the platform micro thumbnail. A file whose
                        // extension is in neither list adds nothing.
                        if (ContextFileUtil.getImageExtensions(this)?.contains(cutoutFile.name.splitBaseNameAndExtension().second) == true) {
                            val thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(cutoutFile.absolutePath), 128, 128)
                            // System.nanoTime in the name keeps successive thumbnails in cacheDir
                            // from overwriting one another.
                            val thumbnailFile = thumbnail.saveBitmap(cacheDir, "tmpImageStorageFileThumb_${System.nanoTime()}.jpg")
                            val attachment= TaskAttachment()
                            attachment.storageFile= StorageFile(cutoutFile, thumbnailFile)
                            taskAttachmentAdapter.add(attachment)
                        }else if (ContextFileUtil.getVideoExtensions(this)?.contains(cutoutFile.name.splitBaseNameAndExtension().second)==true){
                            val attachment=TaskAttachment()

                            var thumbnail= ThumbnailUtils.createVideoThumbnail(cutoutFile.absolutePath, MediaStore.Video.Thumbnails.MICRO_KIND)

                            var thumbnailFile=thumbnail.saveBitmap(cacheDir,
                                    "tmpVideoStorageFileThumb_${System.nanoTime()}.jpg")
                            attachment.storageFile= StorageFile(cutoutFile,thumbnailFile)
                            taskAttachmentAdapter.add(attachment)
                        }


                    }
                    else if (requestCode == StorageFilesListActivity.getCamRequestCode())  {

                        // A camera result carries a single path under CamActivity.filePath, and a
                        // missing path returns early. It then passes the same MIME, image and
                        // video checks as the picker branch.
                        val path = data.getStringExtra(CamActivity.filePath)
                        path ?: return
                        val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.splitFileNameAndExtension().second
                        ) ?: return
                        val cutoutFile = File(path)
                        if (ContextFileUtil.getImageExtensions(this)?.contains(cutoutFile.name.splitBaseNameAndExtension().second) == true) {
                            val thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(cutoutFile.absolutePath), 128, 128)
                            val thumbnailFile = thumbnail.saveBitmap(cacheDir, "tmpImageStorageFileThumb_${System.nanoTime()}.jpg")
                            val attachment= TaskAttachment()
                            attachment.storageFile= StorageFile(cutoutFile, thumbnailFile)
                            taskAttachmentAdapter.add(attachment)
                        }else if (ContextFileUtil.getVideoExtensions(this)?.contains(cutoutFile.name.splitBaseNameAndExtension().second)==true){
                            val attachment=TaskAttachment()

                            var thumbnail= ThumbnailUtils.createVideoThumbnail(cutoutFile.absolutePath, MediaStore.Video.Thumbnails.MICRO_KIND)

                            var thumbnailFile=thumbnail.saveBitmap(cacheDir,
                                    "tmpVideoStorageFileThumb_${System.nanoTime()}.jpg")
                            attachment.storageFile= StorageFile(cutoutFile,thumbnailFile)
                            taskAttachmentAdapter.add(attachment)
                        }
                    }
                    else if (requestCode == REQUEST_CODE_ASSIGNEE) {
                        // Each returned user is added in sorted order and recorded as an assignee.
                        // Its id is also passed to removeDeletedAssigneeUserIDs, so re-adding
                        // someone removed during the same edit clears that removal.
                        data.getParcelableArrayListExtra<User>(InstanceKeys.USER_INSTANCE).forEach {
                            boardMemberAdapter.addSorted(it)
                            taskRequest?.addAssignee(it.id)
                            taskRequest?.removeDeletedAssigneeUserIDs(it.id)
                        }
                    }
                }
                catch (ex:IOException)
                {

                }


            }

        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAddMemberClick() {
        taskRequest?.let {
            // A new ArrayList of the ids recorded so far is passed, so the picker starts from the
            // current selection without sharing the request's own list.
            startActivityForResult(AddTaskAssigneeActivity.createIntent(this, ArrayList(it.assignees)), REQUEST_CODE_ASSIGNEE)
        }

    }

    override fun onTaskUpdated(task: Task) {
        showToast(getString(R.string.task_detail_has_updated))
        // The updated task goes back under TaskDetailActivity.EXTRA_TASK to the screen that
        // started this one.
        setResult(Activity.RESULT_OK, Intent().putExtra(TaskDetailActivity.EXTRA_TASK, task))
        this.finish()
    }

    /**
     * The toolbar click value arrives as the parameter. Editing asks for confirmation first, while
     * creating submits at once.
     */
    private fun confirmAndSubmit(any: Any) {
        if (task != null) {
            val dialog = ConfirmationDialog.newInstance(getString(R.string.confirm_update_task), this)
            dialog.setNegativeText(resources.getString(R.string.cancel))
            // The negative button has no listener, so choosing it never reaches submitTask.
            dialog.setNegativeListener(null)
            dialog.setPositiveText(getString(R.string.update_task))
            dialog.setPositiveListener(DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface?.let {
                    it.dismiss()
                    submitTask()
                }
            })
            dialog.setDialogCancelable(true)
            dialog.showDialog()
        } else submitTask()
    }

    /**
     * Title, description and checklist texts are read only here at submit time. Assignees, due
     * date, priority and deletions were recorded in the request as they happened.
     */
    private fun submitTask() {
        taskRequest?.let {
            // Trimming with it <= ' ' strips spaces and every control character at both ends. For
            // example, "  Buy milk\n" becomes "Buy milk".
            this.taskRequest?.title = et_title.text.toString().trim { it <= ' ' }

        }
        taskRequest?.let {
            this.taskRequest?.desc = inputDescription.text.toString().trim { it <= ' ' }
        }
        // collectTexts receives true only when an existing task is being edited.
        taskRequest?.checklists = inputTextAdapter.collectTexts(task != null).toMutableList()
        val shouldUpdate = task != null
        taskRequest?.let {
            // itemFiles is a pair whose two parts go to saveTask as separate arguments, together
            // with the update flag.
            presenter.saveTask(it,
                    taskAttachmentAdapter.itemFiles.first,
                    taskAttachmentAdapter.itemFiles.second, shouldUpdate
            )
        }

        // The event name depends on the mode and is logged with an empty bundle right after
        // saveTask is called, before any result comes back.
        FirebaseAnalytics.getInstance(this).logEvent(if (shouldUpdate)Constants.EVENT_UPDATE_TASK
        else Constants.EVENT_CREATE_TASK, Bundle())

    }

    /**
     * Removes the user from the list and from the request's assignees, then logs the removal
     * event.
     */
    override fun onDelete(user: User, position: Int) {
        boardMemberAdapter.removeItem(user)
        taskRequest?.removeAssignee(user.id)
        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_REMOVE_ASSIGNEE, Bundle())
    }

    /**
     * month is zero-based, as Calendar expects, so it passes straight through. The hour and minute
     * stay those of the moment the date was picked.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, dayOfMonth)
        txtDueDate.text = formatDateTime(calendar.timeInMillis, "dd MMM yyyy")
        taskRequest?.dueDate = calendar.timeInMillis
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()

        // The picker starts from the stored due date unless the label shows the not-set text, and
        // otherwise from today. minDate stops any day before today from being picked.
        if (txtDueDate.text != getString(R.string.not_set)) taskRequest?.dueDate?.let {
            c.timeInMillis = it
        }
        val builder = SpinnerDatePickerDialogBuilder()
        builder.context(this)
        builder.callback(this)
        builder.showTitle(false)
        builder.showDaySpinner(true)
        builder.spinnerTheme(R.style.NumberPickerStyle)
        builder.defaultDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH))
        builder.minDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
        builder.build().show()

    }

    /**
     * A row with an empty id is replaced by a fresh id-less InputText. A row with an id has its id
     * and new text recorded as updated. A null id takes the else branch, so the text is kept but
     * nothing is recorded.
     */
    override fun onEmailChanged(text: InputText, currentText: String, position: Int) {
        if (text.id?.isEmpty() == true) {
            inputTextAdapter.setItemAt(InputText(text = currentText), position)
        } else {
            text.text = currentText
            inputTextAdapter.setItemAt(text, position)
            text.id?.let {
                // A row edited again replaces its recorded text, so each id is sent once.
                val at = taskRequest?.updatedChecklistIDs?.indexOf(it) ?: -1
                if (at >= 0) {
                    taskRequest?.updatedChecklistTexts?.set(at, currentText)
                } else {
                    taskRequest?.addUpdatedChecklistID(it)
                    taskRequest?.addUpdatedChecklistText(currentText)
                }
            }

        }
    }

    override fun onRowClick(user: User, position: Int) {
    }

    /**
     * In edit mode, removing a row that has a non-empty id records that id as deleted. Rows with
     * no id or an empty id, and every row in create mode, are simply dropped from the adapter.
     */
    override fun onItemChanged(text: InputText, position: Int) {
        if (task != null && text.id?.isNotEmpty() == true) {
            text.id?.also {
                taskRequest?.addDeletedChecklistID(it)
            }
        }
        inputTextAdapter.removeRowAt(position)
    }

    override fun onAttachmentAction(attachment: TaskAttachment?, position: Int) {
        // In edit mode, removing an attachment with a non-empty id records it as deleted. New
        // local attachments are only removed from the adapter, so they are never uploaded.
        if (task != null && attachment != null && attachment.id?.isNotEmpty() == true) {
            taskRequest?.addDeletedAttachmentID(attachment.id!!)
        }
        taskAttachmentAdapter.removeAt(position)
    }

    /**
     * Done is offered only while the title is valid.
     */
    private fun showRightButton(show: Boolean) {
        setActionEnabled(show)
    }
}
