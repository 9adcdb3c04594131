/*
 * Lets the user pick a language from a list whose content depends on the int under "type-args":
 * 102 loads LanguageHelper's languages with the translation title, and 101 offers only English
 * with the language title. Tapping a row sends it to the presenter and records it, the presenter
 * marks a row through setItemEnabled, and pressing back returns the chosen name under
 * "return-args". createIntent builds the matching start intent.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_lang_trans_selection.*
import me.galmevan.app.chatsetting.LanguageSelector
import me.galmevan.app.chatsetting.SettingsItemView
import me.galmevan.app.adapter.ItemBinder
import me.galmevan.app.adapter.MemberSearchAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.util.LanguageHelper
import me.galmevan.app.util.features.showToast
import me.galmevan.core.database.model.LanguageData
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

class LanguageAndTranslateSelectionActivity : BaseActivity<LanguageSelector>(), SettingsItemView, ItemBinder {


    private var adapter: MemberSearchAdapter? = null
    private var selectorType: Int = 0
    /**
     * The last tapped or presenter-marked language; its name is the result sent back, and it stays
     * null until either happens.
     */
    private var selectedLanguage: LanguageData? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_lang_trans_selection
    }


    override fun setupComponents() {
        appComponent.inject(this)
    }


    override fun bind(item: Any, position: Int) {

        val selectedItem = item as LanguageData
        presenter.selectLanguage(selectorType, selectedItem)
        selectedLanguage = selectedItem

    }

    /**
     * The list stays hidden from initView until this first call, so it appears with a row already
     * marked and, when asked, scrolled into view.
     */
    override fun setItemEnabled(position: Int, shouldScrollToPosition: Boolean) {
        this.selectedLanguage = adapter?.selectItem(position) as LanguageData
        if (shouldScrollToPosition) {
            selector_list.scrollToPosition(position)
        }
        if (!selector_list.isVisible) {
            selector_list.updateVisibility(visible = true)
        }

    }

    override fun showItemError(langName: String) {
        showToast(getString(R.string.translation_changed, langName))

    }


    override fun initView() {
        super.initView()

        selector_list.updateVisibility(visible = false)
        selector_list.layoutManager = LinearLayoutManager(this)

        selectorType = intent.getIntExtra("type-args", 0)

        var list = mutableListOf<LanguageData>()

        // Any other type, including the 0 default when the extra is missing, leaves the list empty
        // and sets no toolbar title.
        when (selectorType) {


            102 -> {

                layoutToolbar.show(this, getString(R.string.toolbar_title_translation))
                list = LanguageHelper.getLanguages().toMutableList()
            }

            101 -> {
                layoutToolbar.show(this, getString(R.string.toolbar_title_language))
                list = mutableListOf()
                list.add(LanguageData("en", "English"))
            }
        }

        // The adapter gets its own ArrayList copy, while the presenter below receives the original
        // list.
        adapter = MemberSearchAdapter(this@LanguageAndTranslateSelectionActivity, ArrayList(list), this@LanguageAndTranslateSelectionActivity)
        selector_list.adapter = adapter

        presenter.selectLanguages(selectorType, list)

    }


    override fun onBackPressed() {
        try {
            // The result must be set before super.onBackPressed finishes the activity; with
            // nothing selected the extra is null, but RESULT_OK is still returned.
            setResult(Activity.RESULT_OK, Intent().putExtra("return-args", selectedLanguage?.name))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        // Re-applies the toolbar title for the current type so the string is read again under the
        // new configuration.
        when (selectorType) {

            102 ->
                layoutToolbar.show(this, getString(R.string.toolbar_title_translation))

            101 ->
                layoutToolbar.show(this, getString(R.string.toolbar_title_language))
        }


        super.onConfigurationChanged(newConfig)

    }

    companion object {
        fun createIntent(context: Context, selectorType: Int): Intent {
            return Intent(context, LanguageAndTranslateSelectionActivity::class.java).putExtra("type-args", selectorType)
        }
    }
}
