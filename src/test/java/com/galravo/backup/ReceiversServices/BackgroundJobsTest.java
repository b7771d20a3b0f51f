/*
 * Drives the app's background components under Robolectric the way the system would, by sending
 * broadcasts to the manifest's receivers, firing alarms through their saved pending intents, and
 * building started services by hand, because Robolectric only records startService calls. Each
 * test then checks what the components left behind: the next started service or activity,
 * scheduled alarms, posted notifications, provider rows or AppSettings fields. setUp resets the
 * static state the tests share before every test. Tests that log in talk to a local BackupServer
 * on a free port, named in properties.xml. They poll with idle() and 20 ms sleeps until the app's
 * threads are done, giving up after 30 seconds.
 */
package com.galravo.backup.ReceiversServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.Statistics.TransferStat;
import com.galravo.backup.AppData.Statistics.UploadStat;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.KitKatSMSRecieverStub.PrepareSmsActivity;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.ReceiversServices.FCM.DefFcmActionHandlerService;
import com.galravo.backup.ReceiversServices.FCM.FcmActionHandlerService;
import com.galravo.backup.devices.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backupserver.BackupServer;
import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

/**
 * The background jobs through the components the manifest registers, started as Android starts
 * them: broadcasts to the receivers, fired alarms and pending intents, started services.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * One hour in milliseconds. Alarm checks compare trigger times against multiples of it less
     * one minute of slack, so time spent in the test before the assertion cannot fail them.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Grants every permission the manifest requests, so components that check permissions at
        // runtime behave as if the user had allowed them all.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static context is set before initialize runs, and both are static, so every test
        // starts from settings freshly initialised for this application.
        AppSettings.appContext = app;
        AppSettings.initialize(app);
        AppSettings.setRoaming(false);
        // runningCount is static. A value left over from an earlier test would make
        // AutoSyncService postpone its backup, as the scheduler test below shows.
        ConnectionService.runningCount = 0;
    }

    @Test
    public void connectionServiceLogsInAndHandsTheSyncToSyncService() throws Exception {
        // Port 0 lets the server take any free port, so getPort is read only after start.
        BackupServer server = new BackupServer(0).start();
        try {
            server.addUser("0501234567", "secret", "0501234567");
            try (FileOutputStream out = app.openFileOutput("properties.xml", 0)) {
                out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/></config>").getBytes("UTF-8"));
            }
            AppSettings.readProperties();
            // Registers the contacts provider and inserts one raw contact with a given name. The
            // backup therefore has exactly one contact to upload, which is why successfulItemCount
            // is expected to be 1 later.
            Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
            ContentValues raw = new ContentValues();
            raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
            long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
            ContentValues name = new ContentValues();
            name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.GIVEN_NAME, "Dana");
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

            // the login screen's session, bound as LoginActivity binds it
            LoginSession session = new LoginSession("0501234567", "secret");
            // The proxy answers only getProtocol, with the session; every other call on the screen
            // returns null.
            ConnectionView screen = (ConnectionView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ConnectionView.class}, (proxy, m, args) -> m.getName().equals("getProtocol") ? session : null);
            // An automatic run that backs up only contacts, selected by their bit in itemsBitwise.
            Intent start = new Intent(app, ConnectionService.class).putExtra("isAutoRun", true)
                    .putExtra("EXTRA_BACKUP_ACTION_TYPE", "Backup").putExtra("itemsBitwise", ContentType.Contact.bitWise);
            ServiceController<ConnectionService> connection = Robolectric.buildService(ConnectionService.class, start).create();
            // The listener is set before startCommand, so the service already has the screen when
            // the start begins the login.
            connection.get().binder.setListener(screen);
            connection.startCommand(0, 1);
            // the login screen, bound meanwhile, starts it too (ActivityServiceConnection); that start is refused
            connection.withIntent(new Intent(app, ConnectionService.class).putExtra("isBackground", false)).startCommand(0, 2);
            Intent handed = null;
            // Each round idles the main looper and takes the next recorded service start. It stops
            // at the first start that has a component, or after 30 seconds.
            for (long end = System.currentTimeMillis() + 30000; handed == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
                // the sync, not the Google Play services intent (no component) that the login's analytics start
                Intent next = shadowOf(app).getNextStartedService();
                if (next != null && next.getComponent() != null) handed = next;
            }
            assertNotNull("no sync started after the login", handed);
            assertEquals(SyncService.class.getName(), handed.getComponent().getClassName());

            List<Integer> reported = new ArrayList<>();
            // SyncService is built from exactly the intent ConnectionService handed over, so every
            // extra it set reaches the sync.
            ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, handed).create();
            // The handler runs on the main looper, which idle() drives, and collects each
            // message's what code in arrival order.
            sync.get().binder.setHandler(new Handler(Looper.getMainLooper(), m -> reported.add(m.what)));
            sync.startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 30000; !reported.contains(22) && System.currentTimeMillis() < end; Thread.sleep(20))
                idle();
            assertTrue("no end reported: " + reported, reported.contains(22));
            // indexOf(22) > 0 requires at least one other message before the first 22.
            assertTrue("no progress reported: " + reported, reported.indexOf(22) > 0);
            // Upload statistics for contacts. One contact was inserted above, so one successful
            // item is expected.
            TransferStat contacts = (TransferStat) AppSettings.statistics.getStats(UploadStat.class).getStat(ContentType.Contact);
            assertEquals(1, contacts.successfulItemCount);
            sync.destroy();
            connection.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void termsAgreedOnTheCodeScreenSendTheCodeAndTheLoginGoesOn() throws Exception {
        // Same server setup as the test above, but no user is added for the number used here.
        BackupServer server = new BackupServer(0).start();
        try {
            try (FileOutputStream out = app.openFileOutput("properties.xml", 0)) {
                out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/></config>").getBytes("UTF-8"));
            }
            AppSettings.readProperties();
            // a new number: the server sends it a code, and its first login carries the terms to accept
            LoginSession session = new LoginSession("0507654321", null);
            List<String> shown = new ArrayList<>();
            ConnectionView screen = (ConnectionView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ConnectionView.class}, (proxy, m, args) -> shown.add(m.getName()) && m.getName().equals("getProtocol") ? session : null);
            ServiceController<ConnectionService> connection = Robolectric.buildService(ConnectionService.class, new Intent(app, ConnectionService.class)).create();
            ConnectionService.ServiceBinder binder = connection.get().binder;
            binder.setListener(screen);
            connection.startCommand(0, 1);
            // Waits until the binder reports that it waits for the code, which the server has sent
            // by then.
            for (long end = System.currentTimeMillis() + 30000; !binder.isWaitingForOtp() && System.currentTimeMillis() < end; Thread.sleep(20))
                idle();
            // The code the server last sent to this number is put into the session before the
            // terms are accepted.
            session.setCode(server.getLastSmsCode("0507654321"));
            // acceptAgreement runs twice: once after the code is in the session, and again after
            // the screen has been given status text. Only after the second call is the login state
            // checked.
            binder.acceptAgreement();
            for (long end = System.currentTimeMillis() + 30000; !shown.contains("setStatusText") && System.currentTimeMillis() < end; Thread.sleep(20))
                idle();
            binder.acceptAgreement();
            assertTrue("not logged in; screen calls: " + shown, binder.isLoggedIn());
            connection.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void bootAndNewPhotoScheduleTheChecks() {
        // Both broadcasts are only queued here; idle() delivers them to the registered receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE"));
        idle();
        // The next scheduler check is due about an hour from now, with one minute of slack.
        assertTrue(alarm("galravo.intent.action.SCHEDULER_EVENT").getTriggerAtMs() - System.currentTimeMillis() > HOUR - 60000);
        long camera = alarm("galravo.intent.action.CAMERA_UPLOAD_EVENT").getTriggerAtMs() - System.currentTimeMillis();
        // The camera upload check must be due 9 to 10 minutes ahead (540000 to 600000 ms).
        assertTrue(camera > 540000 && camera <= 600000);
    }

    @Test
    public void schedulerAlarmRunsAutoBackupAndSchedulesNext() throws Exception {
        // With auto backup on, the terms accepted and SMS left out, the started backup is expected
        // to carry the contact bit and not the SMS bit.
        AppSettings.defaultProps.isAutoBackupEnabled = true;
        AppSettings.defaultProps.agreementAccepted = true;
        AppSettings.defaultProps.setAutoBackupUseSms(false);
        // A delay of 0 sets the scheduler alarm due now, and runAlarmedAutoSync fires it at once.
        AutoSyncService.scheduleSyncAfter(app, 0);
        Intent backup = runAlarmedAutoSync();
        assertEquals(ConnectionService.class.getName(), backup.getComponent().getClassName());
        int items = backup.getIntExtra("itemsBitwise", 0);
        assertTrue((items & ContentType.Contact.bitWise) != 0);
        assertEquals(0, items & ContentType.SMS.bitWise);
        assertTrue(backup.getBooleanExtra("isSilentMode", false));
        // After a run, the next scheduler alarm is about four hours ahead.
        assertTrue(alarm("galravo.intent.action.SCHEDULER_EVENT").getTriggerAtMs() - System.currentTimeMillis() > 4 * HOUR - 60000);

        // a running connection postpones the backup by four hours
        ConnectionService.runningCount = 1;
        // Cancelling removes the four-hour alarm set above, so the alarm found afterwards is the
        // one set by the postponed run.
        AutoSyncService.cancelScheduledEvents(app);
        AutoSyncService.scheduleSyncAfter(app, 0);
        // With a connection counted as running, AutoSyncService starts no service at all, so null
        // is returned.
        assertNull(runAlarmedAutoSync());
        assertTrue(alarm("galravo.intent.action.SCHEDULER_EVENT").getTriggerAtMs() - System.currentTimeMillis() > 4 * HOUR - 60000);
    }

    @Test
    public void pushSyncCommandStartsSyncOfItsProfile() throws Exception {
        // One command of type 2 carrying a profile, wrapped by push() in the bundle layout the
        // receiver reads.
        Bundle push = push("[{\"cmd\":2,\"at\":{\"prof\":\"9FF0000F00000000\"}}]");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push));
        idle();
        // the push waits in a notification; tapping it runs the command
        notification(4040).contentIntent.send();
        idle();
        // Sending the notification's content intent started ConnectionService directly, as a
        // backup carrying the push's profile.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), sync.getComponent().getClassName());
        assertEquals("Backup", sync.getStringExtra("EXTRA_BACKUP_ACTION_TYPE"));
        assertFalse(sync.getStringExtra("EXTRA_PUSH_SYNC_PROFILE").isEmpty());
    }

    @Test
    public void manualPushOnMobileDataTakesFilesOnlyWhenManualBackupMayUseMobileData() throws Exception {
        // Robolectric's active network is mobile data
        AppSettings.defaultProps.isAutoBackupEnabled = false;
        int files = ContentType.File.bitWise;
        // Runs once with mobile data for manual backup refused and once allowed. For false,
        // itemsBitwise & files must be 0; for true, it must be non-zero.
        for (boolean allowed : new boolean[] {false, true}) {
            AppSettings.defaultProps.setManualBackupOverCellular(allowed);
            // The selection is set again in each round, to files plus contacts.
            AppSettings.manualProfile.setSelectionFlags(BackupActionType.Backup, files | ContentType.Contact.bitWise);
            Intent push = AutoSyncService.buildPushSyncIntent(app, AppSettings.manualProfile, BackupActionType.Backup);
            assertEquals(allowed, (push.getIntExtra("itemsBitwise", 0) & files) != 0);
        }
    }

    @Test
    public void pushOpenFormCommandOpensThatTab() throws Exception {
        // Command 1 with form 4. The handler service posts notification 4040, and sending that
        // notification's intent starts the service again, which then opens the tab asserted below.
        DefFcmActionHandlerService.startHandlerService(app, push("[{\"cmd\":1,\"at\":{\"form\":4}}]"), FcmActionHandlerService.class);
        runStartedService();
        notification(4040).contentIntent.send();
        runStartedService();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("MyCloud", opened.getStringExtra("EXTRA_OPEN_WINDOW"));
    }

    @Test
    public void simChangeWithoutScreenStopsSyncAndClearsSimIdentity() {
        // The subscriber id is set before the services start and changed to a different one before
        // the broadcast, so the receiver sees a changed SIM.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSubscriberId("425010000000001");
        ServiceController<ConnectionService> connection = Robolectric.buildService(ConnectionService.class).create();
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();
        // a started ConnectionService registers its SIM receiver once the login succeeds
        ConnectionService.runningCount = 1;
        connection.get().binder.onAuthenticationFinished(true);
        // Both keys are made non-empty, so clearing them can be observed.
        AppSettings.defaultProps.uKey = "u1";
        AppSettings.defaultProps.smsKey = "s1";
        // The timer is started, so its stop can be observed.
        SyncService.syncTimer.start();
        phone.setSubscriberId("425010000000002");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "IMSI"));
        idle();
        assertEquals("", AppSettings.defaultProps.uKey);
        assertEquals("", AppSettings.defaultProps.smsKey);
        assertFalse(SyncService.syncTimer.isRunning());
        sync.destroy();
        connection.destroy();
    }

    @Test
    public void incomingSmsIsStoredInInbox() {
        // Registers an SMS provider and makes this app the default SMS package, so the deliver
        // broadcast is handled as it is for a default app.
        Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
        ShadowSms.setDefaultSmsPackage(pkg);
        // a GSM deliver PDU from +31641600986 with the text "How are you?"
        byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
        // Ordered broadcast with no required permission; idle() lets the receiver run.
        app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"), null);
        idle();
        Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("+31641600986", c.getString(0));
        assertEquals("How are you?", c.getString(1));
        c.close();
        // a message that came in two parts is stored as one
        app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu, pdu}).putExtra("format", "3gpp"), null);
        idle();
        // Rows are sorted by _id, so the last row is the newest one.
        c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"body"}, null, null, "_id");
        // Two rows: one from each broadcast, with the second holding both parts joined in order.
        assertEquals(2, c.getCount());
        assertTrue(c.moveToLast());
        assertEquals("How are you?How are you?", c.getString(0));
        c.close();
        // while this app is the default SMS app, the ongoing notification offers to hand it back
        assertNotNull(notification(2));
    }

    @Test
    public void prepareSmsAsksToBecomeAndToStopBeingDefault() {
        // Another package is the default first, so the activity has to ask to become the default.
        ShadowSms.setDefaultSmsPackage("com.other.sms");
        Intent set = new Intent("com.galravo.backup.action.SET_DEFAULT_SMS_RECEIVER");
        // The action must resolve through the manifest to an activity.
        assertNotNull(app.getPackageManager().resolveActivity(set, 0));
        PrepareSmsActivity a = Robolectric.buildActivity(PrepareSmsActivity.class, set).create().get();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(pkg, ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The system's switch is simulated before the result is delivered; the activity then ends
        // with RESULT_OK.
        ShadowSms.setDefaultSmsPackage(pkg);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The same action with the clear flag. The request now names the package that was the
        // default before this app, as asserted.
        Intent clear = new Intent(set).putExtra("EXTRA_CLEAR_ME_FROM_DEFAULTS", true);
        PrepareSmsActivity b = Robolectric.buildActivity(PrepareSmsActivity.class, clear).create().get();
        ask = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals("com.other.sms", ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void shareCleanupAlarmDeletesOldSharedFiles() throws Exception {
        File dir = new File(ShareFolderManager.getShareFolder(app), "album");
        // mkdirs returns false when the folder already exists, so isDirectory also accepts a
        // folder left by an earlier run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        long now = System.currentTimeMillis();
        File old = file(dir, "old.jpg"), fresh = file(dir, "new.jpg");
        // One file was last changed 13 hours ago and the other just now; only the older one may be
        // deleted.
        assertTrue(old.setLastModified(now - 13 * HOUR) && fresh.setLastModified(now));
        ShareFolderManager.scheduleShareCleanup(app);
        ScheduledAlarm cleanup = alarm("com.galravo.intent.action.cleanup.CLEANUP_SHARE_FOLDER");
        assertTrue(cleanup.getTriggerAtMs() - now > 12 * HOUR - 60000);
        // The pending intent is sent directly, instead of waiting the twelve hours.
        cleanup.operation.send();
        idle();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    /** Fires the scheduler alarm, runs AutoSyncService to its end and returns the sync it started. */
    private Intent runAlarmedAutoSync() throws Exception {
        // Fires the latest scheduler alarm. The AutoSyncService start it caused is run to its end,
        // and whatever that service started is returned, or null when it started nothing.
        alarm("galravo.intent.action.SCHEDULER_EVENT").operation.send();
        runStartedService();
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the next started service as Android does, after resolving it through the manifest. */
    private void runStartedService() throws Exception {
        idle();
        Intent intent = shadowOf(app).getNextStartedService();
        // The class comes from the manifest entry that resolves the intent, so a service missing
        // from the manifest fails here.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("not registered: " + intent, info);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Polls up to 200 × 50 ms = 10 s for the service to call stopSelf.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
            Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Delivers whatever the service posted to the main looper before it stopped.
        idle();
    }

    /** The latest alarm set for the action (a fired one stays listed here, unlike on a device). */
    private ScheduledAlarm alarm(String action) {
        ScheduledAlarm last = null;
        // Scans all scheduled alarms, matches the saved intent's action and keeps the one with the
        // latest trigger time.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()) && (last == null || a.getTriggerAtMs() > last.getTriggerAtMs()))
                last = a;
        assertNotNull("no alarm for " + action, last);
        return last;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * The commands go under AppSettings.gcmKey, next to the param1 and messageText fields.
     */
    private static Bundle push(String commands) {
        Bundle b = new Bundle();
        b.putString(AppSettings.gcmKey, commands);
        b.putString("param1", "1");
        b.putString("messageText", "From the cloud");
        return b;
    }

    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Creates an empty file, or empties an existing one.
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Two hex digits per byte, so "0A" becomes 10. A trailing odd digit is dropped, because length
     * / 2 rounds down.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * Runs every task queued on the main looper up to now, including broadcasts and posted handler
     * messages.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
