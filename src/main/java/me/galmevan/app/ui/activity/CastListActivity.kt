/*
 * Lists casts in a paged, searchable RecyclerView. The search text is debounced, then resets
 * presenter.progress to 1 and calls presenter.filterCasts. Results come back through showCasts,
 * which replaces the adapter's list on page 1 and appends on later pages. The adapter's whenLoaded
 * callback bumps progress and repeats the current search to fetch the next page, and
 * swipe-to-refresh restarts from page 1. The adapter is created in initView, and the view
 * callbacks need it to exist first.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.cast.list.CastListPresenter
import me.galmevan.app.cast.list.CastListView
import me.galmevan.app.adapter.MemberAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility
import java.util.concurrent.TimeUnit

class CastListActivity : BaseActivity<CastListPresenter>(), CastListView, SwipeRefreshLayout.OnRefreshListener,
    MemberAdapter2.MemberClickListener {

    override fun getLayoutResId(): Int =
        R.layout.activity_list_entity

    /**
     * Assigned in initView. Any callback such as showCasts, onRefresh or showEmpty that runs
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MemberAdapter2

    /**
     * The page is not passed in; callers set presenter.progress before calling this.
     */
    private fun search(s: String) {
        presenter.filterCasts(s)
    }

    @SuppressLint("CheckResult")
    override fun onRefresh() {
        // Stops the swipe spinner only when isRefreshing() returns true. Either way the list is cleared and
        // reloaded from page 1 with the current search text.
        when (findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing()) {
            true -> {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setRefreshing(false)
            }
            false -> {}
        }
        adapter.showEmpty()
        presenter.progress = 1
        search(findViewById<EditText>(ViewIds.et_search).text.toString())
    }

    override fun showCasts(members: MutableList<Cast>) {
        // For example, a new query sets progress to 1, so its results replace the list; whenLoaded
        // then raises it to 2, so the next batch is appended.
        when (presenter.progress) {
            1 -> adapter.setMembers(members)
            else -> adapter.appendMembers(members)
        }
    }

    override fun onMemberClick(entity: TeamEntity) {
        // Assumes the adapter only holds Cast items. Any other TeamEntity would throw
        // ClassCastException.
        startActivity(SiaranProfileActivity.createIntent(this, entity as Cast))
    }

    override fun hideRefresh() {
        super.hideRefresh()
        // Also stops the swipe spinner, on top of the base behaviour.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setRefreshing(false)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * The view's empty state is shown through the adapter's progress indicator.
     */
    override fun showEmpty() {
        adapter.showProgress()
    }

    override fun hideEmpty() {
        adapter.hideProgress()
    }

    override fun showLoading() {
        updateVisibility(findViewById<ProgressBar>(ViewIds.progress_bar_team_entity), true)
        updateVisibility(findViewById<RecyclerView>(ViewIds.rv_entities), false, true)
    }

    override fun hideLoading() {
        updateVisibility(findViewById<ProgressBar>(ViewIds.progress_bar_team_entity), false)
        updateVisibility(findViewById<RecyclerView>(ViewIds.rv_entities), true)
        // Unlike showRetry, hideLoading also calls the adapter's hideEmpty.
        adapter.hideEmpty()
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        toolbar2.showWithSubTitleAndActionImage(this,
            getString(R.string.siaran_section_title),
            "",
            R.drawable.ic_btn_back,
            when (presenter.hasMoreCasts()) {
                true -> {
                    R.drawable.ic_create
                }
                false -> 0
            })
        adapter = MemberAdapter2(this)

        findViewById<RecyclerView>(ViewIds.rv_entities).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(ViewIds.rv_entities).adapter = adapter

        // Runs when the adapter reports a page loaded. It moves to the next page and repeats the
        // search with the current text, so progress goes from 1 to 2, then 3, and so on.
        adapter.whenLoaded { presenter.progress++; search(findViewById<EditText>(ViewIds.et_search).text.toString()) }

        // Initial load with an empty query, made before the text observable is subscribed.
        search("")

        findViewById<TextView>(ViewIds.tv_left_section_title).text = getString(R.string.semua_siaran_section_text)

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setColorSchemeColors(ContextColors.getColor(this@CastListActivity, R.color.colorPrimary))

        // Typing emits only after 700 ms without changes, and results are handled on the main
        // thread. Because of the safe call, a null disposables means these arguments are never
        // evaluated, so neither subscription is created.
        disposables?.addAll(TextViewChangeObservable(findViewById<EditText>(ViewIds.et_search), false).debounce(700, TimeUnit.MILLISECONDS).map {
            it.toString()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe( object: Consumer<String>{
                // Every debounced query starts over from page 1 with an emptied adapter.
                override fun accept(query: String) {
                    adapter.showEmpty()
                    presenter.progress = 1
                    search(query)
                }
            }),


            toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                .subscribe(object : Consumer<Any> {
                    // The toolbar's first image action opens CreateSiaranActivity.
                    override fun accept(event: Any?) {
                        startActivity(Intent(this@CastListActivity,
                            CreateSiaranActivity::class.java))
                    }
                })
        )


        findViewById<EditText>(ViewIds.et_search).setOnEditorActionListener(
            (object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The search key only hides the keyboard and consumes the event. The query
                    // itself arrives through the debounced text stream.
                    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyboardUtils.hideKeyboard(this@CastListActivity)
                        true
                    } else {
                        false
                    }
                }

            }))

        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

    }

    /**
     * Restores the list and hides the progress bar, but leaves the adapter's state unchanged.
     */
    override fun showRetry() {
        updateVisibility(findViewById<ProgressBar>(ViewIds.progress_bar_team_entity), false)
        updateVisibility(findViewById<RecyclerView>(ViewIds.rv_entities), true)
    }
}
