/*
 * Collects a new code typed twice and passes it to PasswordPresenter, then closes once the
 * presenter calls showPasswordChanged. initView builds the toolbar, disables Done and attaches a
 * watcher to each field, so a keystroke in either field re-checks the pair.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_change_code.*
import me.galmevan.app.profile.PasswordPresenter
import me.galmevan.app.profile.PasswordView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.util.features.showToast
import me.galmevan.app.GalmevanApplication

class ChangeCodeActivity : BaseActivity<PasswordPresenter>(), PasswordView {

    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }


    override fun initView() {

        toolbar2.showWithSubTitleAndActionText(this, getString(R.string.change_password), null, R.drawable.ic_btn_back, getString(R.string.done))

        toolbar2.txtActionButton1.setOnClickListener {
            onSubmitClick()
        }

        // Both fields start empty, so Done stays off until the watchers see a valid pair.
        setActionButtonEnabled(false)

        setupCodeWatchers()
    }


    private fun setupCodeWatchers() {
        et_new_code.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An all-whitespace value such as six spaces counts as blank and keeps Done
                // disabled.
                val hasText = s?.isNotBlank() ?: false
                // The elvis binds before the comparison, so this reads (length or 0) > 5: "12345"
                // fails and "123456" passes.
                val hasMoreThan5Chars = s?.length ?: 0 > 5

                // Both fields must hold identical text, so the length and blank checks on this
                // field hold for the other one too.
                setActionButtonEnabled(hasText && hasMoreThan5Chars && (s.toString() == et_new_code_verification.text.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        })

        et_new_code_verification.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val hasText = s?.isNotBlank() ?: false
                val hasMoreThan5Chars = s?.length ?: 0 > 5
                // Mirrors the first watcher, so editing the confirmation field also re-checks the
                // pair.
                setActionButtonEnabled(hasText && hasMoreThan5Chars && (s.toString() == et_new_code.text.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }


    private fun onSubmitClick() {
        // Only the first field's text is sent, and nothing is sent while presenter is null.
        presenter?.updatePassword(et_new_code.text.toString())
    }


    override fun showPasswordChanged() {
        showToast(getString(R.string.your_password_has_updated))
        finish()
    }


    override fun getLayoutResId(): Int = R.layout.activity_change_code

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ChangeCodeActivity::class.java)
    }

    /**
     * The Done action of this screen's toolbar (toolbar2) is usable only while both codes are long
     * enough and match.
     */
    private fun setActionButtonEnabled(enabled: Boolean) {
        toolbar2.setAction1Enabled(enabled)
    }
}
