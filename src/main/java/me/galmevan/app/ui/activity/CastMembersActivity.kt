/*
 * Shows a cast's subscribers in a paged list, with a debounced search box, swipe-to-refresh and a
 * toolbar popup that switches between all subscribers and admins only. The activity is the view
 * for CastSubscribersPresenter. applySearch sends the filter and search term to
 * presenter.subscribe, and the presenter answers through showSubscribers, showLoading, showError
 * and the other callbacks. presenter.progress acts as a page counter that both sides share:
 * setting it to 1 starts a new query, and the adapter's ready hook raises it to fetch the next
 * page. The presenter's cast is saved to and restored from the instance state under "CAST".
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_list_members.*
import me.galmevan.app.cast.subscriber.CastSubscriberPresenter
import me.galmevan.app.cast.subscriber.CastSubscribersPresenter
import me.galmevan.app.cast.subscriber.CastSubscribersView
import me.galmevan.app.adapter.SubscriberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.CastMemberDialog
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.ContextColors.getColor
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.makeInvisible
import me.galmevan.core.util.view.makeVisible
import me.galmevan.core.util.view.makeVisible as show
import me.galmevan.core.util.view.updateVisibility

class CastMembersActivity : BaseActivity<CastSubscribersPresenter>(),
    CastSubscribersView,
    SubscriberAdapter.OnSubscriberClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    CastMemberDialog.CastMemberListener,
    SubscriberAdapter.SubscriberFilter {

    private lateinit var adapter: SubscriberAdapter
    /**
     * Holds either the none or the admin filter value; it picks both the role sent to the
     * presenter and the left section title.
     */
    private var filterMode = CastSubscriberPresenter.noneFilter()

    override fun getLayoutResId(): Int =
        R.layout.activity_list_members

    companion object Launcher {
        /**
         * The boardId extra matters because initView only calls presenter.refresh when it is
         * present.
         */
        fun createIntent(context: Context, boardId: String): Intent {
            val intent = Intent(context, CastMembersActivity::class.java)
            return intent.putExtra(InstanceKeys.boardIdKeyName(), boardId)
        }
    }

    /**
     * Set on the add-member container so that taps there do nothing while the add button is
     * hidden.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Eat the click
        }
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun assignAdmin(subscriber: CastSubscriber) {
        presenter.unsubscribe(subscriber)
    }

    override fun showSubscriber(subscriber: CastSubscriber) {
        adapter.updateItem(subscriber)
    }

    override fun viewMember(subscriber: CastSubscriber) {
        val intent = FigurProfileActivity.intentBuilder.createIntent(this, subscriber.user)
        startActivity(intent)
    }

    @SuppressLint("DefaultLocale")
    override fun showSubscribers(subscribers: List<CastSubscriber>) {
        // Result callback: stops the pull-to-refresh spinner first, then either replaces or
        // extends the list.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        // Progress 1 means the first page of a new query, so old rows are cleared and then
        // replaced. On a later page, for example 2 after the ready hook ran, rows are appended
        // instead.
        if (presenter.progress == 1) {
            adapter.clear()
            updateSectionTitles()
        }
        adapter.addItems(subscribers)
    }

    /**
     * Resets paging to the first page and reruns the current search text, so the filter and term
     * survive a refresh.
     */
    override fun onRefresh() {
        adapter.showScroller()
        presenter.progress = 1
        applySearch(inputSearch.text.toString())
    }

    override fun confirm() = adapter.enableFastScroll()

    override fun cancel() = adapter.disableFastScroll()

    override fun dismiss() = adapter.hideScroller()

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The cast to Cast is non-null, so the restored bundle must hold a Cast under this key.
        presenter.cast = savedInstanceState.getParcelable<Parcelable>("CAST") as Cast
    }

    override fun showEmptyState() {
        rvMembers.makeInvisible()
        progress_bar_board_member.makeVisible()
    }

    /**
     * Making the list visible again also re-enables paging, because the ready hook only loads more
     * while rvMembers is visible.
     */
    override fun hideLoading() {
        rvMembers.show()
        progress_bar_board_member.makeInvisible()
    }

    override fun showLoading() {
        initAddMemberButton()
        updateSectionTitles()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("CAST", presenter.cast)
    }

    override fun showError() {
        updateSectionTitles()
    }

    override fun hideRefresh() {
        super.hideRefresh()
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
    }

    override fun showError(e: Throwable) {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        super.showError(e)
    }

    private fun initAddMemberButton() {
        btn_add_member.updateVisibility(false)
        add_member_container.setOnClickListener(NoOpClickListener)
    }

    override fun initView() {
        toolbar2.showWithActionImage(this, getString(R.string.subscribers), R.drawable.ic_filter)

        val bundle = intent.extras
        // The extra's value is only checked for presence; the presenter is refreshed without it.
        if (bundle != null) {
            val boardId = bundle.getString(InstanceKeys.boardIdKeyName())
            if (boardId != null) presenter.refresh()
        }
        adapter = SubscriberAdapter(this, this)
        initAddMemberButton()
        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter
        // Runs when the adapter asks for more rows. Each call bumps progress (2, 3, and so on) and
        // reruns the current term, so showSubscribers appends.
        adapter.setOnReady {
            if (rvMembers.isVisible) {
                presenter.progress += 1
                applySearch(inputSearch.text.toString())
            }
        }

        // Starts with an empty term and the current filter; progress is not reset here.
        applySearch()
        updateSectionTitles()
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(getColor(this, R.color.colorPrimary))
        // Typing "ann" quickly sends one query, 700 ms after the last keystroke. Each emission
        // resets progress to 1, so its results replace the list.
        disposables?.add(
            TextViewChangeObservable(inputSearch, false)
                .debounce(700, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.showScroller()
                    presenter.progress = 1
                    applySearch(it)
                })
        // The search key only hides the keyboard and consumes the action; the debounced watcher
        // has already run the query.
        inputSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                true
            } else
                false
        }
        // finishReceiver is inherited; it listens for this broadcast action.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
        tv_add_member_title.setText(R.string.add_subscribers_button_text)
    }

    private fun applySearch(term: String = "") {
        // Hide the section count
        tv_right_section_title.updateVisibility(false)
        // The admin filter maps to the role string "admin", and any other filter sends null. The
        // count label stays hidden until something makes it visible again.
        presenter.subscribe(if (filterMode == CastSubscriberPresenter.adminFilter()) "admin" else null, term)
    }

    private fun showFilterPopup(view: View) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.menu_filter_subscriber, popup.menu)
        popup.setOnMenuItemClickListener {
            // Either choice clears the search box and refreshes from page 1. Any item other than
            // menu_admin falls back to no filter.
            when (it.itemId) {
                R.id.menu_admin -> {
                    filterMode = CastSubscriberPresenter.adminFilter()
                    inputSearch.text.clear()
                    onRefresh()
                }
                else -> {
                    filterMode = CastSubscriberPresenter.noneFilter()
                    inputSearch.text.clear()
                    onRefresh()
                }
            }
            true
        }
        popup.show()
    }

    override fun onInitialized(bundle: Bundle?) {
        super.onInitialized(bundle)
        // The first toolbar image action opens the filter popup, anchored to imgActionButton2.
        disposables?.add(toolbar2.createObservable(ToolbarGalmevan.ToolbarAction.IMAGE_ACTION_1)
            .subscribe {
                showFilterPopup(toolbar2.imgActionButton2)
            })
    }

    override fun onSubscriberClick(subscriber: CastSubscriber) {
        // Taps on the current user are ignored. Subscribers whose affiliation differs from none
        // get the member dialog, and the rest open the profile.
        if (subscriber.user != presenter.currentUser) {
            if (subscriber.affiliation != CastRepositoryImpl.noneAffiliation())
                CastMemberDialog(this, subscriber, this).dialog.show()
            else
                viewMember(subscriber)
        }
    }

    @SuppressLint("DefaultLocale")
    fun updateSectionTitles() {
        // Only the two known filters are handled; any other value leaves both titles unchanged.
        // The right title shows the adapter's current row count, for example 20 after one page of
        // 20.
        when (filterMode) {
            CastSubscriberPresenter.noneFilter() -> {
                tv_right_section_title.text = adapter.itemCount.toString()
                tv_left_section_title.text = getString(R.string.all_subscribers_section_text)
            }
            CastSubscriberPresenter.adminFilter() -> {
                tv_right_section_title.text = adapter.itemCount.toString()
                tv_left_section_title.text = getString(R.string.cast_admin_section_text)
            }
        }
    }
}
