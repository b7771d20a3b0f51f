/*
 * Runs the app's protocol jobs end to end under Robolectric against an in-process BackupServer
 * listening on a free local port. setUp registers host content providers and starts the server
 * with one user. It points DeviceInfo at that server through a parsed networkSettings element and
 * overwrites the static AppSettings state, so every test begins from the same phone. Tests log in
 * through ConnectionService with a proxy ConnectionView, back up and restore through SyncService,
 * and call request classes synchronously via run, which reads the outcome from the most recently
 * constructed Result. runUntil idles the main looper until a condition holds, so replies posted
 * there get delivered.
 */
package com.galravo.backup.Protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Xml;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.ContentCache;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;
import com.galravo.backup.Protocol.album.CreateAlbumRequest;
import com.galravo.backup.Protocol.album.DeleteAlbumItemsRequest;
import com.galravo.backup.Protocol.album.DeleteAlbumRequest;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;
import com.galravo.backup.Protocol.request.ContactsRequest;
import com.galravo.backup.Protocol.request.DeleteItemsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.ShareCreateRequest;
import com.galravo.backup.Protocol.request.SnapshotItemsRequest;
import com.galravo.backup.Protocol.request.SnapshotsRequest;
import com.galravo.backup.Protocol.request.ThumbnailRequest;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.DeviceConfigFactory;
import com.galravo.backup.devices.DeviceProfile;
import com.pelephone.cloud.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backupserver.BackupServer;
import hostproviders.CalendarProvider;
import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xmlpull.v1.XmlPullParser;

