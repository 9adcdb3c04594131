/*
 * Edits one of three kinds of record on one screen, chosen by the integer UPDATE_TYPE extra: the
 * signed-in user's own profile, read from the session store, or a board or a cast, which the
 * presenter looks up by the name extra. initView fills the fields and starts a Glide load of the
 * current picture, and that load's callbacks create the ProfilePicDialog. onInitialized then
 * connects the toolbar's Done action to the matching presenter call. Picked images come back
 * through onActivityResult and pass through ImageFileHelper's shared files. The presenter answers
 * through the CastView callbacks, which close the screen.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import me.galmevan.app.c.board.CastPresenter
import me.galmevan.app.c.board.CastView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.showWithPositiveAction
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.ui.view.imagepicker.ImageFileHelper
import me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher
import me.galmevan.app.ui.view.imagepicker.ProfilePicDialog
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.showToast
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAlphanumericName
import me.galmevan.core.util.view.updateVisibility

/**
 * Gets its presenter from BaseActivity and serves as its CastView; initView sets the nullable
 * fields below, and onInitialized and the toolbar handlers read them.
 */
class EditProfileActivity : BaseActivity<CastPresenter>(), CastView {

    /**
     * Filled by appComponent.inject in setupComponents and read only for update type 0, where it
     * supplies the stored name, title, summary, id and LAST_MODIFIED values.
     */
    @Inject
    lateinit var userAccountHelper: UserSessionManager

    /**
     * Stays null until a Glide callback or the else branch of initView builds it, so a tap on the
     * picture before the load ends does nothing; both click handlers use safe calls.
     */
    private var imagePicker: ProfilePicDialog? = null
    /**
     * Stays null when there is no name extra or the presenter finds no board under it; Done then
     * skips the update.
     */
    private var board: Board? = null
    /**
     * Stays null when the presenter finds no cast for the name extra; Done then skips the draft
     * save.
     */
    private var cast: Cast? = null

    override fun getLayoutResId(): Int =
        R.layout.activity_edit_profile

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        // Runs before the type switch, so the presenter receives the name field's changes for
        // every update type, including unknown ones.
        presenter.observeQuery(TextViewChangeObservable(findViewById<EditText>(R.id.et_name), false))

