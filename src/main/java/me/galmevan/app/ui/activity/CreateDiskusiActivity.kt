/*
 * Runs the screen that creates a discussion group, where the user enters a name and description,
 * picks members and can set a picture before tapping the toolbar action. Picked members arrive
 * through the request 0 result and go into the adapter and the two parallel lists, members and
 * memberIds, which the removal path keeps in step. Picture results for requests 1 to 3 pass
 * through the shared profile image file: copy, rotate or crop, then thumbnail and display. The
 * action tap hands the lists, text fields and stored picture files to presenter.createBoard, and
 * showThread closes this screen once a thread comes back.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.functions.Consumer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.board.create.InvitePresenter
import me.galmevan.app.board.create.InviteView
import me.galmevan.app.adapter.UserListAdapter
import me.galmevan.app.adapter.UserListAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.dialogs.MemberOptionsDialog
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

/**
 * Acts as the presenter's view and as the listener for both adapters' row events and the member
 * options dialog's removals.
 */
class CreateDiskusiActivity : BaseActivity<InvitePresenter>(), InviteView,
    UserListAdapter.UserRowListener, UserListAdapter2.UserListener, MemberOptionsDialog.MemberRemovalListener {

    private lateinit var adapter: UserListAdapter2

    /**
     * members and memberIds are kept in parallel: each added user puts its id into memberIds, and
     * onRemoveMember takes out both the user and its id.
     */
    private var members: MutableList<User> = ArrayList()
    private var memberIds: MutableList<String> = ArrayList()

    /**
     * Null until initView builds it, and set back to null by cleanUp, so every use goes through a
     * safe call.
     */
    private var imagePicker: ProfilePicDialog? = null
    private fun showImagePickerDialog() {
        imagePicker?.dialog?.show()
    }

    override fun onRemoveMember(user: User) {
        adapter.removeItem(user)
        members.remove(user)
        memberIds.remove(user.id)
        // The count is members.size + 1, so two picked members show 3.
        findViewById<TextView>(ViewIds.tv_right_section_title).text = (members.size + 1).toString() //+1 karena include the owner
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showError(message: String) {
        findViewById<TextView>(ViewIds.tv_name_counter).text = message
    }

    override fun initView() {
        toolbar2.showWithSubTitleAndActionText(this, getString(R.string.create_diskusi_toolbar_title), null, R.drawable.ic_btn_back, getString(R.string.done))
        toolbar2.setActionVisibility(false)
        findViewById<TextView>(ViewIds.tv_left_section_title).text = getString(R.string.member_diskusi_section_title_text)

        findViewById<EditText>(ViewIds.et_name).hint = getString(R.string.nama_diskusi_hint_text)

        // Starts both lists empty each time the view is built.
        members = ArrayList()
        memberIds = ArrayList()

        findViewById<TextView>(ViewIds.tv_right_section_title).text = (members.size + 1).toString() //+1 karena include the owner

        //adapter setup
        val onClick = getString(R.string.add_members_button_text)
        adapter = UserListAdapter2(this, onClick, 1)
        presenter.loadCurrentUser()

        //recyclerview setup
        findViewById<RecyclerView>(ViewIds.rv_admins).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_admins).adapter = adapter

        //image picker setup
        imagePicker = ProfilePicDialog(this, findViewById(ViewIds.iv_profpic), R.drawable.ic_defaultdiscussion)

        //name change listener setup
        val name = findViewById<EditText>(ViewIds.et_name)
        // Passes changes to the name field to the presenter as an observable stream.
        presenter.bindSearch(TextViewChangeObservable(name, false))

        findViewById<ImageView>(ViewIds.iv_profpic).setOnClickListener {
            showImagePickerDialog()
        }
        findViewById<ImageButton>(ViewIds.btn_edit_profpic).setOnClickListener {
            showImagePickerDialog()
        }


        val team_members = findViewById<LinearLayout>(ViewIds.ll_members)
        // Shows or hides the members section according to BuildFlavor.premiumDisabled.
        team_members.updateVisibility(BuildFlavor.premiumDisabled)

        val profpic = findViewById<ImageView>(ViewIds.iv_profpic)
        profpic.setImageResource(R.drawable.ic_defaultdiscussion)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so cancelled picks, captures and crops leave the screen
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // Request 0 is the member picker started by onAddMemberClick.
                    0 -> {
                        if (data != null) {
                            // This local members shadows the field, which is why the loop writes
                            // through this.members.
                            val members = data.getParcelableArrayListExtra<User>(InstanceKeys.selectedMembersKey())

                            if (members != null) {
                                for (member in members) {
                                    adapter.addSorted(member)
                                    this.members.add(member)
                                    // Throws if a returned user has a null id.
                                    this.memberIds.add(member.id!!)
                                }
                            }
                        }

                        // The local list is out of scope here, so members.size is the field's size
                        // after the additions.
                        findViewById<TextView>(ViewIds.tv_right_section_title).text = (members.size + 1).toString() //+1 karena include the owner

                        val name = findViewById<EditText>(ViewIds.et_name)
                        // Re-checks the name after members change, turning the action on only when
                        // StringUtils.hasMinLength passes for the name with 2.
                        setActionEnabled(StringUtils.hasMinLength(name.text.toString(), 2))
                    }
                    1 -> {
                        // Request 1 works on the profile image file that is already written: with
                        // an EXIF rotation of 0 it goes straight to the square (1, 1) cropper,
                        // otherwise the rotated image is saved first.
                        if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                            ImagePickerLauncher.startCropper(
                                this,
                                ImageFileHelper.getProfileImageFile(),
                                true,
                                1, 1,
                                Color.BLACK)
                        } else {
                            ImageFileHelper.saveRotatedImage(this, ImageFileHelper.getProfileImageFile(), true)
                        }
                    }
                    2 -> {
                        if (data != null) {
                            // Request 2 first copies the returned image into the profile file and
                            // stops here if that copy gives null.
                            ImageFileHelper.copyIntentImage(data, this) ?: return
                            if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                                ImagePickerLauncher.startCropper(
                                    this,
                                    ImageFileHelper.getProfileImageFile(),
                                    true,
                                    1, 1,
                                    Color.BLACK)
                            } else {
                                ImageFileHelper.saveRotatedImage(this, ImageFileHelper.getProfileImageFile(), true)
                            }
                        }
                    }
                    // Request 3 finishes the picture: it builds a thumbnail, moves the image to
                    // the profile file and shows the thumbnail as a circle.
                    3 -> {
                        imagePicker?.updateRemovePhotoVisibility(View.VISIBLE)
                        imagePicker?.dialog?.dismiss()

                        ImageFileHelper.createThumbnail(ImageFileHelper.getProfileImageFile())
                        ImageFileHelper.moveFile(ImageFileHelper.getProfileImageFile(), ImageFileHelper.getProfileFile())
                        val profpic = findViewById<ImageView>(ViewIds.iv_profpic)
                        profpic.setImageResource(R.drawable.ic_defaultdiscussion)
                        val uri = Uri.fromFile(ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()))
                        // Clears the old request and loads with no disk cache and a time-based
                        // signature, so the same file path still shows the new picture and not a
                        // cached one.
                        GlideHelper.getGlide(this).clear(profpic)
                        GlideHelper.getGlide(this).load(uri)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .signature(com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis().toString()))
                            .into(profpic)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the temporary image files before the picker dialog is dismissed and dropped.
        ImageFileHelper.clearTempFiles()
        cleanUp()
    }

    override fun onAddMemberClick() {
        // Passes the current members to the picker, and request code 0 routes its result to the
        // matching branch in onActivityResult.
        startActivityForResult(MemberPickerActivity.createIntent(this, members, MemberPickerActivity.typeBoard), 0)
    }

    override fun showUser(user: User) {
        adapter.appendItem(user)
    }

    override fun onDelete(item: User, position: Int) {
        onRemoveMember(item)
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)

        // The subscription goes into disposables, so the base class's disposal decides how long it
        // lasts.
        disposables?.add(toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
            .subscribe(object : Consumer<Any> {
                override fun accept(o: Any) {
                    // memberIds.toString() with spaces removed turns ids a and b into "[a,b]". The
                    // picture arguments are whatever thumbnail and profile file exist at tap time.
                    presenter.createBoard(members.toList<User>(), findViewById<EditText>(ViewIds.et_name).text.toString(), memberIds.toString().replace(" ",""), findViewById<EditText>(ViewIds.et_description).text.toString(), BuildFlavor.videoCallEnabled, ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()),ImageFileHelper.getExistingProfileFile())
                }
            })
        )
    }

    override fun showThread(thread: ConversationThread) {
        // Sets an OK result with an empty intent and finishes before starting the conversation
        // screen.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        startActivity(BoardConversationActivity.launcher.createIntent(this, thread))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_team_entity
    }

    override fun onRowClick(userId: User, position: Int) {
        // Rows at positions 0 and 1 never open the options dialog. Only rows after them can be
        // removed this way.
        if (position >1 ) {
            val dialog = MemberOptionsDialog(this, userId, this)
            dialog.dialog.show()
        }
    }

    /**
     * Closes the picture dialog if it is still open, so it does not outlive the screen, and drops
     * the picker.
     */
    private fun cleanUp() {
        // Uses safe calls, so this does nothing when the picker was never created.
        imagePicker?.dialog?.dismiss()
        imagePicker = null
    }
}
