/*
 * Loads the phone's contacts through TeamMemberRepository on the IO scheduler and delivers them to
 * a ContactsLoaderView on the main thread. showLoading(false) runs on subscribe, hideProgress runs
 * on success or on error, and the subscription is added to the base presenter's disposables.
 */
package me.galmevan.app.mvp.chat.contacts

import android.content.ContentResolver
import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.app.contacts.ContactsLoaderPresenter
import me.galmevan.app.contacts.ContactsLoaderView

class ContactsPresenter (private val repository: TeamMemberRepository) : BasePresenter<ContactsLoaderView>(), ContactsLoaderPresenter {

    override var view : ContactsLoaderView? = super.view

    override fun loadContacts(contentResolver: ContentResolver) {
        val sub = io.reactivex.Single.fromCallable {
            repository.getPhoneContacts(contentResolver)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(toObservable())
            .doOnSubscribe { set ->
                requireView().showLoading(false)
            }
            .doOnSuccess { list ->
                requireView().hideProgress()
                // Passes 8 to showContactCount when the list has any entries and 0 when it is
                // empty.
                var type = 0
                if (list.size != 0) {
                    type = 8
                }
                requireView().showContactCount(type)
            }
            .subscribe({ list ->
                if (list.size > 0) {
                    // An empty list still hides progress and sets the count, but never reaches
                    // showContacts.
                    requireView().showContacts(list)
                }
            }, { _ ->
                view?.hideProgress()
            })
        addDisposable(sub)
    }
}
