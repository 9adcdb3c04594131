/*
 * Builds a new board from a name, an optional picture and members chosen in MemberPickerActivity,
 * then opens the new board's conversation. Members are kept twice, as users in members and as ids
 * in memberIds, and each add or remove updates both lists, the adapter and the count label
 * together. onActivityResult routes results by request code: 0 brings members, 1 and 2 send an
 * image to the cropper, and 3 shows the finished thumbnail. Done hands everything to
 * presenter.createBoard, which answers through showThread, showUser or showError.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_create_board.*
import me.galmevan.app.adapter.UserListAdapter
import me.galmevan.app.adapter.UserListAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.dialogs.MemberOptionsDialog
import me.galmevan.app.board.create.InvitePresenter
import me.galmevan.app.board.create.InviteView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.ui.view.imagepicker.ImageFileHelper
import me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher
import me.galmevan.app.ui.view.imagepicker.ProfilePicDialog
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.rx.TextViewChangeObservable

class CreateBoardActivity : BaseActivity<InvitePresenter>(), InviteView, UserListAdapter.UserRowListener,
    UserListAdapter2.UserListener, MemberOptionsDialog.MemberRemovalListener {

    private var members: MutableList<User>? = null
    private var memberIds: MutableList<String>? = null
    private lateinit var adapter: UserListAdapter2
    /**
     * Nullable so cleanUp can drop the picker; the ?. calls elsewhere then do nothing.
     */
    private var imagePicker: ProfilePicDialog? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_create_board
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    private fun showImagePickerDialog() {
        imagePicker?.dialog?.show()
    }

    /**
     * Removal is by equality: the user leaves the adapter and members, its id leaves memberIds,
     * and the label shows the remaining count plus one.
     */
    override fun onRemoveMember(user: User) {

        adapter.removeItem(user)

        members?.remove(user)
        memberIds?.remove(user.id)
        members?.let {
            tv_right_section_title.text = (it.size + 1).toString()
        }
    }


    override fun showError(error: String) {
        txtCounter.text = error
    }

    override fun initView() {

        toolbar.showWithSubTitleAndActionText(
            this, getString(R.string.create_board_toolbar_title), null, R.drawable.ic_btn_back,
            getString(R.string.done)
        )
        // Done starts hidden; once members return it is enabled only when the name passes
        // hasMinLength with 2.
        toolbar.setActionVisibility(false)
        tv_left_section_title.text = getString(R.string.members)

        members = ArrayList()
        memberIds = ArrayList()

        // the count includes the current user
        members?.let {
            tv_right_section_title.text = (it.size + 1).toString()
        }

        adapter = UserListAdapter2(this,
            getString(R.string.add_members), 1)

        presenter.onBoardCreated()

        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter

        imagePicker = ProfilePicDialog(this, iv_profpic, R.drawable.ic_defaultdiscussion)

        // Edits to the name field reach the presenter as an observable of text changes.
        presenter.bindSearch(TextViewChangeObservable(et_name, false))

        iv_profpic.setOnClickListener {
            showImagePickerDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // Each returned member goes into the adapter at its sorted place and into both
                    // lists; user.id!! throws if a picked user has no id.
                    data?.getParcelableArrayListExtra<User>(InstanceKeys.extraMembers)?.let {
                        for (user in it) {
                            adapter.addSorted(user)
                            members?.add(user)
                            memberIds?.add(user.id!!)
                        }
                    }

                    members?.let {
                        tv_right_section_title.text = (it.size + 1).toString()
                    }


                    // The Done state is recomputed from the current name text every time members
                    // return.
                    setActionEnabled(StringUtils.hasMinLength(et_name.text.toString(), 2))
                }
                1 -> {
                    // An image with an EXIF rotation of 0 goes straight to the cropper; any other
                    // value goes to saveRotatedImage instead.
                    if (ImageFileHelper.getExifRotation(ImageFileHelper.profileImageFile) == 0) {
                        ImagePickerLauncher.instance.startCropper(
                            this,
                            ImageFileHelper.profileImageFile, true, 1, 1, Color.BLACK
                        )
                    } else {
                        ImageFileHelper.saveRotatedImage(this, ImageFileHelper.profileImageFile, true)
                    }
                }
                2 -> {
                    if (data != null) {
                        // The image is first copied out of the returned intent; a null result ends
                        // handling without cropping.
                        ImageFileHelper.copyIntentImage(data, this) ?: return
                        if (ImageFileHelper.getExifRotation(ImageFileHelper.profileImageFile) == 0) {
                            ImagePickerLauncher.instance.startCropper(
                                this,
                                ImageFileHelper.profileImageFile, true, 1, 1, Color.BLACK
                            )
                        } else {
                            ImageFileHelper.saveRotatedImage(this, ImageFileHelper.profileImageFile, true)
                        }
                    }
                }
                3 -> {
                    imagePicker?.updateRemovePhotoVisibility(0)
                    imagePicker?.dialog?.dismiss()
                    // The thumbnail is made before the file moves to profileFile, and it is looked
                    // up by profileImageFile's path.
                    ImageFileHelper.createThumbnail(ImageFileHelper.profileImageFile)
                    ImageFileHelper.moveFile(ImageFileHelper.profileImageFile, ImageFileHelper.profileFile)
                    iv_profpic.setImageResource(R.drawable.ic_defaultdiscussion)
                    val thumbnailFile = ImageFileHelper.getExistingThumbnail(ImageFileHelper.profileImageFile)
                    val filePath = Uri.fromFile(thumbnailFile)
                    // The pending load is cleared, and the new one skips the disk cache and
                    // carries a time-based signature, so a thumbnail at an unchanged path is
                    // reloaded rather than served from cache.
                    GlideHelper.getGlide(this).clear(iv_profpic)
                    GlideHelper.getGlide(this).load(filePath).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .signature(com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis().toString()))
                        .into(iv_profpic)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Temporary image files are removed before the picker dialog is dismissed.
        ImageFileHelper.clearTempFiles()
        cleanUp()
    }

    override fun onAddMemberClick() {
        members?.let {
            // The current members go to the picker, and its result returns under request code 0.
            startActivityForResult(MemberPickerActivity.newIntent(this, it,
                MemberPickerActivity.typeBoard), 0)
        }
    }

    override fun onDelete(item: User, position: Int) {
        onRemoveMember(item)
    }


    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        // If disposables is null, the Done click is never subscribed.
        disposables?.let { container ->
            container += toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                .subscribe {
                    members?.let {
                        // toList gives the presenter a snapshot of members; memberIds is sent as
                        // its list text without spaces, so ids a and b become "[a,b]".
                        presenter.createBoard(
                            it.toList(),
                            et_name.text.toString(),
                            memberIds.toString().replace(" ", ""), "", false,
                            ImageFileHelper.getExistingThumbnail(ImageFileHelper.profileImageFile),
                            ImageFileHelper.existingProfileFile)
                    }
                }
        }

        timber.log.Timber.d("sndandjs")
    }

    override fun showThread(thread: ConversationThread) {
        // finish() only schedules the close, so the conversation is still started after the OK
        // result is set.
        setResult(RESULT_OK, Intent())
        finish()
        val intent = BoardConversationActivity.launcher.newIntent(this, thread)
        startActivity(intent)
    }

    override fun showUser(user: User) {
        adapter.appendItem(user)
    }

    override fun onRowClick(item: User, position: Int) {
        // Rows 0 and 1 open nothing; later rows open MemberOptionsDialog, whose removal callback
        // is onRemoveMember.
        if (position > 1) {
            MemberOptionsDialog(this, item, this).dialog.show()
        }
    }

    /**
     * Closes the picture dialog if it is still open, so it does not outlive the screen, and drops
     * the picker.
     */
    private fun cleanUp() {
        imagePicker?.dialog?.dismiss()
        imagePicker = null
    }
}
