/*
 * Shows a task's description on its own screen under a "task description" toolbar. newIntent
 * stores the text under TaskDetailActivity's description key, and initView reads it back from that
 * same key.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.medupmessenger.R
import app.chat.ChatScreen
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.mvp.TaskPresenter
import me.galmevan.app.mvp.TaskView

class TaskDescriptionActivity : BaseActivity<TaskPresenter>(), TaskView
{
	companion object
	{
		fun newIntent(context: Context, description: String): Intent
		{
			return Intent(context, TaskDescriptionActivity::class.java).putExtra(TaskDetailActivity.getTaskDescriptionKey(), description)
		}
	}


	override fun getLayoutResId(): Int
	{
		return R.layout.activity_task_description
	}

	override fun setupComponents()
	{
		appComponent.inject(this)
	}

	override fun initView()
	{
		toolbar.show(this, getString(R.string.task_description))
		// If the extra is missing, the text view keeps whatever the layout gives it.
		intent.extras?.getString(TaskDetailActivity.getTaskDescriptionKey())?.let {
			findViewById<TextView>(ViewIds.txtDescription)!!.text = it
		}
	}
}
