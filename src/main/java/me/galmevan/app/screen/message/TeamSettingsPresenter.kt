/*
 * Renames a team and checks a team id through the API, running each request on the io scheduler
 * and delivering the result on the main thread. A successful rename is stored in the user session,
 * broadcast on the EventBus as an updateTeam event and then reported to the view.
 */
package me.galmevan.app.screen.message

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.chat.BasePresenter
import me.galmevan.core.database.PreferenceStore
import app.network.di.ApiService
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent

class TeamSettingsPresenter(private val teamApi: ApiService, private val prefs: UserSessionManager, preferenceStore: PreferenceStore, teamId: String, teamName: String, teamRole: String, teamCode: String) : BasePresenter<MessageView>(), MessagePresenter {

    /**
     * Starts as the base presenter's view at construction time; currentView reads it and
     * updateView replaces it.
     */
    override var view: MessageView? = super.view

    override fun sendMessage(newName: String) {
        // The team id is read from the session store, not taken from the constructor arguments.
        val teamId = prefs.getScopedString("TEAM_ID")
        addDisposable(teamApi.updateTeamName(teamId, newName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    getViewBase().hideLoading()
                    // The session is written before the event is posted, so a listener that reads
                    // TEAM_NAME from the session already sees the new name.
                    prefs.putUserScopedString("TEAM_NAME", newName, "")
                    // The posted TeamResponse carries only the new name.
                    EventBus.getInstance().post(TeamEvent.TeamEventType.updateTeam, TeamResponse(name = newName))
                    getViewBase().onTeamNameUpdated(newName)
                }, RxHelper.onError(getViewBase())))
    }

    override fun deleteMessage(message: String) {
        // The string is sent to checkTeamID, and on success the same string is handed back to
        // showMessage.
        addDisposable(teamApi.checkTeamID(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    getViewBase().hideLoading()
                    getViewBase().showMessage(message)
                }, RxHelper.onError(getViewBase())))
    }

    fun currentView(): MessageView? {
        return view
    }

    fun updateView(view: MessageView?) {
        this.view = view
    }

}
