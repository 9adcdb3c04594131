/*
 * Builds the conversation list from four sources fetched one after another on the io scheduler:
 * threads for qualifying team members, personal threads, cast threads kept only when the cached
 * cast's affiliation equals the admin affiliation, and board threads. Each flatMap waits for the
 * previous result and carries it forward, growing a Pair into a Triple and then a Quad, so the
 * last stage holds all four lists. The combined result reaches the view on the main thread, and
 * the subscription is registered with addDisposable.
 */
package me.galmevan.app.conversations

import android.util.Pair
import app.chat.BasePresenter
import app.tuple.Quad
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.concurrent.Callable
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class ConversationListPresenter(private val memberRepository: TeamMemberRepository,
                           private val castRepository: CastService,
                            private val threadRepository: ConversationRepository,
                                private val prefs: UserSessionManager) : BasePresenter<ThreadsView>(), ThreadsPresenter {

    override var view: ThreadsView? = super.view

    /**
     * Personal and verified threads are merged into one list, with the verified ones first and
     * duplicates dropped by threadId. For example, verified [B, C] and personal [A, B] are shown
     * as [B, C, A].
     */
    override fun loadThreads() {

        // fromCallable defers loadVerifiedThreads until subscription, so its blocking database
        // work runs on the io thread rather than on the caller's thread.
        val disposable = Single.fromCallable<List<ConversationThread>>(Callable { loadVerifiedThreads() })
                .subscribeOn(Schedulers.io())
                .flatMap(Function{verifiedThreads->
                            threadRepository.getPersonalThreads()
                                    .subscribeOn(Schedulers.io())
                                    .map(Function { Pair.create(it, verifiedThreads) })
        })
                .flatMap(Function { personalAndVerifiedThreads->
                        threadRepository.getCastThreads()
                                .map(Function{cachedCasts->
                                        cachedCasts.filter {castRepository.getCachedCast(it.threadId ?: "")?.affiliation ==
                                                CastRepositoryImpl.adminAffiliation()
                                        }
                                })
                                .subscribeOn(Schedulers.io())
                                .map(Function{
                                        // first holds the personal threads and second holds the
                                        // verified ones, following the Pair built in the previous
                                        // stage.
                                        Triple(personalAndVerifiedThreads.first, personalAndVerifiedThreads.second, it)
                                })
                 })
                .flatMap(Function { threadsAndContactsAndCasts ->
                        threadRepository.getBoardThreads()
                                .subscribeOn(Schedulers.io())
                                .map(Function {
                                        // fourth carries the board threads, which the view
                                        // receives as its first argument.
                                        Quad(threadsAndContactsAndCasts.first, threadsAndContactsAndCasts.second,
                                                threadsAndContactsAndCasts.third, it)

                                })

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer{ r ->
                    getViewBase().hideProgress()
                    // The view takes boards, team members (verified members' threads and the
                    // personal chats, once each), casts and apps (none gathered here).
                    getViewBase().showThreads(r.fourth, (r.second + r.first).distinctBy { it.threadId }, r.third, ArrayList())
                }, RxHelper.onError(getViewBase()))

        addDisposable(disposable)
    }

    /**
     * Returns a thread for each team member other than the user's own profile, but only when
     * either the scoped IS_VERIFIED flag is set or that member is verified. An existing thread is
     * reused by member id; otherwise a new one is opened. An SQLException stops the loop but keeps
     * the threads gathered so far.
     */
    private fun loadVerifiedThreads(): List<ConversationThread> {
        val list = ArrayList<ConversationThread>()

        try{
            // blockingGet waits on the current thread, which is the io thread that the callable
            // runs on.
            val members = memberRepository.getLocalTeamMembers().subscribeOn(Schedulers.io()).blockingGet()

            for(member in members){
                // With the scoped flag set, every other member qualifies, whatever their own
                // verified state.
                if(!member.user.isOwnProfile && (prefs.getScopedBoolean("IS_VERIFIED") || member.user.isVerified)) {
                    val thread = threadRepository.findThreadById(member.id)
                    if(thread != null){
                        list.add(thread)
                    }else{
                        val title = member.user

                        list.add(threadRepository.openThread(title, 1, true))
                    }
                }
            }

        }catch (e: SQLException){
            e.printStackTrace()
        }

        // No threads are shown while the access token is empty
        return if("" != prefs.getScopedString("AUTH_TOKEN")){
            list
        }else{
            ArrayList()
        }
    }
}
