/*
 * Drives a team member screen. It pages members from the server, reloads casts and local members
 * on team events, and sends promote, cancel-invite and role change requests. The page counter is
 * shared state that getMembersFromServer reads and that only setProgress changes. Team events are
 * subscribed in attach, after the base attach, and handled on the main thread. Local data and the
 * view are updated only after the server succeeds.
 */
package me.galmevan.app.screen.team

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.galmevan.app.util.features.BuildFlavor
import app.chat.BasePresenter
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.team.TeamMemberRepository
import app.network.di.ApiException
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent

class TeamMemberPresenter(private val memberRepo: TeamMemberRepository,
                          private val castRepo: CastService,
                          conversationRepo: ConversationRepository,
                          private val prefs: UserSessionManager) :  BasePresenter<TeamView>(), TeamMemberView {

    override var view: TeamView? = super.view

    private val pageSize: Int = 30
    private var page: Int = 1
    private var members: MutableList<TeamMember>? = null

    override fun attach(view: Any, title: String) {
        super.attach(view, title)
        subscribeTeamChanges()
    }

    private fun subscribeTeamChanges() {
        addDisposable(EventBus.consumerInstance().consumeTeamEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { inner -> onBusEvent(inner) })
    }

    /**
     * An addCast event reloads casts, which then reload local members; assignAdmin clears the
     * view's members; every other type, such as inviteMember, is ignored.
     */
    private fun onBusEvent(event: TeamEvent) {
        when(event.type) {
            TeamEvent.TeamEventType.addCast -> loadCasts()
            TeamEvent.TeamEventType.assignAdmin -> getViewBase().clearMembers()
            else -> {}
        }
    }

    override fun getProgress(): Int {
        return page
    }

    override fun setProgress(progress: Int) {
        page = progress
    }

    override fun getTeamRole(): String {
        return prefs.getScopedString("TEAM_ROLE")
    }

    override fun getMembersFromServer(query: String) {
        // Page 1 shows the full-list loader and later pages show the load-more footer; doOnEvent
        // hides the matching one using the same test.
        if (getProgress() == 1) {
            getViewBase().showMembersLoading()
        } else {
            getViewBase().showLoadingMore()
        }
        // The last argument is true when the presenter's title equals Constants.DEFAULT_TITLE.
        addDisposable(memberRepo.getMembersFromServer(pageSize, getProgress(), query, title == Constants.DEFAULT_TITLE)
                .map { list ->
                    if (BuildFlavor.isPatientMode()) {
                        // In patient mode each member is rewritten and saved to the local
                        // repository inside map, before the list reaches the main thread.
                        for (member in list) {
                            val user = member.user
                            // Unverified non-admin members are relabeled; their title becomes the name only for verified users or admins
                            if (!user.isVerified && !member.role.equals("admin")) {
                                // A verified or admin viewer gets the member's old title as the
                                // name, or a dash when the title is null.
                                if (prefs.getScopedBoolean("IS_VERIFIED") || prefs.getScopedString("TEAM_ROLE").equals("admin")) {
                                    user.name = user.title ?: "-"
                                }
                                user.title = "Pasien"
                            }
                            memberRepo.saveTeamMember(member)
                        }
                    }
                    list
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> if (getProgress() == 1) {
                    getViewBase().hideMembersLoading()
                } else {
                    getViewBase().hideLoadingMore()
                } }
                .subscribe(Consumer { list ->
                    if (list.size < pageSize) {
                        if (query.isNotEmpty()) {
                            getViewBase().setSilence(0, true)
                        } else if(getProgress() == 1) {
                            getViewBase().setSilence(0, false)
                        } else {
                            getViewBase().showEndOfList()
                        }
                    }
                    getViewBase().showMembers(list)
                }, RxHelper.onError(getViewBase())))
    }

    fun loadCasts() {
        addDisposable(castRepo.getCasts()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view?.let { RxHelper.boolSubscribeConsumer(it, true, false) })
                .doFinally { view?.hideLoading() }
                .subscribe(Consumer<List<Cast>> { list ->
                    view?.showCasts(list)
                    // Local members load only after the casts arrive, so an addCast event
                    // refreshes both, in that order.
                    loadTeamMembers()
                }, view?.let { RxHelper.onError(it) }))
    }

    fun loadTeamMembers() {
        addDisposable(memberRepo.getLocalTeamMembers()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { RxHelper.boolSubscribeConsumer<io.reactivex.disposables.Disposable>(getViewBase(), true, true) }
                .subscribe(Consumer { list ->
                    getViewBase().showMembers(list)
                }, Consumer {
                    RxHelper.onError(getViewBase())
                }))
    }

    override fun onMemberPromoted(member: TeamMember) {
        // The !! operators throw before any request is sent when the member's user or user id is
        // null.
        addDisposable(memberRepo.assignTeamAdmin(prefs.getScopedString("TEAM_ID"), member.user!!.id!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    // The local record is set to admin, then the same member object is changed so
                    // updateMember redraws it with the new role.
                    memberRepo.updateTeamMember(member.user!!.id!!, "role", "admin")
                    getViewBase().hideLoading()
                    member.role = "admin"
                    getViewBase().updateMember(member)
                }, RxHelper.onError(getViewBase())))
    }

    override fun onInviteSent(member: TeamMember) {
        // Both the user id and the email must be non-null; success only hides the loading
        // indicator.
        addDisposable(memberRepo.cancelInvitedTeamMember(member.user!!.id!!, member.user!!.email!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<InviteTeamMemberResponse> {
                    getViewBase().hideLoading()
                }, RxHelper.onError(getViewBase())))
    }

    override fun onMemberRoleChanged(member: TeamMember, newRole: String) {
        addDisposable(memberRepo.removeTeamMember(prefs.getScopedString("TEAM_ID"), member.user?.id!!, newRole)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    memberRepo.deleteTeamMember(member.user.id!!)
                    getViewBase().hideLoading()
                    getViewBase().showMember(member)
                }, Consumer {
                    getViewBase().hideLoading()
                    // Error code 39 with a members list removes the member from that list and
                    // hands both to addMemberToList; any other error goes to RxHelper.onError.
                    if ((it as? ApiException)?.getErrorModel()?.code == 39 && members != null) {
                        members!!.remove(member)
                        getViewBase().addMemberToList(members!!, member)
                    } else {
                        RxHelper.onError(getViewBase()).accept(it)
                    }
                }))
    }

    fun getPageSize(): Int {
        return pageSize
    }

}
