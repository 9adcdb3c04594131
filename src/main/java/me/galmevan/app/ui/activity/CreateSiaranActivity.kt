/*
 * Drives the screen that gathers the details for a new conversation thread: a name with a live
 * counter, a description, a round profile picture and a list of chosen members. The picker-result
 * and removal paths keep three copies of the members in step: the adapter, members and memberIds.
 * Each of these paths also refreshes the count label. The profile picture comes from the camera or
 * a gallery copy, is rotated if needed, cropped square, given a thumbnail and moved to the final
 * profile file. Tapping the toolbar text action hands everything to the presenter, which answers
 * through showThreadReply to open the new thread and close this screen.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.adapter.UserListAdapter
import me.galmevan.app.adapter.UserListAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.MemberOptionsDialog
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.castchat.ChatComposePresenter
import me.galmevan.app.castchat.ChatComposeView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.ui.view.imagepicker.ImageFileHelper
import me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher
import me.galmevan.app.ui.view.imagepicker.ProfilePicDialog
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility

class CreateSiaranActivity : BaseActivity<ChatComposePresenter>(), ChatComposeView,
    UserListAdapter2.UserListener, UserListAdapter.UserRowListener,
    MemberOptionsDialog.MemberRemovalListener {

    override fun showMention(user: User) {

        adapter.appendItem(user)
    }

    /**
     * Rows at adapter positions 0 and 1 never open the options dialog, so only rows from index 2
     * on can be removed this way.
     */
    override fun onRowClick(user: User, position: Int) {

        if (position > 1) {
            MemberOptionsDialog(this, user, this).dialog.show()
        }
    }

    /**
     * Updates the adapter, members and memberIds together, then rewrites the count label; onDelete
     * also routes here. The label shows one more than the list size, so removing the only member
     * shows "1".
     */
    override fun onRemoveMember(user: User) {
        adapter.removeItem(user)
        members?.remove(user)
        memberIds?.remove(user.id)
        members?.let {
            val count: TextView = findViewById(ViewIds.tv_right_section_title)
            count.text = (it.size + 1).toString()
        }

    }

    companion object {

        // Request codes handled in onActivityResult
        private const val REQUEST_CODE_PICK_CONTACT = 0
        private const val REQUEST_CODE_IMG_PICK_CAMERA = 1
        private const val REQUEST_CODE_IMG_PICK_GALLERY = 2
        private const val REQUEST_CODE_IMG_CROP = 3
    }

    /**
     * The presenter calls this once the thread exists: it returns RESULT_OK with an empty Intent
     * to the caller, finishes this screen and opens the thread's conversation screen.
     */
    override fun showThreadReply(ember: ConversationThread) {
        setResult(Activity.RESULT_OK, Intent())
        finish()
        startActivity(CastConversationActivity.newIntent(this, ember))
    }

    /**
     * Chosen users in pick order. initView sets this to an empty list, so the null checks only
     * matter before that runs. It is passed both to the member picker and to the send call.
     */
    private var members: MutableList<User>? = null
    /**
     * Ids kept in the same order as members; the send call gets them serialized as a bracketed
     * list with no spaces.
     */
    private var memberIds: MutableList<String>? = null
    private var imagePicker: ProfilePicDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_team_entity
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * The action text starts hidden and is only enabled later from a picker result.
     */
    override fun initView() {
        toolbar.showWithSubTitleAndActionText(
            this, getString(R.string.create_siaran_toolbar_title),
            null, R.drawable.ic_btn_back, getString(R.string.done)
        )
        toolbar.setActionVisibility(false)
        val title: TextView = findViewById<TextView>(ViewIds.tv_left_section_title)
        title.text = getString(R.string.subscribers_section_title_text)

        val name: EditText = findViewById<EditText>(ViewIds.et_name)
        name.hint = getString(R.string.nama_siaran_hint_text)

        members = ArrayList()
        memberIds = ArrayList()
        // With the list still empty, the count label starts at "1".
        members?.let {
            val count: TextView = findViewById(ViewIds.tv_right_section_title)
            count.text = (it.size + 1).toString()
        }
        val addMember = getString(R.string.add_subscribers_button_text)
        // Assigns the lateinit adapter; every callback that touches it depends on this having run
        // first.
        adapter = UserListAdapter2(this, addMember, 1)
        presenter.clearDraft()
        findViewById<RecyclerView>(ViewIds.rv_admins).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_admins).adapter = adapter
        val profilepic: ImageView = findViewById<ImageView>(ViewIds.iv_profpic)
        imagePicker = ProfilePicDialog(this, profilepic, R.drawable.ic_defaultdiscussion)
        // Each edit of the name field is fed to the presenter.
        presenter.observeInput(TextViewChangeObservable(findViewById<EditText>(ViewIds.et_name), false))
        findViewById<ImageView>(ViewIds.iv_profpic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPickerDialog()
            }

        })
        // Visibility of the members section follows BuildFlavor.premiumDisabled through
        // updateVisibility.
        findViewById<LinearLayout>(ViewIds.ll_members).updateVisibility(
            BuildFlavor.premiumDisabled
        )

        // Placeholder that stays until the crop branch of onActivityResult loads a thumbnail over
        // it.
        findViewById<ImageView>(ViewIds.iv_profpic).setImageResource(R.drawable.ic_defaultcast)
    }

    /**
     * Puts the string the presenter passes in straight into the name counter view.
     */
    override fun showDraft(draft: String) {
        val counter: TextView = findViewById<TextView>(ViewIds.tv_name_counter)

        counter.text = draft
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        // When disposables is null, the safe call skips its argument, so no click subscription is
        // made and the action does nothing.
        disposables?.add(toolbar
            .clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
            .subscribe { _ ->
                members?.toMutableList()?.let {
                    // Sends a copy of members. For ids u1 and u2, memberIds prints "[u1, u2]" and
                    // is sent as "[u1,u2]"; an empty list is sent as "[]". The thumbnail and
                    // profile file are looked up at click time.
                    presenter.sendMessageWithFiles(
                        it,
                        findViewById<EditText>(ViewIds.et_name).text.toString(),
                        findViewById<EditText>(ViewIds.et_description).text.toString(),
                        memberIds.toString().replace(" ", ""),
                        ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()),
                        ImageFileHelper.getExistingProfileFile()
                    )
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Temp image files are cleared whenever the screen is destroyed, including after a
        // successful send.
        ImageFileHelper.clearTempFiles()
    }

    private fun showPickerDialog() {
        imagePicker?.dialog?.show()
    }

    override fun onAddMemberClick() {
        // The current members are handed to the picker, and its result comes back under
        // REQUEST_CODE_PICK_CONTACT.
        members?.let {
            startActivityForResult(
                MemberPickerActivity.newIntent(
                    this,
                    it,
                    MemberPickerActivity.castPickerType()
                ), REQUEST_CODE_PICK_CONTACT
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PICK_CONTACT -> {
                    data?.let {
                        it.getParcelableArrayListExtra<Parcelable>(InstanceKeys.selectedMembersKey())
                            ?.forEach { parcelable ->
                                val user = parcelable as User
                                adapter.addSorted(user)
                                members?.add(user)
                                memberIds?.add(user.id!!)
                            }

                    }
                    members?.let {
                        val count: TextView = findViewById(ViewIds.tv_right_section_title)
                        count.text = (it.size + 1).toString()
                    }
                    // The action is enabled only when StringUtils.hasMinLength accepts the name
                    // with 2. This check runs only here, after a pick.
                    setActionEnabled(
                        StringUtils.hasMinLength(
                            findViewById<EditText>(ViewIds.et_name).text.toString(),
                            2
                        )
                    )
                }
                REQUEST_CODE_IMG_PICK_CAMERA -> {
                    // A photo whose EXIF rotation is 0 goes straight to a 1:1 crop with a black
                    // setting; any other rotation is saved rotated instead.
                    if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                        ImagePickerLauncher.startCropper(
                            this, ImageFileHelper.getProfileImageFile(),
                            true, 1, 1,
                            Color.BLACK
                        )
                    } else {
                        ImageFileHelper.saveRotatedImage(
                            this,
                            ImageFileHelper.getProfileImageFile(),
                            true
                        )
                    }
                }
                REQUEST_CODE_IMG_PICK_GALLERY -> {
                    if (data != null) {
                        // If copying the picked image yields null, the whole callback returns
                        // without cropping.
                        ImageFileHelper.copyIntentImage(data, this) ?: return
                        if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                            ImagePickerLauncher.startCropper(
                                this,
                                ImageFileHelper.getProfileImageFile(),
                                true,
                                1, 1,
                                Color.BLACK
                            )
                        } else {
                            ImageFileHelper.saveRotatedImage(
                                this,
                                ImageFileHelper.getProfileImageFile(),
                                true
                            )
                        }
                    }
                }
                REQUEST_CODE_IMG_CROP -> {
                    imagePicker?.updateRemovePhotoVisibility(View.VISIBLE)
                    imagePicker?.dialog?.dismiss()
                    // The thumbnail is made from the cropped image before the move below, so it is
                    // built while the source file is still in place.
                    ImageFileHelper.createThumbnail(ImageFileHelper.getProfileImageFile())
                    ImageFileHelper.moveFile(
                        ImageFileHelper.getProfileImageFile(),
                        ImageFileHelper.getProfileFile()
                    )
                    findViewById<ImageView>(ViewIds.iv_profpic).setImageResource(R.drawable.ic_defaultdiscussion)
                    var thumbfile: Uri =
                        Uri.fromFile(ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()))
                    // Clearing the old request, skipping the disk cache and adding a timestamp
                    // signature make Glide reload the thumbnail even when its path is the same as
                    // after an earlier crop.
                    GlideHelper.getGlide(this).clear(findViewById<ImageView>(ViewIds.iv_profpic))
                    GlideHelper.getGlide(this).load(thumbfile).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.circleCropTransform())
                        .signature(ObjectKey(System.currentTimeMillis().toString()))
                        .into(findViewById<ImageView>(ViewIds.iv_profpic))
                }
            }

        }
    }

    /**
     * Set in initView. If showMention, onRemoveMember or a picker result reached this field before
     * that, it would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: UserListAdapter2

    /**
     * This adapter delete callback shares the removal path with the options dialog.
     */
    override fun onDelete(user: User, position: Int) {
        onRemoveMember(user)
    }
}