        // Update types: 0 = own profile, 1 = board, 2 = cast
        val updateType = intent.extras?.getInt("UPDATE_TYPE")
        // The extra is read as Int?, so a missing bundle gives null; null and any value other than
        // 0, 1 or 2 fall into else.
        when (updateType) {
            0 -> {
                toolbar.showWithSubTitleAndActionText(this, getString(R.string.edit_profile), null, R.drawable.ic_btn_back, getString(R.string.done))

                // Keying the request on the stored LAST_MODIFIED value and skipping the memory
                // cache make a changed picture replace an older cached one for the same id.
                GlideHelper.getRequestManager(this)
                        .loadFromString(ProfpicImageView.buildEndpointUrl(userAccountHelper.getScopedString("CURRENT_ID"), ProfpicImageView.getDefaultType()))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .signature(com.bumptech.glide.signature.ObjectKey(userAccountHelper.getScopedLong("LAST_MODIFIED")))
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .placeholder(ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultprofpic))
                        .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            // The picker is built only after the loaded drawable is in the view,
                            // so the dialog starts from the picture that is already shown.
                            override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                findViewById<ImageView>(R.id.iv_profpic).setImageDrawable(drawable)
                                imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultprofpic)
                            }

                            // On a failed load the placeholder stays in the view and the picker is
                            // still built, so the user can still choose a picture.
                            override fun onLoadFailed(placeholder: Drawable?) {
                                imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultprofpic)
                            }
                        })

                with(findViewById<EditText>(R.id.et_name)) {
                    setText(userAccountHelper.getScopedString("USER_NAME"))
                }
                with(findViewById<EditText>(R.id.et_title)) {
                    setText(userAccountHelper.getScopedString("PROFESSIONAL_TITLE_POSITION"))
                }
                with(findViewById<EditText>(R.id.et_summary)) {
                    setText(userAccountHelper.getScopedString("SUMMARY"))
                }
                // Each branch prepares its own ImageFileHelper cache: profile here, board and cast
                // below.
                ImageFileHelper.initPpCache(this)
            }
            1 -> {
                toolbar.showWithSubTitleAndActionText(this, getString(R.string.edit_board), null, R.drawable.ic_btn_back, getString(R.string.done))

                // Without a name extra the lookup is skipped and board stays null; the name and
                // summary fields then get null, which shows as empty text.
                intent.extras?.getString(PersonalChatDetailActivity.extraName)?.let {
                    board = presenter.findBoardByName(it)
                }

                findViewById<EditText>(R.id.et_name).setText(board?.name)
                with(findViewById<EditText>(R.id.et_title)) {
                    // The title field is used only for the own profile, so boards and casts hide
                    // it.
                    updateVisibility(false)
                }

                with(findViewById<EditText>(R.id.et_summary)) {
                    updateVisibility(true)
                    hint = getString(R.string.add_board_description)
                    setText(board?.description)
                }

                // Disk caching is off and the memory cache is skipped, so the board picture is
                // fetched again each time; the caller's SIGNATURE extra keys the request.
                board?.let { it ->
                    GlideHelper.getRequestManager(this)
                            .loadFromString(it.id?.let { it1 -> ProfpicImageView.buildEndpointUrl(it1, 1) } ?: "")
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .skipMemoryCache(true)
                            .dontAnimate()
                            .signature(com.bumptech.glide.signature.ObjectKey(intent.extras.getLong("SIGNATURE")))
                            .placeholder(ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultdiscussion))
                            .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                    findViewById<ImageView>(R.id.iv_profpic).setImageDrawable(drawable)
                                    imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultdiscussion)
                                }

                                override fun onLoadFailed(placeholder: Drawable?) {
                                    imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultdiscussion)
                                }
                            })
                }
                ImageFileHelper.initBoardCache(this)
            }
            2 -> {
                toolbar.showWithSubTitleAndActionText(this, getString(R.string.edit_cast), null, R.drawable.ic_btn_back, getString(R.string.done))

                with(findViewById<ImageView>(R.id.iv_profpic)) {
                    // The cast default is set at once, so it stays visible when no cast is found
                    // and no load starts.
                    setImageResource(R.drawable.ic_defaultcast)
                }

                val castName = intent.extras?.getString(PersonalChatDetailActivity.extraName)
                // The name may be null here and is passed to the presenter unchanged.
                cast = presenter.findCastByName(castName)

                findViewById<EditText>(R.id.et_name).setText(cast?.name)
                with(findViewById<EditText>(R.id.et_title)) {
                    updateVisibility(false)
                }

                with(findViewById<EditText>(R.id.et_summary)) {
                    updateVisibility(true)
                    hint = getString(R.string.add_cast_description)
                    setText(cast?.description)
                }

                cast?.let {

                    // The same fresh fetch as for boards, with 2 as the type argument and the
                    // default cast drawable as the placeholder.
                    GlideHelper.getRequestManager(this)
                            .loadFromString(ProfpicImageView.buildEndpointUrl(it.id ?: "", 2))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .skipMemoryCache(true)
                            .dontAnimate()
                            .signature(com.bumptech.glide.signature.ObjectKey(intent.extras.getLong("SIGNATURE")))
                            .placeholder(ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultcast))
                            .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                    findViewById<ImageView>(R.id.iv_profpic).setImageDrawable(drawable)
                                    imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultcast)
                                }

                                override fun onLoadFailed(placeholder: Drawable?) {
                                    imagePicker = ProfilePicDialog(this@EditProfileActivity, findViewById(R.id.iv_profpic), R.drawable.ic_defaultcast)
                                }
                            })
                }
                ImageFileHelper.initCastCache(this)
            }
            else -> {
                // For an unknown type no fields are filled, the picker is built at once with the
                // profile default, and onInitialized wires no Done handler.
                imagePicker = ProfilePicDialog(this, findViewById(R.id.iv_profpic), R.drawable.ic_defaultprofpic)
            }
        }
        with(findViewById<EditText>(R.id.et_name)) {
            // Places the cursor after the prefilled name; for "Ann" the selection is at index 3.
            setSelection(text.length)
        }

        with(findViewById<ImageView>(R.id.iv_profpic)) {
            // The picture and the edit button below both open the same dialog, once it exists.
            setOnClickListener { imagePicker?.dialog?.show() }
        }

        findViewById<ImageButton>(R.id.btn_edit_profpic).setOnClickListener { imagePicker?.dialog?.show() }
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)

        // Reads the extra again with the same type mapping as initView.
        val updateType = intent.extras?.getInt("UPDATE_TYPE")
        when (updateType) {
            0 -> {
                toolbar.createObservable(ToolbarGalmevan.ButtonType.TEXT_ACTION).subscribe {
                    // A name that differs from the stored USER_NAME needs confirmation first;
                    // saving then runs only from the dialog's Yes action. An unchanged name saves
                    // at once.
                    if (findViewById<EditText>(R.id.et_name).text.toString() != userAccountHelper.getScopedString("USER_NAME")) {
                        ConfirmationDialog.showWithPositiveAction(this@EditProfileActivity, getString(R.string.update_name_limit_warning), getString(R.string.yes), DialogInterface.OnClickListener { dialog, _ ->
                                    if(dialog != null)
                                        validateAndSave()
                                })
                    }
                    else {
                        validateAndSave()
                    }

                }

                // Each title edit is mapped to a pair of whether it is acceptable (alphanumeric or
                // empty) and the text itself; the subscription goes into disposables.
                disposables?.plusAssign(TextViewChangeObservable(this@EditProfileActivity.findViewById<EditText>(R.id.et_title), false)
                        .map { text ->
                            return@map Pair(text.toString().isAlphanumericName() || this@EditProfileActivity.findViewById<EditText>(R.id.et_title).text.toString().isEmpty(), text)
                        }
                        .subscribe { pair ->
                            enableTextActionToolbarButton(pair.first)
                            // Shows how many of 32 characters remain; a title of 5 characters
                            // shows 27.
                            findViewById<TextView>(R.id.tv_title_counter).text = (32 - pair.second.length).toString()
                        })
            }
            1 -> {
                toolbar.createObservable(ToolbarGalmevan.ButtonType.TEXT_ACTION).subscribe {

                    val drawable = findViewById<ImageView>(R.id.iv_profpic).drawable
                    val defaultBoardDrawable = ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultdiscussion)
                    timber.log.Timber.e("DRAWABLE: ${drawable.constantState}")
                    timber.log.Timber.e("IC DEFAULT BOARD: ${defaultBoardDrawable?.constantState}")

                    // The name must pass isAlphanumericName, or an error dialog opens and nothing
                    // is sent.
                    if (findViewById<EditText>(R.id.et_name).text.toString().isAlphanumericName()) {
                        board?.let {
                            // The last argument is true when the shown picture shares its constant
                            // state with a new ic_defaultdiscussion drawable, which the presenter
                            // receives as a sign that no custom picture is set.
                            it.id?.let { boardId ->
                                presenter.updateCastMedia(boardId, findViewById<EditText>(R.id.et_name).text.toString(), findViewById<EditText>(R.id.et_summary).text.toString(), ImageFileHelper.existingProfileFile, ImageFileHelper.getExistingThumbnail(ImageFileHelper.profileImageFile), findViewById<ImageView>(R.id.iv_profpic).drawable.constantState === ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultdiscussion)?.constantState)
                            }
                        }
                    } else {
                        ConfirmationDialog.newInstance(this@EditProfileActivity, getString(R.string.board_name_must_alphanumeric)).show()
                    }
                }
            }
            2 -> {
                toolbar.createObservable(ToolbarGalmevan.ButtonType.TEXT_ACTION).subscribe {
                    // Same check as for boards, but the cast goes to saveDraftCast and its flag
                    // compares against ic_defaultcast.
                    if (findViewById<EditText>(R.id.et_name).text.toString().isAlphanumericName()) {
                        cast?.let {
                            it.id?.let { castId ->
                                presenter.saveDraftCast(castId, findViewById<EditText>(R.id.et_name).text.toString(), findViewById<EditText>(R.id.et_summary).text.toString(), ImageFileHelper.existingProfileFile, ImageFileHelper.getExistingThumbnail(ImageFileHelper.profileImageFile), findViewById<ImageView>(R.id.iv_profpic).drawable.constantState === ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultcast)?.constantState)
                            }
                        }
                    } else {
                        ConfirmationDialog.newInstance(this@EditProfileActivity, getString(R.string.cast_name_must_alphanumeric)).show()
                    }
                }
            }
        }
    }

    /**
     * The name must be alphanumeric; the title may be empty or alphanumeric. Only then does
     * submitCast get the name, title, summary, picked file, thumbnail and default-picture flag.
     * With an empty title and a valid name it submits.
     */
    private fun validateAndSave() {
        if (findViewById<EditText>(R.id.et_name).text.toString().isAlphanumericName()) {
            val writingPosition = findViewById<EditText>(R.id.et_title).text.toString()
            if (writingPosition.isEmpty() || writingPosition.isAlphanumericName()) {
                val drawable = findViewById<ImageView>(R.id.iv_profpic).drawable
                val defaultProfileDrawable = ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultprofpic)
                timber.log.Timber.e("${drawable.constantState} - ${defaultProfileDrawable?.constantState}")
                presenter.submitCast(findViewById<EditText>(R.id.et_name).text.toString(), findViewById<EditText>(R.id.et_title).text.toString(), findViewById<EditText>(R.id.et_summary).text.toString(), ImageFileHelper.existingProfileFile, ImageFileHelper.getExistingThumbnail(ImageFileHelper.profileImageFile), findViewById<ImageView>(R.id.iv_profpic).drawable.constantState === ContextCompat.getDrawable(this@EditProfileActivity, R.drawable.ic_defaultprofpic)?.constantState)
                // Returns so that a valid form never reaches the error dialog below.
                return
            }
        }
        // An invalid name or an invalid title both end here
        ConfirmationDialog.newInstance(this@EditProfileActivity, getString(R.string.your_name_must_alphanumeric)).show()
    }

    /**
     * Success for the own profile: RESULT_OK with an empty intent tells the caller to reload.
     */
    override fun onLoggedIn(response: LoginResponse) {
        showToast(this, getString(R.string.your_profile_has_updated))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * No result is set, so the caller gets the default RESULT_CANCELED even though the cast was
     * saved.
     */
    override fun onCastSaved() {
        showToast(this, getString(R.string.cast_profile_has_updated_toast_text))
        finish()
    }

    override fun onUploadFailed() {
        showToast(this, getString(R.string.board_profile_has_updated))
        finish()
    }

    override fun showCastError(message: String) {
        // The presenter's error text replaces the content of the name counter view.
        findViewById<TextView>(R.id.tv_name_counter).run { text = message }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored, and the picture stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: 1 = camera, 2 = gallery, 3 = crop
            when (requestCode) {
                1 -> {
                    // A camera photo with no EXIF rotation goes straight to the cropper; a rotated
                    // one is saved upright first through saveRotatedImage.
                    if (ImageFileHelper.getExifRotation(ImageFileHelper.profileImageFile) == 0) {
                        ImagePickerLauncher.startCropper(this, ImageFileHelper.profileImageFile, true, 1, 1, Color.BLACK)
                    } else {
                        ImageFileHelper.saveRotatedImage(this, ImageFileHelper.profileImageFile, true)
                    }
                }
                2 -> {
                    data?.let {
                        // If the gallery image cannot be copied into the shared file, the method
                        // returns and nothing else changes.
                        ImageFileHelper.copyIntentImage(it, this@EditProfileActivity) ?: return
                        // From here the gallery image follows the same rotation and crop path as a
                        // camera photo.
                        if (ImageFileHelper.getExifRotation(ImageFileHelper.profileImageFile) == 0) {
                            ImagePickerLauncher.startCropper(this, ImageFileHelper.profileImageFile, true, 1, 1, Color.BLACK)
                        } else {
                            ImageFileHelper.saveRotatedImage(this, ImageFileHelper.profileImageFile, true)
                        }
                    }
                }
                3 -> {
                    // After a crop the remove-photo option becomes visible. The thumbnail is made
                    // from profileImageFile before that file is moved to profileFile, since the
                    // move takes the source away.
                    imagePicker?.updateRemovePhotoVisibility(View.VISIBLE)
                    ImageFileHelper.createThumbnail(ImageFileHelper.profileImageFile)
                    ImageFileHelper.moveFile(ImageFileHelper.profileImageFile, ImageFileHelper.profileFile)

                    // The view is reset and its old request cleared. The new load then uses a
                    // timestamp signature and no disk cache, so Glide cannot reuse an earlier
                    // image for the same file Uri.
                    this@EditProfileActivity.findViewById<ImageView>(R.id.iv_profpic).setImageResource(R.drawable.ic_defaultprofpic)
                    val imageUri = Uri.fromFile(ImageFileHelper.existingProfileFile)
                    GlideHelper.getRequestManager(this).clear(findViewById<ImageView>(R.id.iv_profpic))
                    GlideHelper.getRequestManager(this)
                            .loadFromUri(imageUri)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .signature(com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis().toString()))
                            .into(findViewById<ImageView>(R.id.iv_profpic))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val updateType = intent.extras
        // Temporary image files are cleared for every type except casts (2); a missing extras
        // bundle counts as not a cast.
        if (updateType == null || updateType.getInt("UPDATE_TYPE") != 2) {
            ImageFileHelper.clearTempFiles()
        }
        // Runs after super so the picker dialog is dismissed and dropped on every destroy.
        cleanUp()
    }

    /** The Done button of the toolbar (its text action) takes taps only while [enabled]. */
    private fun enableTextActionToolbarButton(enabled: Boolean) {
        toolbar.setAction1Enabled(enabled)
    }

    /**
     * Closes the picture dialog if it is still open, so it does not outlive the screen, and drops
     * the picker.
     */
    private fun cleanUp() {
        imagePicker?.dialog?.dismiss()
        imagePicker = null
    }

    companion object {
        /**
         * Builds the intent without a name extra, as the own profile needs; the signature is used
         * only by the board and cast picture loads.
         */
        fun createIntent(context: Context, updateType: Int, signature: Long): Intent {
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra("UPDATE_TYPE", updateType)
            intent.putExtra("SIGNATURE", signature)
            return intent
        }

        /**
         * Adds the board or cast name that initView passes to the presenter lookups.
         */
        fun createIntentWithName(context: Context, updateType: Int, signature: Long, castOrBoardName: String): Intent {
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra("UPDATE_TYPE", updateType)
            intent.putExtra("SIGNATURE", signature)
            intent.putExtra(PersonalChatDetailActivity.extraName, castOrBoardName)
            return intent
        }

        /**
         * Opens the edit screen of [updateType] (1 board, 2 cast) for the board or cast [id]; the
         * screen looks it up under the name extra, which stays unset without an id.
         */
        fun createIntent(context: Context, updateType: Int, signature: Long, id: String?): Intent =
            if (id != null) createIntentWithName(context, updateType, signature, id) else createIntent(context, updateType, signature)

        /**
         * Returns the same intent as the four-argument createIntent.
         */
        fun newIntent(context: Context, updateType: Int, signature: Long, id: String?): Intent =
            createIntent(context, updateType, signature, id)
    }
}

/**
 * The extra that carries the name of the board or cast to edit (createIntentWithName writes it,
 * initView reads it back).
 */
private val PersonalChatDetailActivity.Companion.extraName: String
    get() = "CAST_OR_BOARD_NAME"
