/*
 * A fragment that lists tasks for one status, which it reads from its arguments. initView hands
 * that status to the presenter and the adapter, wires the RecyclerView, pull-to-refresh and filter
 * button, and starts the first load. Refreshes, the sort menu and the filter menu all reload
 * through loadTasks, which joins the fragment's current sort order and assigned filter with the
 * status. The presenter replies through showTasks, updateEmptyState and stopRefreshing, which swap
 * the adapter's rows, toggle the empty placeholder and end the refresh spinner.
 */
package me.galmevan.app.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.PopupMenu

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.medupmessenger.R

import kotlinx.android.synthetic.main.fragment_active_tasks.*

import me.galmevan.app.adapter.TaskAdapter
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.mvp.TaskListPresenter
import me.galmevan.app.mvp.TaskListPresenter2
import me.galmevan.app.mvp.TaskListView
import me.galmevan.app.ui.activity.TaskDetailActivity
import me.galmevan.app.util.features.getColorCompat
import me.galmevan.core.database.model.Task
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.updateVisibility

class TaskListFragment : BaseMvpFragment<TaskListPresenter>(), TaskListView, SwipeRefreshLayout.OnRefreshListener, TaskAdapter.TaskAdapterListener {

    /**
     * An empty string means no sort order has been chosen; showSortMenu and setSortOrder set it.
     */
    private var sortOrder = ""
    /**
     * An empty string means no assigned filter; only the filter menu changes it.
     */
    private var assignedFilter = ""
    /**
     * Being a val, this is always empty, so every load sends the same query and onRefresh's flag
     * depends only on the filter and sort.
     */
    private val searchQuery: String = ""
    private lateinit var adapter: TaskAdapter

    override fun layoutId(): Int = R.layout.fragment_active_tasks

    override fun initPresenter() {
        appComponent.inject(this)
    }


    override fun initView() {
        layoutNoData.show(getString(R.string.no_tasks_yet), getString(R.string.assign_tasks_to_your_team_members), R.drawable.ic_defaultemptyfriend)
        layoutNoData.updateVisibility(true)

        // The fragment must be built through newInstance: with no arguments bundle this block is
        // skipped, adapter stays uninitialised, and reading it below throws.
        arguments?.getInt("status")?.let {
            presenter.setStatus(it)
            adapter = TaskAdapter(this, it)

        }
        rvTasks.layoutManager = LinearLayoutManager(activity)
        rvTasks.adapter = adapter
        presenter.loadUpcomingTasks()
        // The first load passes false for markCompleted, whatever sort or filter is set.
        loadTasks(searchQuery, false)
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(requireContext().getColorCompat(R.color.colorPrimary))
        presenter.clearNewTaskFlag()


        layoutFilterOption.setOnClickListener {
            openFilterMenu()
        }
    }

    /**
     * Rows are present, so the placeholder is hidden before the adapter is refilled.
     */
    override fun showTasks(tasks: List<Task>) {
        updateEmptyState(View.GONE, false)
        adapter.replaceTasks(tasks)

    }

    private fun openFilterMenu() {
        showFilterMenu(txtFilter)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    fun setSortOrder(sortBy: String) {
        sortOrder = sortBy
    }

    override fun loadTasks(query: String, markCompleted: Boolean) {
        // The boolean is true only when the status argument equals 1, and false when there are no
        // arguments. The time argument is the current time plus 100000 milliseconds.
        presenter.loadTasks(sortOrder, assignedFilter, query, arguments?.getInt("status") == 1, 1, System.currentTimeMillis() + 100000, markCompleted)
    }

    /**
     * The spinner is always stopped first. The placeholder text is replaced only when it is being
     * shown. For example, (View.VISIBLE, true) shows just the no-result message, while showTasks
     * passes View.GONE, which leaves the text alone and hides the layout.
     */
    override fun updateEmptyState(visibility: Int, isSearching: Boolean) {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        if (visibility.isVisibleFlag()) {
            if (isSearching)
                layoutNoData.show(getString(R.string.no_result))
            else
                layoutNoData.show(getString(R.string.no_tasks_yet), getString(R.string.assign_tasks_to_your_team_members), R.drawable.ic_defaultemptyfriend)
        }

        layoutNoData.updateVisibility(visibility.isVisibleFlag())

    }


    companion object {
        /**
         * The status is stored under the same "status" key that initView and loadTasks read.
         */
        fun newInstance(status: Int): TaskListFragment {
            val frag = TaskListFragment()
            val args = Bundle()
            args.putInt("status", status)
            frag.arguments = args
            return frag
        }
    }


    override fun onRefresh() {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        // markCompleted becomes true once any sort or filter is set. For example, after picking
        // the due-date sort, sortOrder is non-empty, so refreshing sends true.
        loadTasks(searchQuery, (searchQuery.isNotEmpty() || assignedFilter.isNotEmpty() || sortOrder.isNotEmpty()))
    }

    override fun stopRefreshing() {
        super.stopRefreshing()
        if (swipeRefresh.isRefreshing)
            swipeRefresh.isRefreshing = false
    }

    fun showSortMenu(v: View?) {
        val popupMenu = PopupMenu(activity, v)
        popupMenu.menuInflater.inflate(R.menu.menu_sort_task, popupMenu.menu)
        // Sort choices reload with markCompleted false. Unknown item ids return false, so the menu
        // leaves them unhandled.
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_created_date -> {
                    setSortOrder(TaskListPresenter2.sortCreatedTime)
                    loadTasks(searchQuery, false)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_due_date -> {
                    setSortOrder(TaskListPresenter2.sortDueDate)
                    loadTasks(searchQuery, false)
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }
        popupMenu.show()
    }

    private fun showFilterMenu(v: View?) {
        val popupMenu = PopupMenu(activity, v)
        popupMenu.menuInflater.inflate(R.menu.menu_filter_task, popupMenu.menu)
        // Each choice updates the filter label before reloading. Both assigned filters pass true
        // for markCompleted, and clearing the filter passes false.
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_assigned_by_you -> {
                    txtFilter.text = getString(R.string.assigned_by_you)
                    assignedFilter = TaskListPresenter2.filterByMe
                    loadTasks(searchQuery, true)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_assigned_to_you -> {
                    txtFilter.text = getString(R.string.assigned_to_you)
                    assignedFilter = TaskListPresenter2.filterToMe
                    loadTasks(searchQuery, true)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_no_filter -> {
                    txtFilter.text = getString(R.string.no_filter)
                    assignedFilter = ""
                    loadTasks(searchQuery, false)
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }
        popupMenu.show()
    }

    override fun onTaskClicked(task: Task, position: Int) {
        // Each tap opens the detail screen for that task; the position is not used.
        startActivity(TaskDetailActivity.newIntent(requireActivity(), task))
    }

    /**
     * The presenter and the disposables are released by the base class; the list holds nothing
     * else.
     */
    override fun releaseResources() {
    }
}
