package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.medupmessenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** Files and media jobs (F1–F11) from the screens that start them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoginResponse me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Backend.createTeam("ana@example.com", "Ana", "Files Team", "files-team");
        Backend.signInOnDevice(me);
        // The user has granted the media permissions the screens ask for.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private JsonArray serverFiles() throws Exception {
        return Backend.as(Backend.token(me)).get("users/me/files").getAsJsonObject().getAsJsonArray("data");
    }

    /** F1: the cloud files screen lists the server's files; delete from a file's options removes it there. */
    @Test
    public void storageListsFilesAndDeletesOne() throws Exception {
        Backend.upload(Backend.token(me), "users/me/files", "quarterly report.pdf", "application/pdf", new byte[2048]);
        StorageFilesListActivity screen = Robolectric.buildActivity(StorageFilesListActivity.class,
                new Intent(context, StorageFilesListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("quarterly report.pdf",
                ((TextView) list.getChildAt(0).findViewById(R.id.document_name)).getText().toString());

        list.getChildAt(0).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.txtDeleteFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, serverFiles().size());
    }

    /** The device's address book: rows of number and display name. */
    public static final class AddressBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            for (String[] row : new String[][]{{"+62 811 2222", "Budi"}, {"+62 811 1111", "adi"}}) {
                rows.addRow(projection[0].equals("data1") ? new Object[]{row[0], row[1]} : new Object[]{row[1], row[0]});
            }
            return rows;
        }
    }

    /** F7: the contact list reads the address book sorted by name; picking one and Done returns its name and number. */
    @Test
    public void contactListSendsThePickedContact() {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.contacts", new AddressBook());
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(context, ContactListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvContacts);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SendContactActivity.class.getName(), next.getComponent().getClassName());

        SendContactActivity send = Robolectric.buildActivity(SendContactActivity.class, next).setup().get();
        ((me.galmevan.app.ui.view.ToolbarGalmevan) send.findViewById(R.id.layoutToolbar)).getTxtActionButton1().performClick();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(send);
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("adi", shadow.getResultIntent().getStringExtra(SendContactActivity.Companion.getNameKey()));
        assertEquals("[+628111111]", shadow.getResultIntent().getStringExtra(SendContactActivity.Companion.getPhoneKey()));
    }

    /** F8: a received contact shows its name and number; Add contact opens the address book's insert form with both. */
    @Test
    public void receivedContactOpensTheInsertForm() {
        Intent open = new Intent(context, ContactDetailActivity.class).putExtra(
                ContactDetailActivity.Companion.getContactExtraKey(),
                new me.galmevan.core.database.model.Contact("Budi", "[+628112222]"));
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        assertEquals("Budi", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

        detail.findViewById(R.id.btnAddContact).performClick();
        Intent insert = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Budi", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
        android.content.ContentValues phone = (android.content.ContentValues) insert
                .getParcelableArrayListExtra(android.provider.ContactsContract.Intents.Insert.DATA).get(0);
        assertEquals("+628112222", phone.getAsString(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    /** F2: tapping a stored image downloads it and opens its preview; Delete there removes it from the server. */
    @Test
    public void storedImageOpensInPreviewAndDeletes() throws Exception {
        Backend.upload(Backend.token(me), "users/me/files", "beach.jpg", "image/jpeg", new byte[4096]);
        StorageFilesListActivity screen = Robolectric.buildActivity(StorageFilesListActivity.class,
                new Intent(context, StorageFilesListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity shadowList = org.robolectric.Shadows.shadowOf(screen);
        Backend.await(() -> shadowList.peekNextStartedActivityForResult() != null);
        Intent open = shadowList.getNextStartedActivityForResult().intent;
        assertEquals(StorageFilePreviewActivity.class.getName(), open.getComponent().getClassName());

        StorageFilePreviewActivity preview = Robolectric.buildActivity(StorageFilePreviewActivity.class, open).setup().get();
        ((me.galmevan.app.ui.view.ToolbarGalmevan) preview.findViewById(R.id.layoutToolbar)).getImgActionButton1().performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete_file));
        Backend.await(preview::isFinishing);
        assertEquals(0, serverFiles().size());
        assertEquals("beach.jpg", ((me.galmevan.core.database.model.StorageFile) org.robolectric.Shadows.shadowOf(preview)
                .getResultIntent().getParcelableExtra(StorageFilePreviewActivity.Companion.getSTORAGE_FILE_EXTRA_KEY())).getName());
    }

    /** F5: the chat's gallery attachment picks a photo, takes a caption and returns the image message to send. */
    @Test
    public void pickedPhotoReturnsCaptionedImageMessage() throws Exception {
        me.galmevan.core.database.model.ConversationThread thread =
                new me.galmevan.core.database.model.ConversationThread("peer-1", "Budi", 1, 0L);
        SendMediaPreviewActivity preview = Robolectric.buildActivity(SendMediaPreviewActivity.class,
                SendMediaPreviewActivity.Companion.createIntent(context, thread, true)).setup().get();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(preview);
        Intent picker = shadow.getNextStartedActivityForResult().intent;

        java.io.File photo = new java.io.File(context.getCacheDir(), "sunset.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadow.receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        ((TextView) preview.findViewById(R.id.input_message_et)).setText("at the beach");
        preview.findViewById(R.id.send_btn).performClick();
        Backend.await(preview::isFinishing);

        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        java.util.List<?> sent = (java.util.List<?>) shadow.getResultIntent().getSerializableExtra("EXTRA_LIST_MEDIA_MESSAGE");
        me.galmevan.core.database.model.UploadMediaMessage.ImageMediaMessage image =
                (me.galmevan.core.database.model.UploadMediaMessage.ImageMediaMessage) sent.get(0);
        assertEquals("at the beach", image.getCaption());
        assertTrue(new java.io.File(image.getSavedPath()).length() > 0);
    }

    /** F3: a photo a teammate sent in the chat shows in the chat's shared media tab, read from the server. */
    @Test
    public void sharedMediaShowsThePhotoSentInTheChat() throws Exception {
        LoginResponse budi = Backend.join("budi@example.com", "files-team");
        String photoUrl = Backend.upload(Backend.token(budi), "users/me/files", "cat.jpg", "image/jpeg", new byte[1024])
                .getAsJsonObject().get("original_url").getAsString();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("type", 5);
        body.addProperty("text", "");
        body.addProperty("file_url", photoUrl);
        body.addProperty("file_name", "cat.jpg");
        body.addProperty("file_size", 1024);
        body.addProperty("file_dim", "64x48");
        com.google.gson.JsonObject attr = new com.google.gson.JsonObject();
        attr.addProperty("name", "Budi");
        com.google.gson.JsonObject photo = new com.google.gson.JsonObject();
        photo.addProperty("type", "personal");
        photo.addProperty("id", "p-photo-1");
        photo.addProperty("to", me.getUser().getUserID());
        photo.add("attr", attr);
        photo.add("body", body);
        Backend.sendOverSocket(Backend.token(budi), photo);

        me.galmevan.core.database.model.ConversationThread thread = new me.galmevan.core.database.model.ConversationThread(
                budi.getUser().getUserID(), "Budi", 1, 0L);
        SharedMediaActivity shared = Robolectric.buildActivity(SharedMediaActivity.class,
                SharedMediaActivity.SharedMediaIntentFactory.createIntent(context, thread)).setup().get();
        RecyclerView media = ((androidx.viewpager.widget.ViewPager) shared.findViewById(R.id.viewPager)).getChildAt(0)
                .findViewById(R.id.list);
        Backend.await(() -> media.getAdapter() != null && media.getAdapter().getItemCount() == 1);
    }
}
