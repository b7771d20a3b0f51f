package com.galravo.backup.DispLogic.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.widget.ImageView;

import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CloudImagesSlideShowActivity;
import com.galravo.backup.DispLogic.CloudImagesViewerActivity;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotItemsRequest;
import com.galravo.backup.Protocol.request.SnapshotsRequest;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.pelephone.cloud.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backupserver.BackupServer;
import hostproviders.CalendarProvider;
import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The cloud photo jobs after a backup has put three photos on the server stand-in: the viewer with
 * its swipe and delete, and the slideshow.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCloudJobsTest {

    private static final String PHONE = "0501234567";

    private Application app;
    /** One server and one backup serve every test; the app's own state outlives each test. */
    private static BackupServer server;
    private static String snapshotId;
    private static ServiceController<ConnectionService> connection;
    private String folderId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
        AppSettings.initialize(app);
        // LauncherActivity has run: the app's screens are not sent back to it
        AppSettings.setPaused(true);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Personal");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, AppSettings.platformConfig.getAccountName());
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, AppSettings.platformConfig.getAccountType());
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        if (server != null) {
            bindConnectionService();
            return;
        }
        server = new BackupServer(0).start();
        server.addUser(PHONE, "secret", PHONE);
        // the config setting that names the server
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"));
        parser.nextTag();
        DeviceInfo.deserialize(parser);
        AppSettings.defaultProps.setManualBackupOverCellular(true);
        backupThreePhotos();
        bindConnectionService();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void viewerShowsAPhotoSwipesToTheNextAndDeletesAfterConfirming() throws Exception {
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = photos();
        SnapShotItem2 first = photos.firstEntry().getValue().get(0);
        Intent intent = CloudImagesViewerActivity.createIntent(app, folderId, false, photos, first.getId(), null, true, false, false);
        CloudImagesViewerActivity viewer = Robolectric.buildActivity(CloudImagesViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        runUntil(() -> shownImage(viewer) != null);

        pager.setCurrentItem(1);
        runUntil(() -> shownImage(viewer) != null && pager.getCurrentItem() == 1);

        // the action mode's delete asks first (dialog 120111); accepting deletes the shown photo
        viewer.isSelected(120111);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftButton).performClick();
        runUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, itemsOnServer(folderId).size());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void slideshowMovesToTheNextPhotoOnceTheShownOneHasLoaded() throws Exception {
        CloudImagesSlideShowActivity show = Robolectric.buildActivity(CloudImagesSlideShowActivity.class,
                CloudImagesSlideShowActivity.createIntent(app, photos())).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        runUntil(() -> shownImage(show) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
    }

    // ------------------------------------------------------------------ helpers

    private TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos() throws Exception {
        folderId = itemsOnServer(snapshotId).get(0).getId();
        Vector<SnapShotItem2> files = itemsOnServer(folderId);
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = new TreeMap<>();
        photos.put(SnapShotGroups.NoGroup.getInstance(), files);
        return photos;
    }

    private Vector<SnapShotItem2> itemsOnServer(String folder) throws Exception {
        return run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, folder, null)).getItems();
    }

    /** The image of the current page, once its loader has set it. */
    private static Object shownImage(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImageViewFragment && f.isMenuVisible() && f.getView() != null)
                return ((ImageView) f.getView().findViewById(R.id.imageView)).getDrawable();
        return null;
    }

    /** The screens bind ConnectionService as Android does. */
    private void bindConnectionService() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                connection.get().onBind(new Intent(app, ConnectionService.class)));
    }

    /** Three photos on the phone, backed up after a password login. */
    private void backupThreePhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Random random = new Random(1);
        for (int n = 1; n <= 3; n++) {
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 400; x++)
                for (int y = 0; y < 300; y++)
                    image.setRGB(x, y, random.nextInt());
            ImageIO.write(image, "jpg", new File(dir, "IMG_000" + n + ".jpg"));
        }
        AppSettings.defaultProps.setUsername(PHONE);
        AppSettings.defaultProps.setPassword("secret");
        connection = Robolectric.buildService(ConnectionService.class).create();
        final LoginSession session = new LoginSession();
        connection.get().binder.setListener((ConnectionView) Proxy.newProxyInstance(ConnectionView.class.getClassLoader(),
                new Class<?>[]{ConnectionView.class}, (proxy, method, args) -> method.getName().equals("getProtocol") ? session : null));
        ConnectionService.runningCount = 0;
        connection.withIntent(new Intent(app, ConnectionService.class)).startCommand(0, 1);
        runUntil(connection.get().binder::isLoggedIn);
        Intent sync = new Intent(app, SyncService.class);
        sync.putExtra("EXTRA_BACKUP_ACTION_TYPE", "Backup");
        sync.putExtra("itemsBitwise", ContentType.Image_File.bitWise);
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        runUntil(() -> !SyncService.isSyncRunning());
        snapshotId = run(new SnapshotsRequest(app, new Result<SnapshotsRequest>())).getResponse().getSnapshots().get(0).getSnapshotId();
    }

    private static <T extends ProtocolRequest> T run(T request) {
        request.startAsync(false);
        assertTrue(String.valueOf(Result.last.error), Result.last.succeeded);
        return request;
    }

    static class Result<T> implements ProtocolRequest.Callback<T> {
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
            error = exception;
        }

        @Override
        public void onCancelled(T request) {
        }

        @Override
        public void onFinished(T request) {
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the network threads until done (20 s at most). */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!call(done)) {
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private static boolean call(Callable<Boolean> c) {
        try {
            return c.call();
        } catch (Exception e) {
            return false;
        }
    }
}
