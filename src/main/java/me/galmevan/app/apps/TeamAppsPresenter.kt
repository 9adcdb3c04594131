/*
 * Loads the app list for display and builds the signed-in user from stored session values.
 * refreshApps shows a progress indicator, reads the repository's app stream on the main thread,
 * and passes either the apps or the error to the attached view. getCurrentUser assembles a User
 * from scoped preference keys.
 */
package me.galmevan.app.apps

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.app.AppRepository
import me.galmevan.core.util.UserSessionManager

class TeamAppsPresenter(
    private val preferences: UserSessionManager,
    private val appRepository: AppRepository
) : BasePresenter<AppsView>(), AppsPresenter {
    override fun refreshApps() {
        view?.showProgress()
        val disposable = appRepository.allApps
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ ->
                view?.hideProgress()
            }.subscribe({
                view?.showApps(it)
            }, {
                Timber.e(it)
                view?.showError(it)
            })
        // Registering the subscription with the base presenter lets it be disposed when the view
        // goes away.
        addDisposable(disposable)
    }

    override fun getCurrentUser(): User {
        val user = User(preferences.getScopedString("USER_ID"))
        user.lastModified = preferences.getScopedLong("LAST_MODIFIED")
        user.name = preferences.getScopedString("USER_NAME")
        user.email = preferences.getScopedString("EMAIL_ADDRESS")
        user.title = preferences.getScopedString("PROFESSIONAL_TITLE_POSITION")
        user.summary = preferences.getScopedString("SUMMARY")
        user.isVerified = preferences.getScopedBoolean("IS_VERIFIED")
        // Unverified users show their title as the name and get a fixed title
        if (!user.isVerified) {
            // For example, an unverified user with no stored title gets the name "-".
            user.name = if (user.title == null) "-" else user.title
            user.title = "Pasien"
        }
        return user
    }
}
