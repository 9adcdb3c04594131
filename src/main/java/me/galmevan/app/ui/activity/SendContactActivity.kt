/*
 * Lets the user choose which phone numbers of one contact to send and returns them to the caller.
 * initView reads a Contact extra, seeds listPhoneNumber with its normalized number marked as
 * selected, and binds the list to PhoneNumberAdapter. Toggles from the adapter flip an entry's
 * flag, and Done stays enabled while any entry is selected. The Done action collects the selected
 * numbers and finishes with RESULT_OK, putting the contact name and the numbers in the result
 * extras.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_send_contact.*
import me.galmevan.app.adapter.PhoneNumberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.contacts.ContactsLoaderPresenter
import me.galmevan.app.contacts.ContactsLoaderView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.core.database.model.Contact

class SendContactActivity : BaseActivity<ContactsLoaderPresenter>(), ContactsLoaderView,
        PhoneNumberAdapter.PhoneNumberListener {
    /**
     * Each pair holds a number and whether it is selected. The adapter receives this same list, so
     * changes made here appear after notifyDataSetChanged.
     */
    private lateinit var listPhoneNumber: MutableList<Pair<String?, Boolean>>
    private var selectedPhoneNumbers: MutableList<String>? = null
    private var contact: Contact? = null
    private lateinit var adapter: PhoneNumberAdapter

    companion object {
        /**
         * contactKey names the incoming Contact extra, while nameKey and phoneKey name the extras
         * of the result Intent.
         */
        val contactKey = "contact_instance"
        val nameKey = "contact_name"
        val phoneKey = "contact_phone_number"

        /** The extra key of the picked contact, under the name ContactListActivity uses. */
        val contact: String
            get() = contactKey
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showContacts(contacts: List<Contact>) {
    }

    override fun showContactCount(count: Int) {
    }

    override fun onItemToggled(position: Int) {
        // Flips the flag at position, so ("123", true) becomes ("123", false) and the next toggle
        // turns it back.
        val item = Pair<String?, Boolean>(listPhoneNumber?.getOrNull(position)?.first,
                listPhoneNumber?.getOrNull(position)?.second == false)

        listPhoneNumber?.set(position, item)

        adapter.notifyDataSetChanged()

        // Done stays enabled while at least one entry is selected; unticking the single initial
        // entry disables it.
        var isDoneEnabled = false
        listPhoneNumber?.forEach {
            if (it.second == true) isDoneEnabled = true
        }

        setDoneEnabled(isDoneEnabled)
    }

    override fun initView() {
        toolbar.showWithSubTitleAndActionText(this, getString(R.string.send_contact),
                null,
                R.drawable.ic_btn_back,
                getString(R.string.done))

        toolbar.setActionVisibility(false)

        // Enabled from the start because the only entry begins selected.
        setDoneEnabled(true)

        listPhoneNumber = mutableListOf()

        intent.extras?.getParcelable<Contact>(contactKey)?.let {
            contact = it
        }

        tv_name.text = contact?.name

        // Only the contact's normalized number is listed; without the extra, the single entry
        // holds a null number.
        listPhoneNumber?.add(Pair(contact?.normalizedNumber, true))

        adapter = PhoneNumberAdapter(this, listPhoneNumber, false)

        rvPhoneNumber.layoutManager = LinearLayoutManager(this)

        rvPhoneNumber.adapter = adapter
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)

        disposables?.plusAssign(toolbar.createObservable(ToolbarGalmevan.ActionType.TEXT_ACTION).subscribe({
            // Rebuilt on each tap so earlier taps leave nothing behind; entries with a null number
            // are skipped.
            selectedPhoneNumbers = mutableListOf()

            listPhoneNumber?.forEach {
                if (it.second == true) it.first?.let { selectedPhoneNumbers?.add(it) }
            }

            // With nothing selected the tap is ignored and the screen stays open.
            if ((selectedPhoneNumbers?.size ?: 0) > 0) {
                val intent = Intent().apply {
                    putExtra(nameKey, contact?.name)

                    // Uses the list's toString with all spaces removed, so [123, 456] is sent as
                    // "[123,456]"; spaces inside a number are removed as well.
                    putExtra(phoneKey, selectedPhoneNumbers.toString().replace(" ", ""))
                }

                setResult(Activity.RESULT_OK, intent)

                finish()
            }
        }))
    }

    override fun getLayoutResId() = R.layout.activity_send_contact

    /**
     * Shows and enables the Done action, or hides it.
     */
    private fun setDoneEnabled(enabled: Boolean) {
        setActionEnabled(enabled)
    }
}
