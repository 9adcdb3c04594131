package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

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
import me.galmevan.core.testing.Ui;

/** Files and media jobs (F1–F11) from the screens that start them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoginResponse ana;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ana = Backend.createTeam("ana@example.com", "Ana", "Files Team", "files-team");
        Backend.signInOnDevice(ana);
        // The user has granted the media permissions the screens ask for.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The cloud files screen as the home screen's storage entry opens it (TeamJobsTest taps that entry). */
    private StorageFilesListActivity storage() {
        return Robolectric.buildActivity(StorageFilesListActivity.class,
                new Intent(context, StorageFilesListActivity.class)).setup().get();
    }

    /** Taps the add button and the named option of the picker options it shows. */
    private void pickWith(StorageFilesListActivity screen, int option) {
        Ui.tap(screen, R.id.fabPickFile);
        Dialog options = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("FILE_PICKER_OPTION_TAG")).getDialog();
        Ui.tapText(options.getWindow().getDecorView(), context.getString(option));
    }

    /** Long-presses the file's row and taps Delete in its options, then in the confirmation, which it returns. */
    private Dialog deleteFromItsOptions(StorageFilesListActivity screen, String name) {
        Ui.longPressText(screen.getWindow().getDecorView(), name);
        Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.tapText(confirm.getWindow().getDecorView(), context.getString(R.string.delete));
        return confirm;
    }

    private static void tapDone(android.app.Activity screen) {
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) screen.findViewById(R.id.layoutToolbar)).getTxtActionButton1());
    }

    private JsonArray serverFiles() throws Exception {
        return Backend.as(Backend.token(ana)).get("users/me/files").getAsJsonObject().getAsJsonArray("data");
    }

    /** F1: the cloud files screen lists the server's files; delete from a file's options removes it there. */
    @Test
    public void storageListsFilesAndDeletesOne() throws Exception {
        Backend.upload(Backend.token(ana), "users/me/files", "quarterly report.pdf", "application/pdf", new byte[2048]);
        org.robolectric.android.controller.ActivityController<StorageFilesListActivity> shown = Robolectric.buildActivity(
                StorageFilesListActivity.class, new Intent(context, StorageFilesListActivity.class)).setup();
        Backend.await(() -> Ui.shows(shown.get(), "quarterly report.pdf"));
        // Turned while the confirmation shows, the screen is made anew: the confirmation closes rather than show empty.
        Ui.longPressText(shown.get().getWindow().getDecorView(), "quarterly report.pdf");
        Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.delete));
        Dialog asked = ShadowDialog.getLatestDialog();
        shown.recreate();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        StorageFilesListActivity screen = shown.get();
        Backend.await(() -> Ui.shows(screen, "quarterly report.pdf"));

        deleteFromItsOptions(screen, "quarterly report.pdf");
        Backend.await(() -> !Ui.shows(screen, "quarterly report.pdf"));
        assertEquals(0, serverFiles().size());
    }

    /** What Android does with the uploads the app starts: creates the upload service with each start intent. */
    /**
     * Runs the chat upload the app started; its result sends the message, which the peer's one chat
     * then shows as its latest, with the upload's address.
     */
    static void uploadedThenSentTo(LoginResponse peer) {
        runUploads();
        Backend.await(() -> !com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("update_status_job").isEmpty());
        Backend.runScheduledJobs("update_status_job");
        Backend.await(() -> {
            try {
                com.google.gson.JsonArray recent = Backend.as(Backend.token(peer)).get("users/me/chats/recent")
                        .getAsJsonObject().getAsJsonArray("data");
                com.google.gson.JsonObject body = recent.size() == 1
                        ? recent.get(0).getAsJsonObject().getAsJsonObject("message").getAsJsonObject("body") : null;
                return body != null && body.has("file_url") && body.get("file_url").getAsString().contains("/uploads/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void runUploads() {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
            if (net.gotev.uploadservice.UploadService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(net.gotev.uploadservice.UploadService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * F1: a photo picked with the cloud files' file option, previewed and confirmed, is uploaded to the server's storage
     * with its thumbnail; the uploaded file then lists once, not as failed.
     */
    @Test
    public void pickedPhotoIsPreviewedThenUploadedToStorage() throws Exception {
        StorageFilesListActivity screen = storage();
        pickWith(screen, R.string.attach_a_file);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(screen);
        java.io.File photo = new java.io.File(context.getCacheDir(), "whiteboard.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", photo.getAbsolutePath()));

        Intent open = shadow.getNextStartedActivityForResult().intent;
        PickedMediaPreviewActivity preview = Robolectric.buildActivity(PickedMediaPreviewActivity.class, open).setup().get();
        tapDone(preview);
        shadow.receiveResult(open, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(preview).getResultIntent());
        runUploads();
        Backend.await(() -> {
            try {
                return serverFiles().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        com.google.gson.JsonObject stored = serverFiles().get(0).getAsJsonObject();
        assertEquals("whiteboard.jpg", stored.get("original_name").getAsString());
        assertTrue(stored.has("thumbnail_url"));
        StorageFilesListActivity again = storage();
        Backend.await(() -> Ui.shows(again, "whiteboard.jpg"));
        assertFalse(Ui.shows(again, context.getString(R.string.file_upload_failed_label)));
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rvFiles)).getAdapter().getItemCount());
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

    /** Allows what the screen asked for in the system's permission dialog, as the user does. */
    private static void allow(android.app.Activity screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult dialog = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.intent.getAction());
        String[] asked = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        screen.getFragmentManager().findFragmentByTag("RxPermissionsRequest")
                .onRequestPermissionsResult(dialog.requestCode, asked, new int[asked.length]);
    }

    /** F7: the contact list asks for the address book and reads it sorted by name; picking one and Done returns its name and number. */
    @Test
    public void contactListSendsThePickedContact() {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.contacts", new AddressBook());
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(context, ContactListActivity.class)).setup().get();
        allow(list);
        Backend.await(() -> Ui.shows(list, "adi") && Ui.shows(list, "Budi"));
        Ui.tapText(list, "adi");
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SendContactActivity.class.getName(), next.getComponent().getClassName());

        SendContactActivity send = Robolectric.buildActivity(SendContactActivity.class, next).setup().get();
        tapDone(send);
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
        assertEquals("Budi", Ui.text(detail, R.id.tv_name));

        Ui.tapText(detail, context.getString(R.string.add_contact));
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
        Backend.upload(Backend.token(ana), "users/me/files", "beach.jpg", "image/jpeg", new byte[4096]);
        StorageFilesListActivity screen = storage();
        Backend.await(() -> Ui.shows(screen, "beach.jpg"));
        Ui.tapText(screen, "beach.jpg");
        org.robolectric.shadows.ShadowActivity shadowList = org.robolectric.Shadows.shadowOf(screen);
        Backend.await(() -> shadowList.peekNextStartedActivityForResult() != null);
        Intent open = shadowList.getNextStartedActivityForResult().intent;
        assertEquals(StorageFilePreviewActivity.class.getName(), open.getComponent().getClassName());

        StorageFilePreviewActivity preview = Robolectric.buildActivity(StorageFilePreviewActivity.class, open).setup().get();
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) preview.findViewById(R.id.layoutToolbar)).getImgActionButton1());
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener()
                .onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete_file));
        Backend.await(preview::isFinishing);
        assertEquals(0, serverFiles().size());
        assertEquals("beach.jpg", ((me.galmevan.core.database.model.StorageFile) org.robolectric.Shadows.shadowOf(preview)
                .getResultIntent().getParcelableExtra(StorageFilePreviewActivity.Companion.getSTORAGE_FILE_EXTRA_KEY())).getName());
    }

    /** The personal chat's presenter from the app's component, on the thread, attached to its screen. */
    private app.chat.data.BaseConversationPresenter<?> chatPresenter(me.galmevan.core.database.model.ConversationThread thread) {
        PersonalConversationActivity chat = Robolectric.buildActivity(PersonalConversationActivity.class,
                PersonalConversationActivity.Companion.createIntent(context, thread)).get();
        me.galmevan.app.GalmevanApplication.Companion.requireAppComponent().inject(chat);
        app.chat.data.BaseConversationPresenter<?> presenter = (app.chat.data.BaseConversationPresenter<?>) chat.getPresenter();
        presenter.setThread(thread);
        presenter.attach(chat, "chat");
        return presenter;
    }

    /**
     * F5, F10: a photo picked from the gallery through the chat's attachment picker is captioned,
     * uploaded in the background, and the upload's result sends it to the peer with its server URL.
     */
    @Test
    public void photoPickedInAChatIsUploadedThenSent() throws Exception {
        LoginResponse budi = Backend.join("budi@example.com", "files-team");
        me.galmevan.app.main.TeamDependencies team = new me.galmevan.app.main.TeamDependencies();
        me.galmevan.app.GalmevanApplication.Companion.requireAppComponent().inject(team);
        team.webSocketConnection.reconnect(false);
        Backend.await(() -> team.webSocketConnection.getConnectionState() == app.message.processor.ConnectionState.SUBSCRIBED);
        me.galmevan.core.database.model.ConversationThread thread = new me.galmevan.core.database.model.ConversationThread(
                budi.getUser().getUserID(), "Budi", 1, 0L);
        PersonalConversationActivity chat = Robolectric.buildActivity(PersonalConversationActivity.class,
                PersonalConversationActivity.Companion.createIntent(context, thread)).setup().get();
        org.robolectric.shadows.ShadowActivity shadowChat = org.robolectric.Shadows.shadowOf(chat);
        Ui.tap(chat, R.id.attachment_btn);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        Ui.tapText(chat, chat.getString(R.string.attach_from_gallery));
        Intent toPreview = shadowChat.getNextStartedActivityForResult().intent;
        // The picker closes once an attachment is chosen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(chat.findViewById(R.id.attachmentPicker).isShown());

        SendMediaPreviewActivity preview = Robolectric.buildActivity(SendMediaPreviewActivity.class, toPreview).setup().get();
        org.robolectric.shadows.ShadowActivity shadowPreview = org.robolectric.Shadows.shadowOf(preview);
        java.io.File photo = new java.io.File(context.getCacheDir(), "dock.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowPreview.receiveResult(shadowPreview.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        ((TextView) preview.findViewById(R.id.input_message_et)).setText("at the dock");
        Ui.tap(preview, R.id.send_btn);
        Backend.await(preview::isFinishing);
        me.galmevan.core.database.model.UploadMediaMessage.ImageMediaMessage image =
                (me.galmevan.core.database.model.UploadMediaMessage.ImageMediaMessage) ((java.util.List<?>) shadowPreview
                        .getResultIntent().getSerializableExtra("EXTRA_LIST_MEDIA_MESSAGE")).get(0);
        assertEquals("at the dock", image.getCaption());
        shadowChat.receiveResult(toPreview, android.app.Activity.RESULT_OK, shadowPreview.getResultIntent());
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.recyclerView), "at the dock"));
        uploadedThenSentTo(budi);
    }

    /** A chat photo whose upload fails (its file is gone) is marked failed by the upload's result, not sent. */
    @Test
    public void failedUploadMarksTheChatPhotoFailed() {
        me.galmevan.core.database.model.ConversationThread thread =
                new me.galmevan.core.database.model.ConversationThread("peer-1", "Budi", 1, 0L);
        me.galmevan.core.database.model.MessageBuilder builder = new me.galmevan.core.database.model.MessageBuilder().id(1);
        chatPresenter(thread).sendImageMessage(builder, new java.io.File(context.getCacheDir(), "gone.jpg").getPath(),
                "", "64x48", 10L, new byte[] {1});
        me.galmevan.app.main.TeamDependencies team = new me.galmevan.app.main.TeamDependencies();
        me.galmevan.app.GalmevanApplication.Companion.requireAppComponent().inject(team);
        me.galmevan.core.database.model.Message[] picture = new me.galmevan.core.database.model.Message[1];
        Backend.await(() -> (picture[0] = team.messageRepository.fetchLatestMessage().blockingGet()).getMessageType() == 5);
        assertEquals(me.galmevan.core.database.model.Message.STATUS_UPLOADING_OR_DOWNLOADING, picture[0].getMediaStatus());
        runUploads();
        Backend.await(() -> !com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("update_status_job").isEmpty());
        String photoId = com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("update_status_job")
                .iterator().next().getExtras().getString(app.chat.job.SocketConnectionJob.UPLOAD_ID, "");
        Backend.runScheduledJobs("update_status_job");
        Backend.await(() -> team.messageRepository.findMessageById(photoId).getMediaStatus()
                == me.galmevan.core.database.model.Message.STATUS_UPLOAD_OR_DOWNLOAD_FAILED);
    }

    /** Budi, a teammate, sends Ana a photo over the socket as the app does. */
    private LoginResponse photoSentByBudi() throws Exception {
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
        photo.addProperty("to", ana.getUser().getUserID());
        photo.add("attr", attr);
        photo.add("body", body);
        Backend.send(budi, photo);
        return budi;
    }

    /** The media tab of Ana's chat with Budi, as the chat screens open it, once it shows one tile. */
    private RecyclerView sharedMediaWith(LoginResponse budi) {
        me.galmevan.core.database.model.ConversationThread thread = new me.galmevan.core.database.model.ConversationThread(
                budi.getUser().getUserID(), "Budi", 1, 0L);
        SharedMediaActivity shared = Robolectric.buildActivity(SharedMediaActivity.class,
                SharedMediaActivity.SharedMediaIntentFactory.createIntent(context, thread)).setup().get();
        RecyclerView media = ((androidx.viewpager.widget.ViewPager) shared.findViewById(R.id.viewPager)).getChildAt(0)
                .findViewById(R.id.list);
        Backend.await(() -> media.getAdapter() != null && media.getAdapter().getItemCount() == 1 && media.getChildCount() == 1);
        return media;
    }

    private static me.galmevan.core.database.model.Message tile(RecyclerView media) {
        return ((me.galmevan.app.adapter.MessageAdapter2) media.getAdapter()).getMessages().get(0);
    }

    /** F3: a photo a teammate sent in the chat shows in the chat's shared media tab, read from the server. */
    @Test
    public void sharedMediaShowsThePhotoSentInTheChat() throws Exception {
        RecyclerView media = sharedMediaWith(photoSentByBudi());
        assertEquals(5, tile(media).getMessageType());
    }

    /** The device's media store: it takes the rows the app adds for saved images and videos. */
    public static final class DeviceMediaStore extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static java.io.File find(java.io.File dir, String name) {
        java.io.File[] children = dir == null ? null : dir.listFiles();
        for (java.io.File child : children == null ? new java.io.File[0] : children) {
            java.io.File found = child.isDirectory() ? find(child, name) : name.equals(child.getName()) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps Budi's photo in the shared media tab until it is on the device, then once more: the intent the tab starts. */
    private Intent downloadedPhotoOpened() throws Exception {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new DeviceMediaStore());
        // Android creates the manifest's providers when the app starts (OkDownload's hands it the context); Robolectric waits for a first use.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.medupmessenger.com.liulishuo.okdownload");
        RecyclerView media = sharedMediaWith(photoSentByBudi());
        Ui.tap(media.getChildAt(0).findViewById(R.id.iv_image));
        Backend.await(() -> {
            java.io.File saved = find(context.getFilesDir(), "p-photo-1.jpg");
            return saved != null && saved.length() == 1024;
        });
        org.robolectric.shadows.ShadowApplication started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        started.clearNextStartedActivities();
        Ui.tap(media.getChildAt(0).findViewById(R.id.iv_image));
        return started.getNextStartedActivity();
    }

    /** F11: tapping a shared photo not yet on the device downloads it (OkDownload) into the app's media files; the next tap opens it. */
    @Test
    public void tappingASharedPhotoDownloadsIt() throws Exception {
        assertEquals(MediaPreviewActivity.class.getName(), downloadedPhotoOpened().getComponent().getClassName());
    }

    /** F4: the full-screen viewer the shared media tab opens on a downloaded chat photo shows it. */
    @Test
    public void viewerShowsTheChatPhoto() throws Exception {
        MediaPreviewActivity viewer = Robolectric.buildActivity(MediaPreviewActivity.class, downloadedPhotoOpened()).setup().get();
        androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.fullscreen_view_pager);
        Backend.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
    }

    /**
     * F6: the cloud files' camera option opens the in-app camera, whose preview the camera binds
     * once it shows; the photo taken there comes back to the list and goes to the picked-media preview.
     */
    @Test
    public void cameraOptionTakesAPhotoThatGoesToPreview() throws Exception {
        StorageFilesListActivity screen = storage();
        pickWith(screen, R.string.attach_from_camera);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(screen);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CamActivity.class.getName(), camera.getComponent().getClassName());
        CamActivity cam = Robolectric.buildActivity(CamActivity.class, camera).setup().get();

        Ui.tap(cam, R.id.fab_take_photo);
        Backend.await(cam::isFinishing);
        org.robolectric.shadows.ShadowActivity shadowCam = org.robolectric.Shadows.shadowOf(cam);
        shadow.receiveResult(camera, shadowCam.getResultCode(), shadowCam.getResultIntent());
        Intent preview = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PickedMediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        java.io.File photo = new java.io.File(preview.getStringExtra(PickedMediaPreviewActivity.Companion.getMEDIA_PATH_KEY()));
        assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
    }

    /** F6: the camera's media switch turns it to the video camera. */
    @Test
    public void cameraSwitchesToVideo() {
        CamActivity cam = Robolectric.buildActivity(CamActivity.class, new Intent(context, CamActivity.class)).setup().get();
        Ui.tap(cam, R.id.btn_switch_media);
        assertTrue(cam.findViewById(R.id.fab_record_video).isShown());
    }

    /**
     * F9, the part that runs here: the location picker takes the device's fix and sends it back to
     * the chat. (The map itself needs Google Play services on a device.)
     */
    @Test
    public void locationPickerSendsTheDevicesFix() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class,
                new Intent(context, LocationPickerActivity.class)).setup().get();
        allow(picker);
        android.location.LocationManager locations = (android.location.LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(
                me.galmevan.app.util.location.LocationHelper.Companion.getDefaultLocationProvider());
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(locations).simulateLocation(here);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The first fix searches the places around it: the server's five venues and the add row.
        RecyclerView places = picker.findViewById(R.id.listItem);
        Backend.await(() -> places.getAdapter().getItemCount() == 6);

        Ui.tap(picker, R.id.btnCurrentLocation);
        assertTrue(picker.isFinishing());
        double[] sent = org.robolectric.Shadows.shadowOf(picker).getResultIntent()
                .getDoubleArrayExtra(LocationPickerActivity.Companion.getLatLngKey());
        assertEquals(-6.2, sent[0], 1e-9);
        assertEquals(106.8, sent[1], 1e-9);
    }

    /** A delete the server refuses (the file went from another device) keeps the row and shows an error. */
    @Test
    public void deleteRefusedByTheServerKeepsTheRow() throws Exception {
        String id = Backend.upload(Backend.token(ana), "users/me/files", "old notes.txt", "text/plain", new byte[10])
                .getAsJsonObject().get("id").getAsString();
        StorageFilesListActivity screen = storage();
        Backend.await(() -> Ui.shows(screen, "old notes.txt"));
        Backend.as(Backend.token(ana)).delete("users/me/files/" + id);

        Dialog confirm = deleteFromItsOptions(screen, "old notes.txt");
        Backend.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.shows(screen, "old notes.txt"));
    }

    /** A contact whose only number is unticked is not sent: Done goes away and the screen stays open. */
    @Test
    public void contactWithNoNumberTickedIsNotSent() {
        Intent open = new Intent(context, SendContactActivity.class).putExtra(SendContactActivity.Companion.getContact(),
                new me.galmevan.core.database.model.Contact("Budi", "+62 811 2222"));
        SendContactActivity send = Robolectric.buildActivity(SendContactActivity.class, open).setup().get();
        assertTrue(Ui.shows(send, context.getString(R.string.done)));
        Ui.tap(send, R.id.btn_check);
        assertFalse(Ui.shows(send, context.getString(R.string.done)));
        assertFalse(send.isFinishing());
    }

    /** A picked file of no known media type cancels the send preview instead of sending it. */
    @Test
    public void pickedFileOfUnknownTypeCancelsThePreview() {
        me.galmevan.core.database.model.ConversationThread thread =
                new me.galmevan.core.database.model.ConversationThread("peer-1", "Budi", 1, 0L);
        SendMediaPreviewActivity preview = Robolectric.buildActivity(SendMediaPreviewActivity.class,
                SendMediaPreviewActivity.Companion.createIntent(context, thread, true)).setup().get();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(preview);
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(new java.io.File(context.getCacheDir(), "backup.zzq").getAbsolutePath());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        assertTrue(preview.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
