/*
 * Collects a name, title, optional summary and profile picture to finish the sign-up flow
 * described by a SignupRequest carried in the launching Intent. The request is read from the
 * Intent extras, and the toolbar's text action then checks the name and either fills the request
 * and calls presenter.loginAndSave (create) or calls presenter.loginWith with a Firebase instance
 * token (join). The presenter answers through the LoginResultView callbacks. Those either schedule
 * a socket-close action for a team switch or restart the app at InitializingActivity in a cleared
 * task. Picker results come back through onActivityResult and are cropped, rotated or reset
 * through ImageFileHelper, whose temporary files are cleared on destroy.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.medupmessenger.R
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_signup.*
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.auth.signup.LoginFormPresenter
import me.galmevan.app.auth.signup.LoginResultView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.ui.view.imagepicker.ImageFileHelper
import me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher
import me.galmevan.app.ui.view.imagepicker.ProfilePicDialog
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAlphanumericName
import me.galmevan.core.util.view.updateVisibility
import app.chat.job.SocketConnectionJob

class SignupActivity : BaseActivity<LoginFormPresenter>(), LoginResultView {

    /**
     * Created in initView and bound to iv_profpic with the default drawable; it is nullable, so
     * the click and result handlers use safe calls.
     */
    private var imagePicker: ProfilePicDialog? = null

    /**
     * Stays null when the extras lack REQUEST_KEY; the create branch then does nothing and the
     * join branch returns early.
     */
    private var request: SignupRequest? = null

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        intent.extras?.let { extras ->
            extras.getParcelable<Parcelable>(REQUEST_KEY)?.let {
                // This is an unchecked cast, so a Parcelable of any other type under this key
                // throws ClassCastException.
                request = it as SignupRequest
            }
        }

        tv_team_name.text = request?.teamName

        presenter.bindEmail(TextViewChangeObservable(et_name, false))
        // Each title change is mapped to a (valid, text) pair: the flag enables or disables the
        // toolbar action and the text drives the counter, so a 5-character title shows 27 and a
        // 40-character one shows -8.
        disposables?.plusAssign(
                TextViewChangeObservable(et_title, false).map(TextValidationMapper)
                        .subscribe { result ->
                            setActionEnabled(result.first)
                            tv_title_counter.text = (32 - result.second.length).toString()
                        }
        )

        imagePicker = ProfilePicDialog(this, iv_profpic, R.drawable.ic_defaultprofpic)

        toolbar.showWithSubTitleAndActionText(
                this,
                getString(R.string.account),
                null,
                0,
                getString(R.string.done)
        )
        // The action starts hidden; setActionEnabled above is what the title stream toggles
        // afterwards.
        toolbar.setActionVisibility(false)
        // The profile picture cache is prepared before the listeners below can open the picker.
        ImageFileHelper.initPpCache(this)
        iv_profpic.setOnClickListener {
            imagePicker?.dialog?.show()
        }

        btn_edit_profpic.setOnClickListener {
            imagePicker?.dialog?.show()
        }

        // The summary field is shown only when BuildFlavor.loginEnabled is true, but the join path
        // sends its text either way.
        et_summary.updateVisibility(BuildFlavor.loginEnabled)
    }

    override fun onInitialized(bundle: Bundle?) {
        // Reads the request the same way initView does, so request is set whichever of the two
        // runs first.
        intent.extras?.let { extras ->
            extras.getParcelable<Parcelable>(REQUEST_KEY)?.let {
                request = it as SignupRequest
            }
        }

        disposables?.plusAssign(
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                        .subscribe {
                            // The name is checked again at tap time, because enabling the action
                            // depends only on the title stream.
                            if (et_name.text.toString().isAlphanumericName()) {
                                when (request?.type) {
                                    VerificationRequest.TYPE_UPDATE -> {
                                        //TODO: do not support
                                    }
                                    VerificationRequest.TYPE_CREATE -> {
                                        // Fills the passed request in place with the name, the
                                        // current picture files and the title; login is requested
                                        // only when teamID is non-null, otherwise the tap has no
                                        // effect.
                                        request?.let { request ->
                                            request?.apply {
                                                userName = et_name.text.toString()
                                                originalProfilePicture =
                                                        ImageFileHelper.getExistingProfileFile()
                                                thumbnailProfilePicture =
                                                        ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile())
                                                title = et_title.text.toString()
                                            }
                                            request.teamID?.let { teamId ->
                                                presenter.loginAndSave(request, request.teamName
                                                        ?: "", teamId)
                                            }
                                        }
                                    }
                                    VerificationRequest.TYPE_JOIN -> {
                                        val request = request
                                        // getToken returns null until Firebase has generated a
                                        // token, and in that case the tap is ignored.
                                        val instId = FirebaseInstanceId.getInstance().getToken()

                                        // Returning from the subscribe lambda skips only this
                                        // emission; the toolbar subscription keeps listening for
                                        // later taps.
                                        if (request == null
                                                || instId == null
                                                || request.teamID == null
                                                || request.verificationCode == null
                                                ) return@subscribe

                                        // A missing email address is sent as an empty string, and
                                        // the request object itself is passed along with the field
                                        // values.
                                        presenter.loginWith(
                                                et_name.text.toString(),
                                                et_title.text.toString(),
                                                et_summary.text.toString(),
                                                ImageFileHelper.getExistingProfileFile(),
                                                ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()),
                                                request.emailAddress ?: "",
                                                request.teamID!!,
                                                request.verificationCode!!,
                                                instId,
                                                request
                                        )

                                    }
                                }
                            } else {
                                // Shown instead of any login call when the name fails
                                // isAlphanumericName.
                                ConfirmationDialog.create(this, getString(R.string.your_name_must_alphanumeric)).show()
                            }
                        }
        )
    }

    /**
     * For a team switch this logs the analytics event and schedules a socket close while this
     * screen stays open; every other case restarts the app.
     */
    override fun showLoginResult(response: LoginResponse) {
        val request = request
        if (request != null && request.isSwitch) {
            FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_SWITCH_TEAM, Bundle())
            SocketConnectionJob.scheduleSocketAction(SocketConnectionJob.getCloseSocketAction(), this)
        } else {
            // The NEW_TASK and CLEAR_TASK flags clear the back stack, so the user cannot navigate
            // back to this sign-up screen.
            finish()
            startActivity(Intent(this@SignupActivity, InitializingActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /**
     * Errors appear in the name counter view, not in a dialog.
     */
    override fun showLoginError(error: String) {
        tv_name_counter.text = error
    }

    /**
     * The application component is reset and this screen's subscriptions are disposed before
     * finishing, so no toolbar or title emission can reach the presenter after the restart.
     */
    override fun hideLoginForm() {
        GalmevanApplication.getInstance(this).resetAppComponent()
        disposables?.dispose()
        finish()
        startActivity(Intent(this@SignupActivity, InitializingActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * Branches the same way as showLoginResult.
     */
    override fun saveLogin(response: LoginResponse) {
        val request = request
        if (request != null && request.isSwitch) {
            FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_SWITCH_TEAM, Bundle())
            SocketConnectionJob.scheduleSocketAction(SocketConnectionJob.getCloseSocketAction(), this)
        } else {
            finish()
            startActivity(Intent(this@SignupActivity, InitializingActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code, including the
        // remove-photo code 3.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // image already written to the profile image file
            1 -> {
                // An image with EXIF rotation 0 goes to the cropper; any other rotation is
                // rewritten as a rotated image and not cropped here.
                if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                    ImagePickerLauncher.startCropper(this, ImageFileHelper.getProfileImageFile(), true, 1, 1, Color.BLACK)
                } else {
                    ImageFileHelper.saveRotatedImage(this, ImageFileHelper.getProfileImageFile(), true)
                }
            }
            // image delivered in the result intent
            2 -> {
                if (data != null) {
                    // If the intent's image cannot be copied, handling stops and the previous
                    // picture stays.
                    ImageFileHelper.copyIntentImage(data, this) ?: return
                    if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                        ImagePickerLauncher.startCropper(this, ImageFileHelper.getProfileImageFile(), true, 1, 1, Color.BLACK)
                    } else {
                        ImageFileHelper.saveRotatedImage(this, ImageFileHelper.getProfileImageFile(), true)
                    }
                }
            }
            // picture removed: fall back to the default image
            3 -> {
                imagePicker?.updateRemovePhotoVisibility(View.VISIBLE)
                imagePicker?.dialog?.dismiss()
                // The thumbnail is built from the picked image file before that file is moved to
                // the profile file, so the thumbnail loaded below comes from the same picture.
                ImageFileHelper.createThumbnail(ImageFileHelper.getProfileImageFile())
                ImageFileHelper.moveFile(ImageFileHelper.getProfileImageFile(), ImageFileHelper.getProfileFile())

                // The default drawable shows until Glide finishes loading the thumbnail.
                iv_profpic.setImageResource(R.drawable.ic_defaultprofpic)

                val uri = Uri.fromFile(ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()))

                GlideHelper.getGlide(this).clear(iv_profpic)

                // Disk caching is off and the signature is the current time, so a file rewritten
                // at the same path is decoded again instead of served from cache.
                GlideHelper.getGlide(this)
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .signature(ObjectKey(System.currentTimeMillis().toString()))
                        .into(iv_profpic)
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_signup

    /**
     * Back closes this screen directly, whatever the presenter's state.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Temporary picker files are removed when the activity is destroyed, including after
        // either restart path above.
        ImageFileHelper.clearTempFiles()
    }

    companion object {
        /**
         * The same key is used by newIntent through extraKey and by both readers of the extras.
         */
        private var REQUEST_KEY = "request-instance"

        fun newIntent(context: Context, request: SignupRequest): Intent {
            return Intent(context, SignupActivity::class.java)
                    .putExtra(extraKey, request)
        }

        val extraKey: String get() = REQUEST_KEY
    }

    /**
     * Used by the title stream; it pairs the validity flag with the original text so the counter
     * can use its length.
     */
    private object TextValidationMapper : Function<CharSequence, Pair<Boolean, CharSequence>> {
        override fun apply(text: CharSequence): Pair<Boolean, CharSequence> {
            return Pair(text.toString().isAlphanumericName(), text)
        }
    }
}
