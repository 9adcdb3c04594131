/*
 * Lists the device's contacts for sending one, after asking for read access. initView builds the
 * list, adapter and fast scroller, requests the permission and wires search. The presenter then
 * calls showContacts, which sorts the contacts by name and refills the list the adapter was built
 * with. Tapping a contact opens SendContactActivity for a result, and an OK result is passed on to
 * this screen's caller before the screen closes.
 */
package me.galmevan.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_contact_list.*
import me.galmevan.app.adapter.ContactsAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.contacts.ContactsLoaderPresenter
import me.galmevan.app.contacts.ContactsLoaderView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.database.model.Contact
import me.galmevan.core.util.view.updateVisibility
import java.util.Collections

class ContactListActivity : BaseActivity<ContactsLoaderPresenter>(),
    ContactsLoaderView,
    ContactsAdapter.OnContactClickListener {

    private lateinit var contactAdapter: ContactsAdapter
    /**
     * This one list object is handed to the adapter in initView and is afterwards only cleared and
     * refilled, never reassigned.
     */
    private lateinit var contacts: MutableList<Contact>

    override fun getLayoutResId(): Int {
        return R.layout.activity_contact_list
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar.showWithActionImage(
            this,
            getString(R.string.send_contact),
            R.drawable.ic_searches
        )

        layoutNoData.show(
            getString(R.string.no_contact_available),
            getString(R.string.you_must_have_one_contact_to_share),
            R.drawable.ic_defaultemptycontact
        )
        // contacts must exist before the adapter is built, because the adapter receives it; if the
        // permission is denied, loadContacts never runs and the list stays empty.
        contacts = ArrayList()
        contactAdapter = ContactsAdapter(this, contacts)
        setupRecyclerView()
        // The address book is read once the user allows it.
        disposables?.add(permissionsOrCreate.request(Manifest.permission.READ_CONTACTS)
            .subscribe { granted -> if (granted) presenter.loadContacts(contentResolver) })

        setupSearch()
    }

    private fun setupRecyclerView() {

        rvContacts.adapter = contactAdapter
        rvContacts.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {

            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                super.onLayoutChildren(recycler, state)
                // show the fast scroller only when the list does not fit on screen
                when (val firstVisibleItemPosition = findFirstVisibleItemPosition()) {
                    0 -> {
                        // With firstVisibleItemPosition 0 and findLastVisibleItemPosition() returning 11, twelve rows fit,
                        // so the scroller appears only from 13 items.
                        val lastVisibleItemPosition = findLastVisibleItemPosition() - firstVisibleItemPosition
                        fastScroller.updateVisibility(contactAdapter.itemCount > lastVisibleItemPosition + 1)
                    }
                    RecyclerView.NO_POSITION -> {
                        fastScroller.updateVisibility(false)
                    }
                }
            }
        }

        //fastScroller
        fastScroller.setRecyclerView(rvContacts)
        fastScroller.setViews(
            R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle
        )
    }

    @SuppressLint("CheckResult")
    private fun setupSearch() {
        // searchObservable is connectable, so the subscriber is attached before connect() to miss
        // no emission; each emission filters by the input's current text, not by the emitted
        // value.
        toolbar.searchObservable
            .subscribe {
            contactAdapter.filter(toolbar.inputSearch.text.toString())
        }
        toolbar.searchObservable.connect()

        toolbar.inputSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // The keyboard's search key hides the keyboard and filters at once, and returning true
            // consumes it; any other action returns false and keeps its default handling.
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(this@ContactListActivity)
                    contactAdapter.filter(toolbar.inputSearch.text.toString())
                    return true
                }
                return false
            }
        })

    }


    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        disposables?.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
            .subscribe {
                toolbar.toggleSearch()
            })
    }

    override fun showContactCount(count: Int) {
        // The argument is assigned unchanged as layoutNoData's visibility; showContacts passes 8.
        layoutNoData.visibility = count
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Any OK result, whatever its request code, is passed with the same intent to the activity
        // that opened this one, and this screen closes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun showContacts(contacts: List<Contact>) {
        showContactCount(8)
        this.contacts.clear()

        // Collections.sort orders the passed list in place before it is copied into contacts, and
        // notifyDataSetChanged redraws every row.
        Collections.sort(contacts, ContactNameComparator)
        this.contacts.addAll(contacts)
        contactAdapter.notifyDataSetChanged()
    }


    private object ContactNameComparator : Comparator<Contact> {
        override fun compare(contact1: Contact, contact2: Contact): Int {
            // Names are compared upper-cased, so "bob" against "Alice" compares "BOB" with "ALICE"
            // and Alice comes first; a null name counts as empty and sorts ahead of any non-empty
            // name.
            return contact1.name.orEmpty().toUpperCase().compareTo(contact2.name.orEmpty().toUpperCase())
        }

    }

    companion object {
        private var contactTypeKey = "contact_type"
        val contactType: String
            get() = contactTypeKey
    }

    override fun onContactClick(contact: Contact) {
        // The contact goes as an extra under SendContactActivity.contact with request code 0, and
        // its result returns through onActivityResult.
        startActivityForResult(Intent(this, SendContactActivity::class.java)
            .putExtra(SendContactActivity.contact, contact), 0)
    }
}
