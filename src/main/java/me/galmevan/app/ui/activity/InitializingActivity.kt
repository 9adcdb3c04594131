package me.galmevan.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.iid.FirebaseInstanceId
import com.medupmessenger.R
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_initializing.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.chat.SyncPresenter
import me.galmevan.app.chat.SyncView
import me.galmevan.app.service.WBConnectionService
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.GlideHelper

class InitializingActivity: BaseActivity<SyncPresenter>(), SyncView {
    private fun openMainActivity() {
        finish()
        // Clearing the task means Back from the main screen cannot return here, and finish()
        // ensures this screen is removed even if the flags are ignored.
        startActivity(Intent(this, MainActivity::class.java).putExtra("AFTER_INIT", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun getLayoutResId(): Int = R.layout.activity_initializing

    override fun setupComponents() {
        appComponent.inject(this)
    }

    fun fetchTokenAndInit() {
        val instance = FirebaseInstanceId.getInstance()
        val task = instance.getInstanceId()
        task.addOnSuccessListener { instanceIdResult ->
            val deviceToken = instanceIdResult.token
            if (extras?.containsKey("IS_SWITCH_TEAM") == true){
                logEvent("SWITCH TEAM", "START INIT")
                // The team-switch flag is read only when the extra exists; otherwise false is
                // passed.
                presenter.queryContacts(contentResolver, deviceToken, extras?.getBoolean("IS_SWITCH_TEAM") ?: false)
            }
            else
                presenter.queryContacts(contentResolver, deviceToken, false)
        }
        // A null error message becomes an empty string.
        task.addOnFailureListener { e -> showSyncResult(0, e.message ?: "") }
    }

    override fun showSyncComplete() {
        stopService(Intent(this, WBConnectionService::class.java))
    }

    override fun initView() {
        presenter.selectPosition(80)

        // When disposables is null, permission is never requested and initialization never starts.
        disposables?.let { it.add(
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if(granted) {
                        tv_init.text = getString(R.string.welcome)
                        // This undoes the retry state from showSyncResult by removing the
                        // underline and the click handler.
                        tv_init.paintFlags = tv_init.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        tv_init.setOnClickListener(null)
                        tv_sub_init.text = getString(R.string.getting_ready)
                        fetchTokenAndInit()
                    } else {
                        Toast.makeText(this@InitializingActivity, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
                        showSyncResult(0, "PERMISSION DENIED")
                    }
                }
        )}

        rl_content_initializing.setBackgroundColor(ContextColors.getColor(this, BuildFlavor.backgroundColor))
    }

    // Preloads the image, then moves on to the main screen.
    @SuppressLint("CheckResult")
    override fun showSyncProgress(imgSrc: String, indexImg: Long) {
        logEvent("INIT APP", "FINISH INIT")
        GlideHelper.getRequestManager(applicationContext)
            .load(imgSrc)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(ObjectKey(indexImg))
            .into(object : SimpleTarget<Drawable>() {
                // The cleared, ready and failed callbacks all open the main screen, so any one
                // ends initialization.
                override fun onLoadCleared(placeholder: Drawable?) {
                    openMainActivity()
                }
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    openMainActivity()
                }
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    openMainActivity()
                }
            })
    }

    override fun showSyncResult(layoutId: Int, message: String) {
        // Any value other than 1 counts as failure; token errors and permission denial both pass
        // 0.
        if(layoutId != 1) {
            tv_init.text = getString(R.string.retry)
            tv_init.paintFlags = tv_init.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Retry runs initView again, which requests permissions again and adds another
            // subscription to disposables.
            tv_init.setOnClickListener { initView() }
            tv_sub_init.text = getString(R.string.please_allow_permission)
        } else {
            openMainActivity()
        }
    }
}
