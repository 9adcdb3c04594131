/*
 * Hosts a three-page ViewPager (home, conversation list, settings) with tabs, a team-switcher list
 * overlay, and a toolbar whose two action buttons act on whichever page pageIndex holds. The
 * activity is the view half of a presenter pair: onCreate attaches it to the presenter, and the
 * presenter's callbacks drive setup (hideVerification passes the saved state to initialize),
 * navigation into signup and verification task stacks, and restarts. Switching team goes through
 * switchTeam, which stops network observing, stores the new team id on the presenter and asks it
 * for a restart; showResult then clears the task and opens InitializingActivity. Share, view-link
 * and switch-team intents are handled both in initView and onNewIntent, and the screen receiver
 * and network observer registered during setup are released in onDestroy.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState
import com.evernote.android.job.JobManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.medupmessenger.R
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_main.*
import me.galmevan.core.util.log.Logger
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.main.SignupView
import me.galmevan.app.main.TeamView
import me.galmevan.app.adapter.FragmentTabAdapter
import me.galmevan.app.adapter.ItemBinder
import me.galmevan.app.adapter.MemberSearchAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.service.receiver.ScreenReceiver
import me.galmevan.app.ui.fragment.ConversationListFragment
import me.galmevan.app.ui.fragment.HomeFragment
import me.galmevan.app.ui.fragment.SettingsFragment
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.model.Team
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.DeviceInfo.ActivityLifecycleUtil
import me.galmevan.core.util.Constants
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.network.NetChangeEvent
import me.galmevan.core.util.network.NetChangeManager
import me.galmevan.core.util.network.NetChangeObserver
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

/**
 * Implements ItemBinder so the team list adapter can report a tapped team back through bind, and
 * OnPageChangeListener so page changes update pageIndex, the FABs and the toolbar.
 */
class MainActivity : BaseActivity<TeamView>(), SignupView, ViewPager.OnPageChangeListener, ItemBinder {