/**
 * The protocol jobs against the server stand-in, driven as ConnectionService and SyncService drive
 * them: login with a password or an SMS code, backup and restore through SyncService, and the cloud
 * requests through their request classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolJobsTest {

    private static final String PHONE = "0501234567";
    /**
     * ORs four content-type bit flags into one mask. The same mask is the backup and restore
     * selection and the itemsBitwise extra passed to SyncService, so all four types take part in
     * every sync.
     */
    private static final int ITEMS = ContentType.Contact.bitWise | ContentType.SMS.bitWise | ContentType.Meeting.bitWise | ContentType.Image_File.bitWise;

    private Application app;
    private ContentResolver cr;
    /**
     * Created and started anew in every setUp and stopped in tearDown, so no snapshots, albums or
     * codes carry over between tests.
     */
    private BackupServer server;
    /** The ConnectionView calls the login made, in order (with the message of a dialog shown). */
    private final List<String> viewCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants the contacts, SMS, calendar, storage and phone-state permissions up front, as on
        // a phone where the user already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Registers the host-side providers under the real authorities, so resolver calls on
        // ContactsContract, CalendarContract and Telephony.Sms URIs reach them.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
        cr = app.getContentResolver();
        // Port 0 lets the operating system pick a free port; getPort reads it back when the
        // network settings are built below.
        server = new BackupServer(0).start();
        // This number and the password "secret" are the pair that backup() and the password test
        // log in with.
        server.addUser(PHONE, "secret", PHONE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The profile built from the configured SDK, brand and model supplies the account name and
        // type for the calendar and raw contacts, and the picture folder used by photoDir.
        DeviceProfile phone = DeviceConfigFactory.buildConfiguration(AppSettings.osSdkVersion, AppSettings.deviceBrand, AppSettings.deviceModel);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Personal");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, phone.getAccountName());
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, phone.getAccountType());
        // Inserted under the profile's account. backup() later files its event under CALENDAR_ID
        // 1, which relies on this being the first calendar row in the provider.
        cr.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        // the app starts from its config files
        AppSettings.initialize(app);
        // this test's application and phone, whatever an earlier test in this process left behind
        AppSettings.appContext = app;
        // Set after initialize and before readProperties, so anything a previous test in the same
        // process stored in these statics is replaced.
        AppSettings.platformConfig = phone;
        AppSettings.calendarHelper = ContentCache.create(app);
        AppSettings.readProperties();
        // the log folder, as on a phone where the app has run before (another test may have fixed its path)
        new File(AppLog.logDirPath).mkdirs();
        // the config setting that names the server
        XmlPullParser parser = Xml.newPullParser();
        // The port is known only after the server starts, so the setting is written as an XML
        // element here. DeviceInfo.deserialize then reads it the way the app reads its config;
        // nextTag first moves the parser onto that element.
        parser.setInput(new StringReader("<networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"));
        parser.nextTag();
        DeviceInfo.deserialize(parser);
        // the user's settings: contacts, SMS, calendar and photos chosen, no auto backup, manual backup over cellular
        AppSettings.defaultProps.selectedItemsBitMaskBackup = AppSettings.defaultProps.selectedItemsBitMaskRestore = ITEMS;
        AppSettings.defaultProps.isAutoBackupEnabled = false;
        AppSettings.defaultProps.setManualBackupOverCellular(true);
        // ConnectionService keeps this count in a static field, so it is cleared for each test.
        ConnectionService.runningCount = 0;
        // Makes a connected mobile network the active one, which matches the
        // manual-backup-over-cellular choice above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Releases the server's port and data; the next test's setUp starts a new one.
        server.stop();
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        // The stored credentials are what the login from startLogin uses, since the LoginSession
        // passed there is built without arguments.
        AppSettings.defaultProps.setUsername(PHONE);
        AppSettings.defaultProps.setPassword("wrong");
        ConnectionService.ServiceBinder binder = startLogin(new LoginSession());
        // refused: the stored password is dropped and the login screen is asked for again
        runUntil(() -> viewCalls.contains("setIconResource"));
        assertFalse(binder.isLoggedIn());
        assertEquals("", AppSettings.defaultProps.getPassword());

        // After the refusal, the same binder logs in once the right password is stored.
        // lastActiveUser then records the user.
        AppSettings.defaultProps.setPassword("secret");
        binder.startAuthentication();
        runUntil(binder::isLoggedIn);
        assertEquals(PHONE, AppSettings.defaultProps.lastActiveUser);
    }

    @Test
    public void smsCodeLoginRefusesAWrongCode() throws Exception {
        // The session carries only the number, so the service waits for an SMS code. The server
        // keeps the last code it issued for that number, and the test reads it from there.
        LoginSession session = new LoginSession(PHONE, null);
        ConnectionService.ServiceBinder binder = startLogin(session);
        runUntil(binder::isWaitingForOtp);
        String code = server.getLastSmsCode(PHONE);
        assertNotNull(code);

        // Picks a six-digit code sure to differ from the issued one: an issued "000000" gives
        // "111111", and any other code gives "000000".
        session.setCode(code.equals("000000") ? "111111" : "000000");
        binder.startAuthentication();
        // The refusal shows as a dialog with the app's invalid-login message. The proxy view
        // records it as "showDialog " followed by that message.
        runUntil(() -> viewCalls.contains("showDialog " + app.getString(R.string.Invalid_login_details)));
        assertFalse(binder.isLoggedIn());

        // The real code still logs in on the same binder, so a wrong code does not end the wait
        // for one.
        session.setCode(code);
        binder.startAuthentication();
        runUntil(binder::isLoggedIn);
    }

    @Test
    public void backupStoresContactsSmsEventAndPhotoInASnapshot() throws Exception {
        String snapshotId = backup();

        // Listing with the snapshot's own id as the folder id gives its top level, which must hold
        // exactly one folder.
        SnapshotItemsRequest folders = run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, snapshotId, null));
        assertEquals(1, folders.getItems().size());
        // Listing that folder's id gives its files. The photo must be there under its name and
        // with its on-disk byte size, so the whole file reached the server.
        SnapshotItemsRequest files = run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, folders.getItems().get(0).getId(), null));
        assertEquals("IMG_0001.jpg", files.getItems().get(0).getName());
        assertEquals(new File(photoDir(), "IMG_0001.jpg").length(), files.getItems().get(0).getSize());

        // The server's copy of the contacts must hold both contacts added by backup().
        ContactsRequest contacts = run(new ContactsRequest(new Result<ContactsRequest>(), snapshotId, null, ""));
        assertEquals(2, contacts.getCount());
    }

    @Test
    public void aBackupAfterThePhotoIsDeletedOnThePhoneRunsToItsEnd() throws Exception {
        backup();
        assertTrue(new File(photoDir(), "IMG_0001.jpg").delete());
        // Zeroed so that a positive value after the second sync shows it ran to its end despite
        // the missing file.
        AppSettings.defaultProps.lastBackupDate = 0;
        sync("Backup");
        // set only when the sync was not stopped on the way
        assertTrue(AppSettings.defaultProps.lastBackupDate > 0);
    }

    @Test
    public void restoreWritesTheServerCopyIntoEmptyProviders() throws Exception {
        backup();
        // a fresh phone: empty providers and no sync state of the app's own
        cr.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        cr.delete(Telephony.Sms.CONTENT_URI, null, null);
        cr.delete(CalendarContract.Events.CONTENT_URI, null, null);
        // All three providers must be empty before restore, so every row counted afterwards was
        // written by restore.
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI) + count(Telephony.Sms.CONTENT_URI) + count(CalendarContract.Events.CONTENT_URI));
        // Clears the app's stored sync state as well, so restore cannot skip items it believes the
        // phone already has.
        AppSettings.resetApplicationData(true);

        sync("Restore");
        // Both contacts, the SMS body and the event title from backup() must come back from the
        // server.
        assertEquals(2, count(ContactsContract.RawContacts.CONTENT_URI));
        assertEquals("Hi there", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY));
        assertEquals("Dentist", column(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
    }

    @Test
    public void cloudRequestsBrowseAlbumShareAndDelete() throws Exception {
        String snapshotId = backup();
        // The only snapshot listed must be the one backup() returned.
        assertEquals(snapshotId, run(new SnapshotsRequest(app, new Result<SnapshotsRequest>())).getResponse().getSnapshots().get(0).getSnapshotId());
        SnapshotItemsRequest folders = run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, snapshotId, null));
        SnapShotItem2 photo = run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, folders.getItems().get(0).getId(), null)).getItems().get(0);

        // Built with a null callback, so it is started directly instead of through run. The longer
        // side must equal the 72-pixel bound: the 400 by 300 photo scaled to fit becomes 72 by 54.
        ThumbnailRequest thumbnail = new ThumbnailRequest(null, snapshotId, photo.getId(), 72, 72);
        thumbnail.startAsync(false);
        assertEquals(72, Math.max(thumbnail.getThumbnail().getWidth(), thumbnail.getThumbnail().getHeight()));

        // Creates an album, adds the photo, removes it and deletes the album, checking the album's
        // count after each step. albumCount gives -1 once the album is gone.
        Album album = run(new CreateAlbumRequest("Holiday", new Result<CreateAlbumRequest>())).getAlbum();
        Vector<String> ids = new Vector<>();
        ids.add(photo.getId());
        run(new AddItemsToAlbumRequest(ids, null, snapshotId, album.getId(), album.getName(), new Result<AddItemsToAlbumRequest>()));
        assertEquals(1, albumCount(album.getId()));
        run(new DeleteAlbumItemsRequest(new Result<DeleteAlbumItemsRequest>(), album.getId(), ids, false));
        assertEquals(0, albumCount(album.getId()));
        Vector<String> albums = new Vector<>();
        albums.add(album.getId());
        run(new DeleteAlbumRequest(albums, false, new Result<DeleteAlbumRequest>()));
        assertTrue(run(new GetAlbumsRequest(false, new Result<GetAlbumsRequest>())).getAlbums().isEmpty());

        // the photo selected in the cloud view
        photo.setSelected(true);
        // The selection maps a group key to its items. Here the single NoGroup key holds only the
        // selected photo.
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> selection = new TreeMap<>();
        selection.put(SnapShotGroups.NoGroup.getInstance(), new Vector<>(java.util.Collections.singletonList(photo)));
        // The share link must point at this server's host and port.
        assertTrue(run(new ShareCreateRequest(new Result<ShareCreateRequest>(), selection)).getLink().contains("127.0.0.1:" + server.getPort()));

        // Deleting the selection must report no failed items, and the photo folder must then list
        // as empty.
        assertTrue(run(new DeleteItemsRequest(new Result<DeleteItemsRequest>(), null, selection)).getFailedItems().isEmpty());
        assertTrue(run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, folders.getItems().get(0).getId(), null)).getItems().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as ConnectionService does on its start, with a screen bound that holds the session. */
    private ConnectionService.ServiceBinder startLogin(final LoginSession session) {
        // create() runs only onCreate. The view is bound before startCommand so it is present when
        // the login starts.
        ServiceController<ConnectionService> controller = Robolectric.buildService(ConnectionService.class, new Intent(app, ConnectionService.class)).create();
        // A dynamic proxy implements ConnectionView. It records every method name in viewCalls,
        // plus the dialog message when the only argument is a CustomDialog.Builder. getProtocol
        // returns the session, and every other method returns null.
        ConnectionView view = (ConnectionView) Proxy.newProxyInstance(ConnectionView.class.getClassLoader(), new Class<?>[]{ConnectionView.class},
                (proxy, method, args) -> {
                    viewCalls.add(args != null && args.length == 1 && args[0] instanceof CustomDialog.Builder
                            ? method.getName() + " " + ((CustomDialog.Builder) args[0]).getMessage(app) : method.getName());
                    return method.getName().equals("getProtocol") ? session : null;
                });
        // the login screen binds first, then starts the service
        controller.get().binder.setListener(view);
        // Flags 0 and start id 1, as for the service's first start.
        controller.startCommand(0, 1);
        // The binder stays usable after this returns; tests call startAuthentication on it again
        // to retry the login.
        return controller.get().binder;
    }

    /** Two contacts, an SMS, an event and a photo on the phone, backed up; returns the snapshot id. */
    private String backup() throws Exception {
        addContact("Dana", "0501111111");
        addContact("Eli", "0502222222");
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+972501111111");
        sms.put(Telephony.Sms.BODY, "Hi there");
        sms.put(Telephony.Sms.DATE, System.currentTimeMillis());
        sms.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        cr.insert(Telephony.Sms.CONTENT_URI, sms);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, "Dentist");
        // The event starts 86,400,000 ms (24 hours) from now and ends 90,000,000 ms (25 hours)
        // from now, so it lies in the future and lasts one hour.
        event.put(CalendarContract.Events.DTSTART, System.currentTimeMillis() + 86400000L);
        event.put(CalendarContract.Events.DTEND, System.currentTimeMillis() + 90000000L);
        cr.insert(CalendarContract.Events.CONTENT_URI, event);
        // a photo of a few chunks
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Seeded with 1, so every run draws the same pixels. Random noise keeps the JPEG from
        // compressing to a tiny file, so it spans several chunks.
        Random random = new Random(1);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                image.setRGB(x, y, random.nextInt());
        photoDir().mkdirs();
        ImageIO.write(image, "jpg", new File(photoDir(), "IMG_0001.jpg"));

        AppSettings.defaultProps.setUsername(PHONE);
        AppSettings.defaultProps.setPassword("secret");
        ConnectionService.ServiceBinder binder = startLogin(new LoginSession());
        runUntil(binder::isLoggedIn);
        // a new phone in every test: no sync state left from another one
        AppSettings.resetApplicationData(true);
        sync("Backup");
        // Exactly one snapshot must exist after the first backup; its id is what the tests list
        // and restore against.
        SnapshotsRequest snapshots = run(new SnapshotsRequest(app, new Result<SnapshotsRequest>()));
        assertEquals(1, snapshots.getResponse().getSnapshots().size());
        return snapshots.getResponse().getSnapshots().get(0).getSnapshotId();
    }

    /** Starts SyncService for the action as the app's screens do and waits until its sync ends. */
    private void sync(String action) throws Exception {
        Intent intent = new Intent(app, SyncService.class);
        // The action string picks backup or restore; itemsBitwise limits the sync to the four
        // types in ITEMS.
        intent.putExtra("EXTRA_BACKUP_ACTION_TYPE", action);
        intent.putExtra("itemsBitwise", ITEMS);
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        // Polls the static running flag until it goes false, idling the main looper between checks
        // so the service's posted work runs.
        runUntil(() -> !SyncService.isSyncRunning());
    }

    /** The camera folder of the device profile. */
    private static File photoDir() {
        // The first picture folder of the device profile; backup() writes the photo there and the
        // tests compare its length.
        return new File(AppSettings.platformConfig.getPictureDirs()[0]);
    }

    /**
     * Scans the album list for the id and returns its item count, or -1 when no album has that id.
     */
    private int albumCount(String albumId) throws Exception {
        for (Album a : run(new GetAlbumsRequest(false, new Result<GetAlbumsRequest>())).getAlbums())
            if (a.getId().equals(albumId))
                return a.getCount();
        return -1;
    }

    private void addContact(String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, AppSettings.platformConfig.getAccountName());
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, AppSettings.platformConfig.getAccountType());
        // The URI returned by the insert ends in the new raw contact's id, which links the name
        // and phone data rows below to it.
        long id = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        cr.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    private int count(Uri uri) {
        // Every row the provider returns is counted, with no selection; the cursor is closed by
        // try-with-resources.
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private String column(Uri uri, String column) {
        try (Cursor c = cr.query(uri, new String[]{column}, null, null, null)) {
            // Reads only the first row, or returns null when the table is empty.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs a request on this thread, as the app's loaders do with startAsync(false), and checks it succeeded. */
    private static <T extends ProtocolRequest> T run(T request) throws Exception {
        // startAsync(false) runs the request on the calling thread, so the callback has fired by
        // the next line.
        request.startAsync(false);
        // Every call site builds its Result inline in the request's arguments, so the most
        // recently constructed Result is this request's callback.
        Result<?> result = Result.last;
        // The exception's text becomes the failure message, so a failed request shows why instead
        // of only a null check.
        assertNull(result.error == null ? null : result.error.toString(), result.error);
        assertTrue(result.succeeded);
        return request;
    }

    static class Result<T> implements ProtocolRequest.Callback<T> {
        /**
         * Written by every constructor, so it always refers to the newest instance; run relies on
         * that.
         */
        static Result<?> last;
        boolean succeeded;
        Exception error;

        Result() {
            last = this;
        }

        @Override
        public void onSuccess(T request) {
            succeeded = true;
        }

        @Override
        public void onError(T request, Exception exception) {
            // Only stored here; run fails the test if it is set.
            error = exception;
        }

        @Override
        public void onCancelled(T request) {
        }

        @Override
        public void onFinished(T request) {
        }
    }

    /** Lets the main looper run the posted replies until the condition holds (20 s at most). */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Twenty seconds (20,000 ms) from now; the assert below fails the test with "timed out"
        // once the deadline passes and the condition is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads make progress before the next idle and
            // check.
            Thread.sleep(20);
        }
    }
}
