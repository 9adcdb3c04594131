/*
 * Shows a searchable list of apps that the presenter loads into a RecyclerView adapter, and opens
 * a profile screen when an entry is tapped. initView sets up the toolbar and adapter, runs an
 * empty-query search, and wires pull-to-refresh, debounced text filtering and a toolbar action. It
 * also registers a broadcast receiver. The presenter reports back through showApps, showRefresh,
 * showEmptyResult and stopRefreshing. These callbacks rely on initView having already assigned the
 * lateinit adapter.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_list_entity.*
import me.galmevan.app.adapter.MemberAdapter2 as AppsAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.board.list.BoardListPresenter
import me.galmevan.app.board.list.BoardListView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility

class AppsListActivity : BaseActivity<BoardListPresenter>(), BoardListView,
        SwipeRefreshLayout.OnRefreshListener,
        AppsAdapter.MemberClickListener {


    override fun showEmptyResult() {
        progress_bar_team_entity.updateVisibility(true)
        rv_entities.updateVisibility(false, true)
    }

    @SuppressLint("CheckResult")
    override fun onRefresh() {
        // The swipe spinner is cleared at once, and the reload goes back through the presenter;
        // stopRefreshing also clears it when the presenter calls it.
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
        // The adapter is put in its empty state before the current search text is queried again.
        adapter.showEmpty()
        searchApps(et_search.text.toString())
    }

    override fun showRefresh() {
        progress_bar_team_entity.updateVisibility(false)
        rv_entities.updateVisibility(true)
    }

    override fun stopRefreshing() {
        super.stopRefreshing()
        swipeRefresh.isRefreshing = false
    }

    /**
     * Results do not come back from this call; they arrive later through showApps.
     */
    private fun searchApps(s: String) {
        presenter.searchApps(s)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Assigned only in initView, so a presenter callback reaching showApps before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: AppsAdapter

    override fun showApps(list: List<App>) {
        this.adapter.setMembers(list)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_list_entity
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        galmevanToolbar.show(this, getString(R.string.app_list_section_text))

        this.adapter = AppsAdapter(this)

        rv_entities.layoutManager = LinearLayoutManager(this)
        rv_entities.adapter = adapter

        // An empty query asks for the full list, which matches the "all apps" title set on the
        // next line.
        searchApps("")
        tv_left_section_title.text = getString(R.string.all_apps_section_text)

        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this, R.color.colorPrimary))

        // If disposables is null, neither subscription is created; keeping both there lets them be
        // disposed together.
        disposables?.let {
            it.addAll(

                    TextViewChangeObservable(et_search, false)
                            .debounce(700, TimeUnit.MILLISECONDS)
                            .map { text -> text.toString() }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { text ->
                                adapter.filter(text)
                            },

                    galmevanToolbar.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                            .subscribe {
                                startActivity(Intent(this, CreateDiskusiActivity::class.java))
                            }

            )
        }

        // The search key only hides the keyboard and consumes the event; returning false leaves
        // other IME actions to default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
    }

    /**
     * appId!! throws NullPointerException when the app has no id.
     */
    override fun onMemberClick(entity: TeamEntity) {
        // The cast throws if the adapter ever passes an entity that is not an App.
        val boardIntent = FigurProfileActivity.intentBuilder.createIntentForUserId(this, (entity as App).appId!!, fromApps = true)
        startActivity(boardIntent)
    }

}