    lateinit var viewPagerAdapter: FragmentTabAdapter
    private lateinit var teamsAdapter: MemberSearchAdapter
    /**
     * Holds the bundle from onCreate until hideVerification hands it to initialize; onDestroy
     * drops it.
     */
    private var savedState: Bundle? = null
    /**
     * Built in initView but shown only from showVerification, so before initView that call does
     * nothing.
     */
    private var updateDialog: ConfirmationDialog? = null
    /**
     * Nullable so onDestroy unregisters the receiver only if initView actually registered it.
     */
    private var screenReceiver: BroadcastReceiver? = null
    private var netObserver: NetChangeObserver? = null
    /**
     * Written by onPageSelected and read inside the toolbar click listeners at click time, so a
     * button always acts on the page showing when it is tapped.
     */
    val pageIndex = AtomicInteger(0)

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Only ACTION_DOWN is examined; move and up events pass straight through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val layout = Rect()
            val button = Rect()
            val x = ev.rawX.toInt()
            val y = ev.rawY.toInt()
            val transparentVisible = layoutSwitchTeam
            // Close the team switcher when touching outside of it and the toolbar
            if (transparentVisible.isVisible) {
                // Both rects are filled with the views' visible bounds, and the touch point is
                // tested against them; a touch inside either one keeps the switcher open.
                transparentVisible.getGlobalVisibleRect(layout)
                toolbar.getGlobalVisibleRect(button)
                if (!layout.contains(x, y) && !button.contains(x, y)) {
                    toggleSwitchTeamLayout()
                }
            }
        }
        // The event is always passed on, so the touch that closes the switcher still reaches the
        // view under it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * On connect the presenter shows loading; on disconnect a DISCONNECTED state is posted on the
     * event bus for any subscriber.
     */
    fun registerNetObserver() {
        netObserver = object : NetChangeObserver() {
            override fun onNetConnected(type: NetChangeEvent.Info) {
                super.onNetConnected(type)
                Logger.info("NET CONNECTED")
                logEvent("MAIN ACTIVITY", "NET CONNECTED")
                presenter.showLoading()
            }

            override fun onNetDisconnected() {
                super.onNetDisconnected()
                Logger.info("NET DISCONNECTED")
                logEvent("MAIN ACTIVITY", "NET DISCONNECTED")
                EventBus.getInstance().post(ConnectionState.DISCONNECTED)
            }
        }
        // The cast is needed because the property is a nullable var, even though it was just
        // assigned.
        NetChangeManager.addObserver(netObserver as NetChangeObserver)
        NetChangeManager.registerNetReceiver(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // performCreate is called instead of super.onCreate, which is why the missing-super-call
        // lint check is suppressed.
        super.performCreate(savedInstanceState)
        BuildFlavor.applySecureFlag(window)
        if (presenter == null) {
            Logger.error("presenter failed to be injected")
        }
        // Kept so that a later hideVerification can run initialize with the same bundle.
        savedState = savedInstanceState
        presenter.attachView(this, "medupmessenger")
        Logger.info("CHECK APP STATE")
        presenter.clearItems()
    }

    override fun onInitialized(bundle: Bundle?) {}


    /**
     * The order of addFragment calls fixes the positions 0, 1 and 2 that onPageSelected, both
     * action-button handlers and onActivityResult switch on; reordering here breaks the cast in
     * handleActionButton1 and the forwarding in onActivityResult.
     */
    fun setupViewPager() {
        viewPagerAdapter = FragmentTabAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(HomeFragment.newInstance())
        viewPagerAdapter.addFragment(ConversationListFragment())
        viewPagerAdapter.addFragment(SettingsFragment.newInstance())
        viewPager.adapter = viewPagerAdapter
        val currentPage = 1
        // The listener is added only after this, so onPageSelected is called by hand to set
        // pageIndex and the toolbar for the starting page 1.
        viewPager.currentItem = currentPage
        onPageSelected(currentPage)
        viewPager.addOnPageChangeListener(this)
        // A limit of 3 keeps all three pages alive instead of recreating them on swipe.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)
        // Icons are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter.
        tabLayout.getTabAt(0)?.setIcon(R.drawable.ic_tab_home)
        tabLayout.getTabAt(1)?.setIcon(R.drawable.ic_tab_chat)
        tabLayout.getTabAt(2)?.setIcon(R.drawable.ic_tab_settings)
    }

    override fun initView() {
        if (presenter.getPresenter() == null) {
            logEvent("MAIN ACTIVITY", "INJECT SOCKET CONTAINER")
            presenter.hideLoading()
            presenter.getPresenter()?.let { GalmevanApplication.requireAppComponent().inject(it) }
        }
        // Cancels any jobs scheduled under this tag with the job library.
        JobManager.instance().cancelAllForTag("ws_close_connection_job")
        showUpdateDialog()
        presenter.showTeamAction("0.2.0", 9)
        presenter.showProgress()
        val extras = this.extras
        // An intent carrying IS_SWITCH_TEAM goes straight to switchTeam with the userId query
        // parameter and skips registering the network observer; every other case, including no
        // extras at all, shows loading and registers it.
        if (extras != null) {
            if (extras.containsKey("IS_SWITCH_TEAM")) {
                val data = intent.data
                if (data != null) {
                    switchTeam(data.getQueryParameter("userId"))
                }
            } else {
                presenter.showLoading()
                registerNetObserver()
            }
        } else {
            presenter.showLoading()
            registerNetObserver()
        }
        setupViewPager()
        // Listeners read pageIndex when clicked rather than capturing a position now.
        toolbar.imgActionButton1.setOnClickListener { handleActionButton1(pageIndex.get()) }
        toolbar.imgActionButton2.setOnClickListener { handleActionButton2(pageIndex.get()) }
        val instance = FirebaseInstanceId.getInstance()
        Logger.info("Firebase Token: " + (if (instance.getToken() != null) "received" else "null"))
        // The adapter gets a mutable copy of the presenter's items and this activity as the binder
        // that receives taps.
        teamsAdapter = MemberSearchAdapter(this, presenter.items.toMutableList(), this)
        // Must come after teamsAdapter is assigned, because showCodeSent pushes the presenter's
        // items into that lateinit adapter.
        showCodeSent()
        val inviteCode = presenter.inviteCode
        val team = Team(inviteCode)
        // Marks as selected the item that matches a Team built from the presenter's inviteCode.
        teamsAdapter.selectItemObject(team)
        rvTeams.layoutManager = LinearLayoutManager(this)
        rvTeams.adapter = teamsAdapter
        // Screen on and off broadcasts go to ScreenReceiver for as long as the activity lives;
        // onDestroy unregisters it.
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        screenReceiver = ScreenReceiver()
        registerReceiver(screenReceiver, filter)
        FirebaseAnalytics.getInstance(this).setUserId(presenter.inviteCode)
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.AnalyticsEvents.mainScreen, null)
        // A share intent is forwarded only when it has a MIME type.
        if (Intent.ACTION_SEND == intent.action) {
            val type = intent.type
            if (type != null) {
                startActivity(SendToChatActivity.createIntentFromShare(this, intent))
            }
        }
        btnAddTeam.setOnClickListener { onAddTeamClick() }
        presenter.hideProgress()
        handleViewIntent(intent)
        val token = FirebaseInstanceId.getInstance().getToken()
        if (token != null) {
            presenter.showError(token)
        }
        // The title tap that opens the team switcher is wired only when the feed flavor flag is
        // on.
        toolbar.setImageArrowMenuEnabled(BuildFlavor.feedEnabled)
        if (BuildFlavor.feedEnabled) {
            toolbar.titleContainer.setOnClickListener {
                toggleSwitchTeamLayout()
            }
        }
        fab_newentity.updateVisibility(false)
    }

    /**
     * Both buttons finish the activity. Update first tries to open the app's store page with
     * ACTION_VIEW, prints any exception such as no app handling the link, and finishes either way.
     */
    private fun showUpdateDialog() {
        updateDialog = ConfirmationDialog.create(this,
                getString(R.string.please_update),
                getString(R.string.cancel),
                { dialog, _ ->
                    finish()
                    dialog.dismiss()
                },
                getString(R.string.update),
                { dialog, _ ->
                    try {
                        startActivity(
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    finish()
                    dialog.dismiss()
                })
        // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons can.
        updateDialog?.setCancelable(false)
    }

    override fun showVerification() {
        // Shows the dialog only if it exists and is not already visible, so repeated calls never
        // stack dialogs.
        if (updateDialog != null && updateDialog?.isVisible == false) {
            updateDialog?.show()
        }
    }

    override fun hideVerification() {
        initialize(savedState)
    }


    /**
     * Finishes this activity and starts a fresh stack, so back from SignupActivity walks through
     * the screens built by buildTaskStack.
     */
    override fun showSignupRequest(request: SignupRequest) {
        finish()
        val intent = buildTaskStack(request).apply {
            addNextIntent(SignupActivity.newIntent(this@MainActivity, request))
        }
        intent.startActivities()
    }

    /**
     * Same stack as showSignupRequest, ending in EditTeamProfileActivity.
     */
    override fun verifySignup(request: SignupRequest) {
        finish()
        val intent = buildTaskStack(request).apply {
            addNextIntent(EditTeamProfileActivity.newIntent(this@MainActivity, request))
        }
        intent.startActivities()
    }

    /**
     * Same stack, ending in VerifyCodeActivity.
     */
    override fun submitSignup(request: SignupRequest) {
        finish()
        val intent = buildTaskStack(request).apply {
            addNextIntent(VerifyCodeActivity.createIntent(this@MainActivity, request))
        }
        intent.startActivities()
    }

    override fun clearErrors() {
        startActivity(Intent(this, GetStartedActivity::class.java))
        finish()
    }

    override fun navigateNext() {
        startActivity(Intent(this, InitializingActivity::class.java))
        finish()
    }

    /**
     * The stack is GetStartedActivity's parents, GetStartedActivity, then TeamIDCheckActivity only
     * for TYPE_JOIN, then RequestVerificationCodeActivity. For a join request the caller's screen
     * lands fifth; for any other type it lands fourth.
     */
    private fun buildTaskStack(request: SignupRequest): TaskStackBuilder {
        return TaskStackBuilder.create(this).apply {
            addParentStack(GetStartedActivity::class.java)
            addNextIntent(Intent(this@MainActivity, GetStartedActivity::class.java))
            if (request.type == VerificationRequest.TYPE_JOIN) {
                addNextIntent(TeamIDCheckActivity.createIntent(this@MainActivity, request))
            }
            addNextIntent(RequestVerificationCodeActivity.createIntent(this@MainActivity, request))
        }
    }

    // Opens a profile from a link whose last two path segments are the type and the id
    private fun handleViewIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.dataString
            if (uri != null) {
                // For a data string ending in x/b/42 the last two pieces are type b and id 42,
                // which opens DiskusiProfileActivity; any other type opens SiaranProfileActivity.
                val uriSegments = uri.split("/")
                // At least two pieces are needed; a string with no slash yields one piece and is
                // ignored.
                if (uriSegments.count() > 1) {
                    val type = uriSegments[uriSegments.count() - 2]
                    val id = uriSegments[uriSegments.count() - 1]
                    startActivity(if (type == "b") {
                        DiskusiProfileActivity.createIntentWithLink(this, id)
                    } else {
                        SiaranProfileActivity.newIntentForLink(this, id)
                    })
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        // Share and switch-team handling need non-null extras, while view links are checked below
        // regardless of extras.
        if (intent.extras != null) {
            if (Intent.ACTION_SEND == intent.action && intent.type != null) {
                startActivity(SendToChatActivity.createIntentFromShare(this, intent))
            } else if (intent.extras?.containsKey("IS_SWITCH_TEAM") == true && intent.data != null) {
                switchTeam(intent.data?.getQueryParameter("userId"))
            }
        }
        handleViewIntent(intent)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * FAB visibility depends on the presenter's editable state and is recomputed on every page
     * change, and an expanded FAB menu is collapsed.
     */
    override fun onPageSelected(position: Int) {
        pageIndex.set(position)
        fab_invite_member.updateVisibility(presenter.isEditable() && !BuildFlavor.shareDisabled)
        fab_newcast.updateVisibility(presenter.isEditable())
        if (fab_newentity.isExpanded) {
            fab_newentity.setExpanded(false)
        }
        // Pages 0 and 2 get the subtitle toolbar. Page 1 and any other position get the
        // search-icon toolbar and the chat tab icon reset.
        when (position) {
            0 -> {
                toolbar.showWithSubTitle(this, presenter.teamId, null, 0)
                toolbar.setImgArrowMenuVisibility(true)
            }

            2 -> {
                toolbar.showWithSubTitle(this, presenter.teamId, null, 0)
                toolbar.setImgArrowMenuVisibility(true)
            }

            else -> {
                toolbar.showWithoutBackButton(this, presenter.teamId, R.drawable.ic_searches)
                toolbar.setImgArrowMenuVisibility(true)
                tabLayout.getTabAt(1)?.setIcon(R.drawable.ic_tab_chat)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Only page 1 does more than enable the arrow menu. It casts the adapter's item to
     * ConversationListFragment to start search, which holds only while that fragment stays at
     * position 1.
     */
    fun handleActionButton1(position: Int) {
        when (position) {
            0 -> {
                toolbar.setImageArrowMenuEnabled(true)
            }

            1 -> {
                toolbar.setImageArrowMenuEnabled(true)
                val fragment = viewPagerAdapter.getItem(position) as ConversationListFragment
                fragment.initSearch()
            }

            2 -> {
                toolbar.setImageArrowMenuEnabled(true)
            }
        }
    }

    /**
     * On pages 0 and 2 this hides the team switcher and syncs the arrow icon with its new
     * visibility; page 1 does nothing.
     */
    fun handleActionButton2(position: Int) {
        when (position) {
            0 -> {
                layoutSwitchTeam.updateVisibility(false)
                toolbar.updateArrowMenuIcon(layoutSwitchTeam.visibility)
            }

            1 -> {}
            2 -> {
                layoutSwitchTeam.updateVisibility(false)
                toolbar.updateArrowMenuIcon(layoutSwitchTeam.visibility)
            }
        }
    }

    private fun onAddTeamClick() {
        // The request is built with the switch flag set, then the switcher visibility is flipped.
        val request = SignupRequest.Builder().isSwitch(true).build()
        startActivity(TeamIDCheckActivity.createIntent(this, request))
        toggleSwitchTeamLayout()
    }

    private fun toggleSwitchTeamLayout() {
        val layoutSwitchTeams = layoutSwitchTeam.apply {
            // Only GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
            visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
        }
        toolbar.updateArrowMenuIcon(layoutSwitchTeams.visibility)
    }

    override fun onBackPressed() {
        // When the toolbar claims back handling, its back button's click runs; otherwise the home
        // screen is brought up and this activity finishes.
        if (toolbar.overrideBackPressed) {
            toolbar.backButton.performClick()
        } else {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(startMain)
            finish()
        }
    }

    /**
     * Refreshes the team list from the presenter, marks the arrow menu selected when
     * presenter.containsAll accepts the items, and matches the arrow icon to the switcher's
     * visibility.
     */
    override fun showCodeSent() {
        val items = presenter.items
        teamsAdapter.updateItems(items.toMutableList())
        toolbar.setArrowMenuSelected(presenter.containsAll(items))
        toolbar.updateArrowMenuIcon(layoutSwitchTeam.visibility)
    }

    override fun showFailure(state: ConnectionState) {
        toolbar.setConnectionStatus(state)
    }

    override fun showInvalidCode(errorMessage: String) {
        toolbar.setTitle(errorMessage)
        showCodeSent()
    }

    override fun showCountries(ids: List<String>) {
        Logger.info("RESTART APP")
        // Clears every table of the database for each id, then asks the presenter for an
        // APP_RESTART; an empty list just restarts.
        for (id in ids) {
            val databaseHelper = DatabaseHelperImpl.getInstance(this, id)
            databaseHelper.clearAllTables()
        }
        presenter.showResult(ChatSocketManager.CloseReason.APP_RESTART)
    }

    override fun showCredentials(pair: Pair<String, String>) {
        // Deletes the database under both the bare name and name plus .db. TextUtils.isEmpty
        // treats null and an empty string alike, so ("a", "") deletes a.db and a, resets the app
        // component and opens GetStartedActivity in a cleared task.
        deleteDatabase(pair.first + ".db")
        deleteDatabase(pair.first)
        if (!TextUtils.isEmpty(pair.second)) {
            val id = pair.second
            presenter.teamId = id
            presenter.showResult(ChatSocketManager.CloseReason.APP_RESTART)
        } else {
            presenter.showResult(ChatSocketManager.CloseReason.APP_KILLED)
            GalmevanApplication.getInstance(this).resetAppComponent()
            finish()
            val `in` = Intent(this, GetStartedActivity::class.java)
            `in`.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(`in`)
        }
    }

    /**
     * Removes the network observer and receiver first, so this activity stops reacting to
     * connection changes during the restart. A null userId leaves presenter.teamId unchanged.
     */
    fun switchTeam(userId: String?) {
        netObserver?.let {
            NetChangeManager.removeObserver(it)
            NetChangeManager.unregisterNetReceiver(this)
        }
        logEvent("SWITCH TEAM", userId)
        showLoadingWithMessage(11, false)
        userId?.also { presenter.teamId = it }
        presenter.showResult(ChatSocketManager.CloseReason.APP_RESTART)
        FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.switchTeamEvent, Bundle())
    }

    override fun showResult(isSwitch: Boolean, userId: String) {
        Logger.info("GOTO INIT ACTIVITY")
        logEvent("SWITCH TEAM", "GO TO INIT ACTIVITY - $userId")
        // The app component is reset before InitializingActivity starts, and the cleared task
        // drops this activity; the flag and user id travel as extras.
        GalmevanApplication.getInstance(this).resetAppComponent()
        finish()
        val intent = Intent(this, InitializingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("IS_SWITCH_TEAM", isSwitch)
        intent.putExtra("SWITCH_TEAM_USER_ID", userId)
        startActivity(intent)
    }

    override fun onPause() {
        // Pause and stop log before calling super, while start and resume log after it.
        Logger.info("ON PAUSE")
        ActivityLifecycleUtil.logLifecycleEvent()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityLifecycleUtil.logLifecycleEvent()
    }

    override fun onStart() {
        super.onStart()
        ActivityLifecycleUtil.logLifecycleEvent()
    }

    override fun onStop() {
        Logger.info("ON STOP")
        ActivityLifecycleUtil.logLifecycleEvent()
        super.onStop()
    }

    override fun onDestroy() {
        // Unregisters the screen receiver only if set and nulls it, so a second call cannot
        // unregister twice.
        savedState = null
        val receiver = screenReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            screenReceiver = null
        }
        netObserver?.let {
            NetChangeManager.removeObserver(it)
            NetChangeManager.unregisterNetReceiver(this)
        }
        super.onDestroy()
    }

    override fun bind(item: Any, position: Int) {
        // The item must be a Team; any other type makes the cast throw. The switcher is closed
        // before the switch starts.
        toggleSwitchTeamLayout()
        switchTeam((item as Team).userID)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3 is forwarded to the fragment the adapter returns for position 2, the
        // settings page.
        if (requestCode == 3) {
            viewPagerAdapter.getItem(2).onActivityResult(requestCode, resultCode, data)
        }
    }
}
