/*
 * Builds the home screen: the current user's name and picture, a four-column grid of apps, and
 * buttons that each start one activity. initView ends by asking the presenter to refresh the apps.
 * The presenter then reports back through showProgress, hideProgress, showError and showApps,
 * which switch between the progress bar, the grid and the empty-state text.
 */
package me.galmevan.app.ui.fragment

import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.apps.AppsPresenter
import me.galmevan.app.apps.AppsView
import me.galmevan.app.ui.activity.AccountActivity
import me.galmevan.app.ui.activity.BoardListActivity
import me.galmevan.app.ui.activity.CastListActivity
import me.galmevan.app.ui.activity.FigurProfileActivity
import me.galmevan.app.ui.activity.TeamDetailsActivity
import me.galmevan.app.ui.activity.TeamMemberListActivity
import me.galmevan.app.adapter.AppsAdapter
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.App
import me.galmevan.core.util.view.makeGone
import me.galmevan.core.util.view.makeVisible

class HomeFragment : BaseMvpFragment<AppsPresenter>(),
    AppsView,
    AppsAdapter.AppClickListener {

    /**
     * Created in initView before loadApps, so it already exists when that refresh delivers results
     * to showApps.
     */
    private lateinit var appsAdapter: AppsAdapter

    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun initPresenter() {
        appComponent.inject(this)
    }

    override fun layoutId() = R.layout.fragment_home

    override fun initView() {
        val user = presenter.getCurrentUser()
        requireView().findViewById<TextView>(ViewIds.tv_name)!!.text = user.name
        // The user's id must be non-null; lastModified is passed to loadImage along with it.
        requireView().findViewById<ProfpicImageView>(ViewIds.iv_profpic)!!.loadImage(user.id!!, ProfpicImageView.getDefaultType(), user.lastModified)

        appsAdapter = AppsAdapter(this)
        // Four columns per row, so the up to eight cells that showApps produces fill two rows.
        requireView().findViewById<RecyclerView>(ViewIds.rv_apps)!!.layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(ViewIds.rv_apps)!!.adapter = appsAdapter

        requireView().findViewById<ConstraintLayout>(ViewIds.btn_my_account)!!.setOnClickListener {
            startActivity(Intent(requireContext(), AccountActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_team)!!.setOnClickListener {
            startActivity(Intent(requireContext(), TeamDetailsActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_members)!!.setOnClickListener {
            startActivity(Intent(requireContext(), TeamMemberListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_boards)!!.setOnClickListener {
            startActivity(Intent(requireContext(), BoardListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_casts)!!.setOnClickListener {
            startActivity(Intent(requireContext(), CastListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_tasks)!!.setOnClickListener {
            startActivity(Intent(requireContext(), me.galmevan.app.ui.activity.TasksListActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.btn_storage)!!.setOnClickListener {
            startActivity(Intent(requireContext(), me.galmevan.app.ui.activity.StorageFilesListActivity::class.java))
        }
        // Apps are requested only after the adapter and grid are set up.
        loadApps()
    }

    private fun loadApps() {
        presenter.refreshApps()
    }

    override fun showProgress() {
        // Hides both the empty-state text and the grid while loading; hideProgress then hides only
        // the bar, leaving showApps to reveal the grid or showError to reveal the text.
        requireView().findViewById<TextView>(ViewIds.tv_empty_state)!!.makeGone()
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar_apps)!!.makeVisible()
        requireView().findViewById<RecyclerView>(ViewIds.rv_apps)!!.makeGone()
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar_apps)!!.makeGone()
    }

    override fun showError(error: Throwable) {
        requireView().findViewById<TextView>(ViewIds.tv_empty_state)!!.run {
            // The text becomes a retry button: tapping it calls refreshApps again, which runs
            // through showProgress and the result callbacks once more.
            text = "Failed to load data.\nTap to retry"
            makeVisible()
            setOnClickListener {
                presenter.refreshApps()
            }
        }
    }

    override fun showApps(apps: List<App>) {
        if (apps.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.rv_apps)!!.makeVisible()
            // At most seven apps are shown; when there are more, an App built from "see_more" is
            // added as the eighth cell. With 10 apps, items 0 to 6 plus that entry appear; with
            // exactly 7, all seven appear and nothing is added.
            appsAdapter.setApps(if (apps.size > 7) apps.subList(0, 7) else apps)

            if (apps.size > 7) {
                appsAdapter.addApp(App("see_more"))
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_empty_state)!!.run {
                // The retry listener that an earlier error may have set is removed, so tapping
                // this text does nothing.
                text = "no apps available"
                makeVisible()
                setOnClickListener(null)
            }
        }
    }

    override fun onAppClick(app: App) {
        println("onAppsClicked")
        // Opens the profile for the app's appId, which must be non-null, with fromApps set to
        // true.
        startActivity(FigurProfileActivity.intentBuilder.createIntentForUserId(requireContext(), app.appId!!, fromApps = true))
    }

    /**
     * The grid's adapter and listeners go with the view; nothing else is held.
     */
    override fun releaseResources() {
    }
}
