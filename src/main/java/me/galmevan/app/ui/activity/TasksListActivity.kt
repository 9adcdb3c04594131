/*
 * Shows the task lists in two swipeable tabs, built from TasksListFragment.newInstance(0) and
 * newInstance(1), with the tab strip tied to the pager. onPageSelected records the visible page in
 * pageIndex. The toolbar's image action reads pageIndex to find the fragment that should open its
 * sort menu. The floating button starts CreateUpdateTaskActivity.
 */
package me.galmevan.app.ui.activity

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import app.chat.ChatScreen
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_tasks_list.*
import me.galmevan.app.adapter.FragmentTabAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.fragment.TaskListFragment as TasksListFragment
import me.galmevan.app.mvp.TaskPresenter
import me.galmevan.app.mvp.TaskView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.util.Constants

class TasksListActivity : BaseActivity<TaskPresenter>() , TaskView, ViewPager.OnPageChangeListener {

    override fun setupComponents() {
        appComponent.inject(this)
    }

    private lateinit var viewPagerAdapter: FragmentTabAdapter

    override fun getLayoutResId() = R.layout.activity_tasks_list

    /**
     * Starts at 0 to match the first tab shown, and only onPageSelected changes it.
     */
    private val pageIndex = AtomicInteger(0)
    override fun initView() {

        layoutToolbar.showWithActionImage(this, getString(R.string.tasks), R.drawable.ic_sort)

        viewPagerAdapter = FragmentTabAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(TasksListFragment.newInstance(0), getString(R.string.active).toUpperCase())
        viewPagerAdapter.addFragment(TasksListFragment.newInstance(1), getString(R.string.completed).toUpperCase())
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(this)
        // A limit of 3 is larger than the two pages, so neither fragment is dropped when the user
        // swipes between the tabs.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setTabTextColors(
                ContextColors.getColor(this, R.color.warm_grey),
                ContextColors.getColor(this, R.color.colorPrimary))
        disposables?.add(layoutToolbar.clicks(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                .compose(observableTransformer())
                .subscribe {
                    // The cast holds because only TasksListFragment instances are added. For
                    // example, after a swipe to the completed tab pageIndex is 1, so the sort menu
                    // opens on that list.
                    val fragment = viewPagerAdapter.getItem(pageIndex.get()) as TasksListFragment
                    fragment.showSortMenu(layoutToolbar.imgActionButton1)
                })

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.AnalyticsEvents.tasksListScreenName(), null)

        createtask_fab.setOnClickListener { startActivity(Intent(this, CreateUpdateTaskActivity::class.java)) }



    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * This is the only place that writes pageIndex. The sort action relies on it to follow the
     * visible tab.
     */
    override fun onPageSelected(position: Int) {
        pageIndex.set(position)
    }
}
