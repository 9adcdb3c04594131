/*
 * Shows one contact passed in the intent with its phone number and lets the user add it to the
 * device address book through the system insert screen. initView reads the optional Contact,
 * setupPhoneNumbers builds a one-row list for PhoneNumberAdapter, and the add button calls
 * launchAddContact. When the insert screen returns RESULT_OK, onActivityResult looks up the saved
 * contact, reads its first phone number and adds a country prefix to local forms. It then hands
 * the name and number to presenter.pickContact.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Parcelable
import android.provider.ContactsContract
import androidx.core.util.Pair
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_contact_detail.*
import me.galmevan.app.threads.contacts.picker.ContactPickerPresenter
import me.galmevan.app.threads.contacts.picker.ContactPickerView
import me.galmevan.app.adapter.PhoneNumberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.core.database.model.Contact
import me.galmevan.app.GalmevanApplication

class ContactDetailActivity : BaseActivity<ContactPickerPresenter>(), PhoneNumberAdapter.PhoneNumberListener,
    ContactPickerView {

    // INITIALIZE VARIABLE //
    private lateinit var adapter: PhoneNumberAdapter
    /**
     * Each entry pairs a number's display text with a flag; this screen always adds false.
     */
    private lateinit var items: MutableList<Pair<String, Boolean>>
    private var contact: Contact? = null

    /**
     * requestCode is passed to startActivityForResult and checked again in onActivityResult to
     * recognise the insert screen's result.
     */
    companion object {

        // GET EXTRAS KEY NAME FOR CONTACT //
        val extrasKey = "contact_extras"

        // REQUEST CODE FOR PICK CONTACT //
        val requestCode = 67

        /**
         * The key of the contact extra, as the message rows that open this screen ask for it.
         */
        fun contactExtraKey(): String = extrasKey

        /**
         * Returns the same key as contactExtraKey, so callers can use either one.
         */
        fun getContactExtraKey(): String = extrasKey

    }

    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    override fun initView() {

        // SET TOOLBAR TITLE //
        toolbar2.setTitle(this, getString(R.string.view_contact))

        // GET CONTACT FROM INTENT //
        intent.getParcelableExtra<Parcelable>(extrasKey).let {
            // A missing extra leaves contact null, and the screen then shows no name and an empty
            // number list.
            if(it != null) {
                contact = it as Contact
            }
        }

        // DISPLAY CONTACT NAME TEXT VIEW //
        tv_name.text = contact?.name

        // SETUP PHONE NUMBERS //
        setupPhoneNumbers()

        // BUTTON ADD CONTACT CLICK HANDLER //
        btnAddContact.setOnClickListener {
            launchAddContact()
        }
    }

    private fun setupPhoneNumbers() {

        // The list is rebuilt on each call, so earlier rows never carry over.
        items = ArrayList()

        if(contact != null) {
            // When a contact is present its normalizedNumber must be non-null, or the !! throws.
            // Commas and brackets are stripped, e.g. "[+62812,345]" becomes "+62812345".
            contact!!.normalizedNumber!!.let {
                items.add(Pair(it.replace(",", "").replace("[", "").replace("]", ""), false))
            }
        }
        adapter = PhoneNumberAdapter(this, items, true)
        rvPhoneNumber.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rvPhoneNumber.adapter = adapter
    }

        // PHONE NUMBER ADAPTER // MARK: onItemToggled
    override fun onItemToggled(position: Int) {}

        // BUTTON ADD CONTACT CLICK LISTENER //
    private fun launchAddContact() {
        Intent(Intent.ACTION_INSERT).apply {

            // With this contacts content type, ACTION_INSERT opens the system form for creating a
            // new contact.
            type = ContactsContract.Contacts.CONTENT_TYPE

            // The DATA extra takes a list of data rows to prefill; here it holds a single phone
            // row.
            putParcelableArrayListExtra(
                ContactsContract.Intents.Insert.DATA,
                ArrayList<ContentValues>().apply {
                    add(ContentValues().apply {
                        put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        )
                        // Without a contact the row carries only its mimetype, so the form opens
                        // with no number.
                        if(contact != null) {
                            contact!!.normalizedNumber!!.let {
                                put(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    it.replace(",", "").replace("[", "").replace("]", "")
                                )
                            }
                        }
                    })
                }
            )

            // This extra asks the contacts app to return here once saving completes, rather than
            // stay on the new contact.
            putExtra("finishActivityOnSaveCompleted", true)

            // SET CONTACT NAME //
            putExtra(ContactsContract.Intents.Insert.NAME, contact?.name)
        }.also { intent ->
            startActivityForResult(intent, requestCode)
        }
    }

    @SuppressLint("Recycle")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ContactDetailActivity.requestCode) {

            if (data != null) {

                val contactUri = data.data

                if (contactUri != null) {

                    // The returned URI points at the saved contact; its first row gives the _ID
                    // used to find its numbers.
                    val cursor = contentResolver.query(contactUri, null, null, null, null)

                    if(cursor != null) {

                        cursor.moveToFirst()

                        // GET CONTACT ID FROM CURSOR //
                        val contactId = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts._ID)
                        )

                        // INITIALIZE ANOTHER CURSOR //
                        val numberCursor = contentResolver.query(
                            // URI FOR CONTENT FROM PHONE //
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            // NO PROJECTION //
                            null,
                            // SELECTION WHERE CURRENT CONTACT ID IS EQUAL GIVEN CONTACT ID //
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            // USE CONTACT ID AS SELECTION ARGUMENTS //
                            arrayOf(contactId),
                            // NO SORT ORDER //
                            null
                        )

                        // A null cursor counts as zero rows, so a contact without phone numbers is
                        // never passed to the presenter.
                        if ((numberCursor?.count ?: 0) > 0) {

                            // MOVE TO FIRST ITEM ON CURSOR //
                            numberCursor?.moveToFirst()
                            // GET PHONE NUMBER FROM CURSOR //
                            var number = numberCursor?.getString(
                                    numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                )
                                ?.replace(" ", "")?.replace("-", "")

                            // CHECK IF NUMBER IS START WITH "08" AND STILL NO COUNTRY CODE // REPLACE WITH "+628..."
                            if (number?.substring(0, 2) == "08" && !number.contains("+")) {
                                // A leading "0" is replaced by the +62 prefix: "0812345" keeps
                                // "12345" after its first two chars and becomes "+62812345".
                                number = "+628" + number.substring(2, number.length)
                            }
                            else if(number?.substring(0, 3) == "628" && !number.contains("+")) {
                                // A number that already starts with "628" but lacks "+" gets the
                                // same form: "62812345" becomes "+62812345".
                                number = "+628" + number.substring(3, number.length)
                            }

                            if (number != null) {
                                // The display name comes from the first cursor's row, and the
                                // number comes only from the first phone row.
                                presenter.pickContact(
                                    cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                                    ),
                                    number
                                )
                            }
                        }

                        // CLOSE NUMBER CURSOR //
                        numberCursor?.close()
                        // CLOSE CURSOR //
                        cursor.close()
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_contact_detail
    }

}
