/*
 * Drives the app's screens from start to finish. Each test logs in through the launcher and login
 * activities against a local BackupServer that is started once for the class, then clicks through
 * the tabs and settings rows of the main screen. ConnectionService and SyncService are built
 * directly and bound through the shadow application. runUntil picks up the service starts the app
 * makes: it runs ConnectionService starts itself and keeps a SyncService start in syncStart until
 * a test passes it to sync.startCommand. runUntil also idles the main looper and polls with a
 * 30-second limit, and every wait for network threads or views goes through it. Tests that change
 * static settings set them back in finally blocks or in resetLanguage.
 */
package com.galravo.backup.DispLogic.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.Statistics.StatsCollector;
import com.galravo.backup.AppData.Statistics.TransferStat;
import com.galravo.backup.AppData.Statistics.UploadStat;
import com.galravo.backup.DispLogic.AppDSettingsActivity;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.LogAct;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.MainActionBarActivity;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.StartApp;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelephone.cloud.R;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.DispLogic.MediaPlayerActivity;
import com.galravo.backup.utils.PinchToZoomImageView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowNetworkInfo;
import backupserver.BackupServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The backup, restore and settings jobs from the main screen, logged in against the server
 * stand-in, with SyncService bound and started as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class BackupRestoreSettingsTest {

    /** One server for the class: the app keeps the server it read from its config at the first start. */
    private static BackupServer server;
    // Folder where the server keeps the contents of uploaded files. The media test compares its
    // single file with the one selected.
    private static File stored;
    private Application app;
    // Built again by every login, so each test binds fresh service instances.
    private ServiceController<ConnectionService> connection;
    private ServiceController<SyncService> sync;
    private MainActionBarActivity main;
    // The latest SyncService start that carries EXTRA_BACKUP_ACTION_TYPE. It is set by runUntil
    // and cleared by runUntilStarted.
    private Intent syncStart;
    // Incremented for every startCommand on either service, so start ids never repeat within a
    // test.
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Media is marked as mounted so storage paths are available to the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSettings.gcmSenderId = null;
        // The static count of running ConnectionService instances is reset, so each test starts
        // again from 0.
        ConnectionService.runningCount = 0;
        if (server == null) {
            stored = Files.createTempDirectory("stored").toFile();
            server = new BackupServer(0, stored).start();
            server.addUser("0501234567", "secret", "0501234567");
            server.setPlan("0501234567", true);   // auto backup comes with the paid plan
        }
        try (FileOutputStream out = app.openFileOutput("properties.xml", 0)) {
            out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"
                    + "<appProperties currentPropertiesVersion=\"2\" isToShowAppNewFeaturesWelcome=\"false\"/></config>").getBytes("UTF-8"));
        }
        // Grants every permission the manifest requests. login still handles a permission screen
        // if the launcher opens one.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildContentProvider(hostproviders.ContactsProvider.class).create(ContactsContract.AUTHORITY);
        // The provider starts with one contact. Backups send it, and the restore test expects a
        // count of "1" and the list "[Dana]".
        addContact("Dana");
    }

    /** The language chosen in a test stays in the app's settings: it is set back for the next one. */
    @After
    public void resetLanguage() {
        AppSettings.defaultProps.currentLanguage = com.galravo.backup.devices.Language.System;
    }

    @AfterClass
    public static void stopServer() {
        // The server is shared by every test, so it is stopped once, after the last one.
        server.stop();
    }

    @Test
    public void backUpNowShowsProgressAndTheEnd() throws Exception {
        // analytics keeps the hits of this backup (its queue is handed off every dispatch period)
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        // Setting the last dispatch to now holds the next dispatch back for a period, so the hits
        // of this backup stay in pendingHits.
        ReflectionHelpers.setField(analytics, "lastDispatch", System.currentTimeMillis());
        // The live list is kept, so the assertion at the end sees hits added during the backup.
        List<?> hits = ReflectionHelpers.getField(analytics, "pendingHits");
        hits.clear();
        login();
        backUpContacts();
        // The success text is formatted with an empty argument, so only its fixed part has to be
        // found in the bar.
        assertTrue(syncBarText(), syncBarText().contains(app.getString(R.string.pb_report_backup_success, "")));
        assertFalse(hits.isEmpty());
    }

    @Test
    public void cancelStopsARunningBackup() throws Exception {
        // enough contacts, sent in small packets, that the upload takes a hundred requests
        for (int i = 0; i < 500; i++) addContact("Contact " + i);
        com.galravo.backup.config.DeviceInfo.maxPacketItems = 5;
        login();
        tab(R.string.tab_backup);
        clickRow(R.id.listView_backup_c_by_selection, app.getString(R.string.str_backup_formatted_type, app.getString(R.string.Contacts)));
        // Starting the sync replaces AppSettings.statistics. The holder waits for a new collector
        // before it counts uploads.
        StatsCollector earlier = AppSettings.statistics;
        sync.withIntent(runUntilStarted()).startCommand(0, ++startId);
        // the bar's title lags the sync thread, which may end before a cancel pressed then: the
        // server is held from the first packet in, so the upload surely still runs at the press
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1), pressed = new java.util.concurrent.CountDownLatch(1);
        Thread holder = new Thread(() -> {
            while (!call(() -> AppSettings.statistics != earlier && uploaded() > 0)) Thread.yield();
            // The server object's lock stays held until pressed opens, which keeps the upload from
            // going further before the cancel.
            synchronized (server) {
                held.countDown();
                try { pressed.await(); } catch (InterruptedException e) { }
            }
        });
        // A daemon thread cannot keep the JVM running if the test ends with it still waiting.
        holder.setDaemon(true);
        holder.start();
        try {
            runUntil(() -> held.getCount() == 0);
            idle();
            // Fewer than 20 items means fewer than 4 packets of 5 had gone through when the cancel
            // was pressed.
            assertTrue(uploaded() + " backed up before the press", uploaded() < 20);
            assertEquals(app.getString(R.string.pb_title_uploading_for_backup, app.getString(R.string.Contacts)),
                    ((TextView) main.findViewById(R.id.inprogress_status_title)).getText().toString());
            main.findViewById(R.id.inprogress_btn_cancel_action).performClick();
        } finally {
            // Released in finally, so a failed assertion never leaves the shared server held for
            // later tests.
            pressed.countDown();
        }
        runUntil(() -> !SyncService.isSyncRunning());
        idle();
        // the bar goes back to its default state, without a report, and the rest is not sent
        assertNull(syncBarText(), main.findViewById(R.id.inprogress_report_layout));
        assertTrue(uploaded() + " backed up", uploaded() < 20);
    }

    private int uploaded() {
        // Contacts the current collector's UploadStat counts as sent successfully.
        return ((TransferStat) AppSettings.statistics.getStats(UploadStat.class).getStat(ContentType.Contact)).successfulItemCount;
    }

    @Test
    public void autoBackupTurnsOnAndOffAndChoosesWhatItCovers() throws Exception {
        login();
        tab(R.string.tab_settings);
        ToggleButton auto = toggleOf(R.string.Settings_Auto_Backup);
        // Auto backup needs the paid plan that setUp gives the user.
        auto.performClick();
        idle();
        assertTrue(AppSettings.defaultProps.isAutoBackupEnabled);
        tab(R.string.tab_backup);
        ((View) main.findViewById(R.id.toggle_enable_video)).performClick();
        assertTrue(AppSettings.defaultProps.isAutoBackupUseVideo);
        ((View) main.findViewById(R.id.rl_toggle_enable_backup_over_mobile_data)).performClick();
        assertTrue(AppSettings.defaultProps.isAutoBackupOverCellular());

        tab(R.string.tab_settings);
        // Turning auto backup off opens a confirming dialog, and the setting changes only after
        // Accept.
        toggleOf(R.string.Settings_Auto_Backup).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.string.Accept);
        assertFalse(AppSettings.defaultProps.isAutoBackupEnabled);
    }

    @Test
    public void restoreShowsTheCountAndRestoresContacts() throws Exception {
        login();
        backUpContacts();
        // Deletes every raw contact, so anything found afterwards came from the restore.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        tab(R.string.tab_contacts);
        runUntil(() -> main.findViewById(R.id.tv_loaded_contacts_count) != null);
        TextView count = (TextView) main.findViewById(R.id.tv_loaded_contacts_count);
        // The count shows the contacts the server holds: the one from backUpContacts.
        runUntil(() -> count.getText().toString().equals(app.getString(R.string.loaded_contacts_count, "1")));
        clickRow(R.id.listView_restore_c_by_selection, app.getString(R.string.Contacts));
        main.findViewById(R.id.btn_restore_content).performClick();
        Intent restore = runUntilStarted();
        assertEquals("Restore", restore.getStringExtra("EXTRA_BACKUP_ACTION_TYPE"));
        // Reads "itemsBitwise" and falls back to the DialogHolder key when it is missing. Masking
        // with the contact bit checks only that contacts are included.
        assertEquals(ContentType.Contact.bitWise, restore.getIntExtra("itemsBitwise", restore.getIntExtra(com.galravo.backup.DispLogic.DialogHolder.bitwiseKey, 0)) & ContentType.Contact.bitWise);
        sync.withIntent(restore).startCommand(0, ++startId);
        runUntil(() -> !SyncService.isSyncRunning() && main.findViewById(R.id.inprogress_report_layout).isShown());
        // The list's toString form, so "[Dana]" means exactly one given name.
        assertEquals("[Dana]", givenNames());
        // the cloud still holds it: a second restore brings it back again
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        main.findViewById(R.id.btn_restore_content).performClick();
        sync.withIntent(runUntilStarted()).startCommand(0, ++startId);
        // The second restore is waited on until the name is back, since the bar may already show
        // the first restore's report.
        runUntil(() -> !SyncService.isSyncRunning() && givenNames().equals("[Dana]"));
    }

    private String givenNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Collects the given name of every structured-name row, in provider order.
        try (android.database.Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names.toString();
    }

    @Test
    public void settingsShowAccountLanguageTermsAndLogOut() throws Exception {
        login();
        tab(R.string.tab_settings);
        clickRow(R.id.settingsListView, app.getString(R.string.Settings_MyAccount));
        TextView free = (TextView) main.findViewById(R.id.MyAccount_txtView_StoragePercent);
        assertNotNull(free);
        // Only the ending is checked, because the amount depends on what earlier tests stored.
        assertTrue(free.getText().toString(), free.getText().toString().endsWith("free"));
        main.onBackPressed();
        idle();
        // an ISP account reads its storage from the server first
        DeviceInfo.carrier = DeviceInfo.Carrier.BEZEQINT;
        try {
            clickRow(R.id.settingsListView, app.getString(R.string.Settings_MyAccount));
            runUntil(() -> main.findViewById(R.id.MyAccount_txtView_StoragePercent) != null);
        } finally {
            DeviceInfo.carrier = DeviceInfo.Carrier.PELE;
        }
        // the 5 GB plan holds no more than a few photos here
        assertEquals("5GB free", ((TextView) main.findViewById(R.id.MyAccount_txtView_StoragePercent)).getText().toString());
        main.onBackPressed();
        idle();

        // the terms come from the server; the language list restarts the screen in the new language
        clickRow(R.id.settingsListView, app.getString(R.string.Terms_of_Use));
        runUntil(() -> ((ListView) main.findViewById(R.id.simple_textual_listView)).getAdapter().getCount() > 0);
        main.onBackPressed();
        idle();
        clickRow(R.id.settingsListView, app.getString(R.string.Language));
        // Choosing a language saves it, finishes the screen and starts MainActionBarActivity
        // again.
        clickRow(R.id.listview_languages, app.getString(R.string.Hebrew));
        assertEquals(com.galravo.backup.devices.Language.Hebrew, AppSettings.defaultProps.currentLanguage);
        assertTrue(main.isFinishing());
        assertEquals(MainActionBarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The test continues on the finishing activity.
        main.onBackPressed();
        idle();

        clickRow(R.id.settingsListView, app.getString(R.string.Settings_MyAccount));
        main.findViewById(R.id.MyAccount_btn_logout).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.string.MyAccount_DialogLogoutBtnLogout);
        assertFalse(AppSettings.defaultProps.isLoggedIn);
        // Logging out clears both the logged-in flag and the key.
        assertEquals("", AppSettings.defaultProps.uKey);
    }

    @Test
    public void settingsShowFoldersPhotosNetworkHelpPrivacyAndAbout() throws Exception {
        login();
        AppSettings.fastBackupEnabled = true;   // the contact photo row is listed only with fast backup
        try {
            tab(R.string.tab_settings);
            clickRow(R.id.settingsListView, app.getString(R.string.Settings_add_folders));
            // The folder list fills on its own, so the test waits until it has at least one row.
            runUntil(() -> ((ListView) main.findViewById(R.id.pick_a_folder_list_folders)).getAdapter().getCount() > 0);
            main.onBackPressed();
            idle();

            boolean photos = AppSettings.defaultProps.isManBackupUseContactPhoto;
            toggleOf(R.string.str_include_contacts_photos).performClick();
            // The toggle flips whatever value the setting had, so the check works from either
            // starting state.
            assertEquals(!photos, AppSettings.defaultProps.isManBackupUseContactPhoto);

            // uploads take 64 KB chunks on the small setting, on the large one the server's limits
            // (DeviceInfo's own when the server sends none)
            boolean small = AppSettings.protocol.isSmallBufferSize();
            // With the small setting the maximum is 65536. Otherwise it is
            // DeviceInfo.chunkMaximum.
            assertEquals(small ? 65536 : DeviceInfo.chunkMaximum, AppSettings.protocol.getMaxChunkSize());
            clickRow(R.id.settingsListView, app.getString(R.string.NetworkInterfaceSettingsTitle));
            // Clicks the radio for the other size, so the test flips the setting from either side.
            main.findViewById(small ? R.id.radio_large_buffer : R.id.radio_small_buffer).performClick();
            main.findViewById(R.id.btn_accept).performClick();
            idle();
            assertEquals(!small, AppSettings.protocol.isSmallBufferSize());
            // Moving from small to large gives DeviceInfo.chunkMinimum as the minimum. Moving from
            // large to small gives 65536.
            assertEquals(small ? DeviceInfo.chunkMinimum : 65536, AppSettings.protocol.getMinChunkSize());

            // the topics come from the server's help.aspx; one topic's text opens in its own screen
            clickRow(R.id.settingsListView, app.getString(R.string.Help));
            // The topic row appears once the help list arrives from the server.
            clickRow(R.id.mainListView, "Backing up");
            runUntil(() -> !texts(main.findViewById(R.id.simple_textual_listView)).isEmpty());
            // The topic text must match what the server's help page returns for that topic.
            String topic = texts(main.findViewById(R.id.simple_textual_listView));
            assertTrue(topic, topic.contains("Backup sends your contacts"));
            main.onBackPressed();
            idle();
            main.onBackPressed();
            idle();

            // the last rows lie below the screen: the list is scrolled to them
            ListView rows = (ListView) main.findViewById(R.id.settingsListView);
            // Selecting the last position makes the list create the rows that clickRow looks for.
            rows.setSelection(rows.getCount() - 1);
            idle();
            clickRow(R.id.settingsListView, app.getString(R.string.privacy_policy));
            // The privacy row starts an activity with the privacy address as its data.
            assertEquals("http://cloud.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
            clickRow(R.id.settingsListView, app.getString(R.string.About));
            // The About text is the version string formatted with AppSettings.appVersion.
            runUntil(() -> texts(main.findViewById(R.id.simple_textual_listView))
                    .contains(String.format(app.getString(R.string.About_version), AppSettings.appVersion)));
        } finally {
            AppSettings.fastBackupEnabled = false;
        }
    }

    @Test
    public void logScreenListsTheLogAndOpensDebugSettings() {
        // Logged at SEVERE so that it shows on the log screen.
        AppLog.logMessage(Level.SEVERE, "a line for the log screen");
        LogAct log = Robolectric.buildActivity(LogAct.class).setup().get();
        ListView list = log.getListView();
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            found |= String.valueOf(list.getAdapter().getItem(i)).contains("a line for the log screen");
        assertTrue(found);
        shadowOf(log).clickMenuItem(R.id.menu_log_debug_settings);
        assertEquals(AppDSettingsActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    /** Media files found in the camera folder are listed; one is previewed, the selected one is backed up. */
    @Test
    public void backsUpSelectedMediaFilesAndPreviewsOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the media backup is allowed to run.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        login();
        // The first configured picture folder, which the media screen lists.
        File camera = new File(AppSettings.platformConfig.getPictureDirs()[0]);
        camera.mkdirs();
        // Two small JPEG images, 8x6 and 6x8, give the grid two children.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "beach.jpg"));
        ImageIO.write(new BufferedImage(6, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "party.jpg"));

        tab(R.string.tab_backup);
        main.findViewById(R.id.clktv_choose_files_for_backup).performClick();
        // Waits for the adapter and for both children to be laid out before anything is tapped.
        runUntil(() -> grid().getAdapter() != null && grid().getChildCount() == 2);
        MediaBackupFragment media = (MediaBackupFragment) fragmentOf(MediaBackupFragment.class);

        // a tap outside selection mode previews the file
        grid().getChildAt(0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent's type is "image/jpg", as the assertion expects for a .jpg file.
        assertEquals("image/jpg", preview.getType());
        VItem.File first = (VItem.File) media.selection.getItem(0).getBodyToken();
        // The preview opens the file behind grid item 0, compared as normalised paths.
        assertEquals(new File(camera, first.getName()).getPath(), new File(preview.getData().getPath()).getPath());
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, preview).setup().get();
        runUntil(() -> ((PinchToZoomImageView) player.findViewById(R.id.imgDisplay)).getPhotoBitmap() != null);
        // a double tap zooms in, and the zoom settles
        PinchToZoomImageView view = (PinchToZoomImageView) player.findViewById(R.id.imgDisplay);
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 2; k++) {
            // Two down and up pairs 100 ms apart, each up 50 ms after its down, make a double tap
            // at (40, 40).
            view.dispatchTouchEvent(MotionEvent.obtain(t + 100 * k, t + 100 * k, MotionEvent.ACTION_DOWN, 40, 40, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t + 100 * k, t + 100 * k + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        }
        // Runs at most 500 main-looper tasks. The zoom must finish within them for the looper to
        // be idle.
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        // The menu item switches the grid into selection mode, so taps now select.
        shadowOf(main).clickMenuItem(R.id.menu_media_backup_set_selection_state);
        idle();
        grid().getChildAt(1).performClick();
        idle();
        // Only the second item is selected, since the first tap happened before selection mode.
        assertEquals(1, media.selection.countSelected());
        File chosen = new File(camera, ((VItem.File) media.selection.getItem(1).getBodyToken()).getName());
        // The backup action is called on the action mode's callback directly with its own menu
        // item.
        media.actionCallback.onActionItemClicked(media.actionMode, media.actionMode.getMenu().findItem(R.id.menu_media_backup_ins_backup));
        Intent started = runUntilStarted();
        sync.withIntent(started).startCommand(0, ++startId);
        // only the selected file is sent, and the server keeps its contents
        runUntil(() -> !SyncService.isSyncRunning() && stored.list().length == 1);
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(stored.listFiles()[0].toPath()));
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.mediafiles_gridpack);
    }

    private Fragment fragmentOf(Class<?> type) {
        // Searches the child fragments of each top-level fragment one level down. Returns null
        // when none matches the type.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (type.isInstance(c)) return c;
        return null;
    }

    // ------------------------------------------------------------------ the host's part

    /** Launcher, login with the password, then the main screen with SyncService bound. */
    private void login() throws Exception {
        connection = Robolectric.buildService(ConnectionService.class).create();
        Intent c = new Intent(app, ConnectionService.class);
        // Registers the service's binder, so bindService calls for this intent reach the built
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(c, c.getComponent(), connection.get().onBind(c));
        sync = Robolectric.buildService(SyncService.class).create();
        Intent s = new Intent(app, SyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(s, s.getComponent(), sync.get().onBind(s));
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        // The launcher opens either the login screen or a permission screen first.
        if (!LoginActivity.class.getName().equals(toLogin.getComponent().getClassName())) {
            // the permission screen: all are granted already
            shadowOf(launcher).receiveResult(toLogin, Activity.RESULT_OK, null);
            toLogin = shadowOf(launcher).getNextStartedActivity();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // a session kept from an earlier test goes on to the main screen by itself
        runUntil(() -> login.findViewById(R.id.clktv_login_with_username) != null || shadowOf(login).peekNextStartedActivity() != null);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            login.findViewById(R.id.clktv_login_with_username).performClick();
            runUntil(() -> login.findViewById(R.id.login_btn_login) != null);
            ((TextView) login.findViewById(R.id.login_et_mobile)).setText("0501234567");
            ((TextView) login.findViewById(R.id.login_et_password)).setText("secret");
            login.findViewById(R.id.login_btn_login).performClick();
            runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        // The main screen is built from the intent the login screen started.
        main = Robolectric.buildActivity(MainActionBarActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Backs up the contacts from the backup tab and runs the sync to its end. */
    private void backUpContacts() throws Exception {
        tab(R.string.tab_backup);
        clickRow(R.id.listView_backup_c_by_selection, app.getString(R.string.str_backup_formatted_type, app.getString(R.string.Contacts)));
        Intent started = runUntilStarted();
        // The start intent must ask for contacts alone.
        assertEquals(ContentType.Contact.bitWise, started.getIntExtra(com.galravo.backup.DispLogic.DialogHolder.bitwiseKey, 0));
        sync.withIntent(started).startCommand(0, ++startId);
        // The progress views appear first. Then the test waits for the sync to end and the report
        // to show.
        runUntil(() -> main.findViewById(R.id.inprogress_status_title) != null);
        runUntil(() -> !SyncService.isSyncRunning() && main.findViewById(R.id.inprogress_report_layout).isShown());
    }

    /** The sync the screen asked SyncService for, once started. */
    private Intent runUntilStarted() throws Exception {
        runUntil(() -> syncStart != null);
        Intent started = syncStart;
        // Cleared, so the next call waits for a new start rather than returning this one.
        syncStart = null;
        return started;
    }

    /** Clicks the row showing the text as a user would: the text, else the row, else the list item. */
    private void clickRow(int listId, String text) throws Exception {
        runUntil(() -> find((ViewGroup) main.findViewById(listId), text) != null);
        ListView list = (ListView) main.findViewById(listId);
        // hit is the TextView with the text. The loop climbs from it to the list's direct child.
        View hit = find(list, text), row = hit;
        while (row.getParent() != list) row = (View) row.getParent();
        // The text view is clicked if it has its own listener, else the row, else the list's item
        // click at the row's position.
        if (hit.hasOnClickListeners()) hit.performClick();
        else if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        idle();
    }

    /** Opens a tab by its title, whatever the order the language gives the tabs. */
    private void tab(int titleRes) {
        ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (find((ViewGroup) tabs.getChildAt(i), app.getString(titleRes)) != null) main.selectTab(i);
        idle();
    }

    private ToggleButton toggleOf(int titleRes) throws Exception {
        runUntil(() -> find((ViewGroup) main.findViewById(R.id.settingsListView), app.getString(titleRes)) != null);
        View row = find((ViewGroup) main.findViewById(R.id.settingsListView), app.getString(titleRes));
        // The toggle is found beside the title, in the title's parent view.
        return (ToggleButton) ((ViewGroup) row.getParent()).findViewById(R.id.ToggleView01);
    }

    private static View find(ViewGroup root, String text) {
        if (root == null) return null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Depth-first search that returns the first TextView whose whole text equals the given
            // text. A null root gives null.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
            if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) return find((ViewGroup) v, text);
        }
        return null;
    }

    private String syncBarText() {
        return texts(main.findViewById(R.id.syncbar_frame_container));
    }

    private static String texts(View v) {
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text and a newline. Children follow in layout order.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private void addContact(String given) {
        ContentValues raw = new ContentValues();
        // DELETED is 0, so the contact counts as present.
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, given);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Dialog d, int textRes) {
        // Clicks the dialog's button by its text, found anywhere in the decor view.
        find((ViewGroup) d.getWindow().getDecorView(), app.getString(textRes)).performClick();
        idle();
    }

    /** Runs the main looper, the ConnectionService starts and the network threads until done. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // Gives up after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!call(done)) {
            // ConnectionService starts are run as Android runs them; a sync request is kept for the test
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
                if (c.equals(ConnectionService.class.getName()))
                    connection.withIntent(i).startCommand(0, ++startId);
                else if (c.equals(SyncService.class.getName()) && i.hasExtra("EXTRA_BACKUP_ACTION_TYPE"))
                    syncStart = i;
            }
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            // The pause gives the network and sync threads time to run between checks.
            Thread.sleep(20);
        }
    }

    private static boolean call(Callable<Boolean> c) {
        try {
            return c.call();
        } catch (Exception e) {
            // Any exception counts as not done yet, for example a view that does not exist while a
            // screen loads.
            return false;
        }
    }
}
