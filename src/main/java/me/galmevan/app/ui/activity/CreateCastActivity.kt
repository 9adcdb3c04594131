/*
 * Screen for creating a cast from a name, a description, an optional picture and a set of picked
 * subscribers. The subscriber users, their ids and the list adapter are kept in step by every add
 * and remove, and the counter shows the list size plus one. Picture results arrive in
 * onActivityResult: codes 1 and 2 lead to the cropper or to a rotated save, and code 3 builds the
 * thumbnail and shows it. The toolbar text action hands everything to the presenter, and
 * showThreadReply then finishes this screen and opens the new conversation.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R

import kotlinx.android.synthetic.main.activity_create_cast.*

import me.galmevan.app.castchat.ChatComposePresenter
import me.galmevan.app.castchat.ChatComposeView
import me.galmevan.app.adapter.UserListAdapter
import me.galmevan.app.adapter.UserListAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.MemberOptionsDialog
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.ui.view.imagepicker.ImageFileHelper
import me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher
import me.galmevan.app.ui.view.imagepicker.ProfilePicDialog
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.rx.TextViewChangeObservable

class CreateCastActivity : BaseActivity<ChatComposePresenter>(), ChatComposeView, UserListAdapter.UserRowListener, UserListAdapter2.UserListener, MemberOptionsDialog.MemberRemovalListener {
    /**
     * Parallel to subscriberIds and null until initView fills both, so every change must touch
     * both lists and the adapter together.
     */
    private var subscribers: MutableList<User>? = null
    private var subscriberIds: MutableList<String>? = null
    /**
     * Assigned in initView, so member callbacks that arrive before it would throw.
     */
    private lateinit var adapter: UserListAdapter2
    private var imagePicker: ProfilePicDialog? = null

    private fun showImagePickerDialog() {
        imagePicker?.dialog?.show()
    }

    /**
     * Removal matches the User by equality and the id by string; with three subscribers, removing
     * one leaves two and the counter shows 3.
     */
    override fun onRemoveMember(m: User) {
        adapter.removeItem(m)
        subscribers?.remove(m)
        subscriberIds?.remove(m.id)
        subscribers?.let {
            val itemCount = it.size + 1
            tv_right_section_title.text = itemCount.toString()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_cast
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showDraft(draft: String) {
        txtCounter.text = draft
    }

    override fun initView() {
        toolbar.showWithSubTitleAndActionText(this, getString(R.string.create_cast_toolbar_title), null, R.drawable.ic_btn_back, getString(R.string.done))

        // The Done action starts hidden.
        toolbar.setActionVisibility(false)

        tv_left_section_title.text = getString(R.string.subscribers_section_title_text)
        // Both lists start empty, so the counter first reads 1.
        subscribers = mutableListOf()
        subscriberIds = mutableListOf()
        subscribers?.let {
            val size = it.size + 1
            tv_right_section_title.text = size.toString()
        }
        val addButtonText: String = getString(R.string.add_subscribers_button_text)
        adapter = UserListAdapter2(this, addButtonText, 1)
        // Starts from a cleared draft so no earlier text is shown in the counter field.
        presenter.clearDraft()

        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter

       imagePicker = ProfilePicDialog(this, iv_profpic, R.drawable.ic_defaultdiscussion)

        // Every edit of the name field goes to the presenter.
        presenter.observeInput(TextViewChangeObservable(et_name, false))

        iv_profpic.setOnClickListener { showImagePickerDialog() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // image already written to the profile image file
                1 -> if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                    // A picture with an EXIF rotation of 0 goes straight to the cropper with a 1:1
                    // frame on black; any other rotation is saved rotated first.
                    ImagePickerLauncher.startCropper(this@CreateCastActivity, ImageFileHelper.getProfileImageFile(), true, 1, 1, Color.BLACK)
                } else {
                    ImageFileHelper.saveRotatedImage(this@CreateCastActivity, ImageFileHelper.getProfileImageFile(), true)
                }
                // image delivered through the result intent
                2 -> if (data != null) {
                    // If the copy yields null, handling stops here and no crop starts.
                    ImageFileHelper.copyIntentImage(data, this) ?: return
                    if (ImageFileHelper.getExifRotation(ImageFileHelper.getProfileImageFile()) == 0) {
                        ImagePickerLauncher.startCropper(this, ImageFileHelper.getProfileImageFile(), true, 1, 1, Color.BLACK)
                    } else {
                        ImageFileHelper.saveRotatedImage(this@CreateCastActivity, ImageFileHelper.getProfileImageFile(), true)
                    }
                }
                // cropped image is ready
                3 -> {
                    imagePicker?.updateRemovePhotoVisibility(View.VISIBLE)
                    imagePicker?.dialog?.dismiss()
                    ImageFileHelper.createThumbnail(ImageFileHelper.getProfileImageFile())
                    // The cropped picture becomes the profile file, which the send step reads back
                    // through getExistingProfileFile.
                    ImageFileHelper.moveFile(ImageFileHelper.getProfileImageFile(), ImageFileHelper.getProfileFile())
                    iv_profpic.setImageResource(R.drawable.ic_defaultdiscussion)
                    val uri = Uri.fromFile(ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()))
                    GlideHelper.getGlide(this).clear(iv_profpic)
                    // Disk caching is off and the signature changes on each load, so Glide shows
                    // the new thumbnail instead of an older bitmap cached for the same file path.
                    GlideHelper.getGlide(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).signature(ObjectKey(System.currentTimeMillis().toString())).into(iv_profpic)
                }

                // subscribers returned from the member picker
                0 -> {
                    data?.getParcelableArrayListExtra<Parcelable>(InstanceKeys.subscribersKey())?.forEach {
                        // Each returned item is cast to User, and a null id throws at the next
                        // line.
                        val m = it as User
                        adapter.addSorted(m)
                        subscribers?.add(m)
                        subscriberIds?.add(m.id!!)
                    }
                    subscribers?.let {
                        val size = it.size + 1
                        tv_right_section_title.text = size.toString()
                    }
                    // Adding subscribers re-runs the name check with a minimum of 2, so the send
                    // state matches the current name.
                    onInputValidated(StringUtils.hasMinLength(et_name.text.toString(), 2))
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Temporary picture files are removed once the screen is destroyed.
        ImageFileHelper.clearTempFiles()
    }

    override fun onAddMemberClick() {
        subscribers?.let {
            // The current subscribers go to the picker, and its result comes back under request
            // code 0.
            startActivityForResult(MemberPickerActivity.createIntent(this, it, MemberPickerActivity.pickerMode()), 0)
        }
    }

    override fun onDelete(contact: User, position: Int) {
        onRemoveMember(contact)
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        disposables?.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION).subscribe {
            // toList takes a snapshot, so later list changes do not alter what is sent.
            subscribers?.toList()?.run {
                // The ids are passed as the list's text with spaces removed, e.g. ids a and b
                // become "[a,b]", and no ids give "[]".
                presenter.sendMessageWithFiles(this, et_name.text.toString(), tv_description.text.toString(), subscriberIds.toString().replace(" ", ""), ImageFileHelper.getExistingThumbnail(ImageFileHelper.getProfileImageFile()), ImageFileHelper.getExistingProfileFile())
            }
        })
    }

    override fun showMention(user: User) {
        adapter.appendItem(user)
    }

    override fun onRowClick(user: User, position: Int) {
        // Rows at positions 0 and 1 never open the options dialog.
        if (position > 1) {
            MemberOptionsDialog(this, user, this).dialog.show()
        }
    }

    override fun showThreadReply(thread: ConversationThread) {
        // RESULT_OK goes back to the caller before this screen finishes and the conversation
        // opens.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        startActivity(CastConversationActivity.createIntent(this, thread))

    }

    companion object

    /** Creating is allowed only while the entered name passes the rule. */
    private fun onInputValidated(valid: Boolean) = setSendEnabled(valid)
}
