/*
 * Drives the app's first start through the launcher, the permission screen, the Play services
 * check, the new features welcome and the three ways of logging in, ending on the main screen or
 * the auto backup offer. No screen starts another here. Each test reads the intent the previous
 * screen recorded on its shadow, builds the next screen from it, and relays results back with
 * receiveResult. ConnectionService and SyncService are created by hand and registered for binding.
 * runUntil then runs ConnectionService start requests, the main looper and real time, so network
 * threads can reach the local BackupServer. setUp gives every test a fresh server and blank login
 * settings.
 */
package com.galravo.backup.DispLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;
import com.pelephone.cloud.R;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backupserver.BackupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start and login jobs from LauncherActivity on, each screen built from the intent the one
 * before it started, services started and bound as Android does, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartAndLoginTest.RealTabHost.class, StartAndLoginTest.RealTabSpec.class})
public class StartAndLoginTest {

    /** Robolectric's TabHost shadow keeps tab indicators out of the TabWidget; the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Listed in @Config next to RealTabHost, and covers TabHost.TabSpec in the same way.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private Application app;
    // Holds one account, number "0501234567" with password "secret". A new server is started in
    // every setUp and stopped in tearDown.
    private BackupServer server;
    // Stays null until toLogin runs. Until then, runUntil drops ConnectionService start requests
    // instead of delivering them.
    private ServiceController<ConnectionService> connection;
    // Pre-incremented for every start delivered, so the first start gets id 1 and each later one a
    // new id.
    private int startId;
    // The screen whose text runUntil puts in its timeout message. toLogin sets it, and the
    // recreate test sets it again.
    private Activity top;
    // Kept so a test can recreate the login activity through its controller.
    private ActivityController<LoginActivity> loginScreen;

    // The AppSettings and ConnectionService fields set here are static, so they are set at the
    // start of every test and no test depends on what another left in them.
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSettings.gcmSenderId = null;
        AppSettings.fastBackupEnabled = false;
        ConnectionService.runningCount = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The constructor gets port 0. The config below uses whatever getPort() returns, so the
        // app always talks to this test's server.
        server = new BackupServer(0).start();
        // The account that the password tests log in as, and the number the forgotten password
        // test expects to be registered.
        server.addUser("0501234567", "secret", "0501234567");
        // the app reads its server from the config files: networkSettings host and port
        AppSettings.initialize(app);
        // initialize must run first: it sets AppSettings.appContext, which this write uses.
        // readProperties runs afterwards so it picks up the file.
        try (FileOutputStream out = AppSettings.appContext.openFileOutput("properties.xml", 0)) {
            out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/></config>").getBytes("UTF-8"));
        }
        // Read after the write, so the in-memory properties point at this server before any
        // activity is built.
        AppSettings.readProperties();
        // a first start: nobody has logged in on this phone yet
        AppSettings.defaultProps.setUsername("");
        AppSettings.defaultProps.setPassword("");
        // One chained assignment blanks uKey, smsKey and lastActiveUser, together with the
        // username and password above.
        AppSettings.defaultProps.uKey = AppSettings.defaultProps.smsKey = AppSettings.defaultProps.lastActiveUser = "";
        // the new features welcome was seen at an earlier start (its own test shows it)
        AppSettings.defaultProps.isToShowAppNewFeaturesWelcome = false;
    }

    @After
    public void tearDown() {
        // Each test got its own server in setUp, so the server is stopped after every test.
        server.stop();
    }

    // Two launches. In the first, the screen started with request code 1002 gets every permission
    // it asked for, and the launcher goes on to login. In the second, the same permissions are
    // denied and the user takes the settings button instead.
    @Test
    public void firstStartAsksPermissionsThenLoginOrSettings() throws Exception {
        // granted: the launcher goes on to login
        Activity launcher = launch();
        // forResult also takes the start off the plain list, so the later next(launcher) sees only
        // what the launcher starts after the result.
        ShadowActivity.IntentForResult ask = forResult(launcher);
        assertEquals(1002, ask.requestCode);
        PermissionsRequestActivity perms = Robolectric.buildActivity(PermissionsRequestActivity.class, ask.intent).setup().get();
        // The permissions the screen passed to its last requestPermissions call. They are granted,
        // denied and answered with below.
        String[] asked = shadowOf(perms).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS)));
        // Granted on the application before the callback, so the permission state and the results
        // array agree.
        shadowOf(app).grantPermissions(asked);
        perms.onRequestPermissionsResult(1002, asked, results(asked, PackageManager.PERMISSION_GRANTED));
        assertEquals(Activity.RESULT_OK, shadowOf(perms).getResultCode());
        // Relays the OK to the launcher as Android would, with no data intent.
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), next(launcher).getComponent().getClassName());

        // refused, then "change permissions": the app's system settings open
        shadowOf(app).denyPermissions(asked);
        // A new launcher is built for the second round. The permissions stay denied on the shadow
        // application.
        launcher = launch();
        ask = forResult(launcher);
        perms = Robolectric.buildActivity(PermissionsRequestActivity.class, ask.intent).setup().get();
        // results() fills every slot with PERMISSION_DENIED (-1), for the same permissions asked
        // in the first round.
        perms.onRequestPermissionsResult(1002, asked, results(asked, PackageManager.PERMISSION_DENIED));
        // Idles so the dialog the denial opens is on screen before showing() looks for it.
        idle();
        click(showing(app.getString(R.string.change_permissions)), R.id.dialog_leftButton);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(perms).getResultCode());
        // Passes on the result intent the permission screen set, together with its canceled code.
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_CANCELED, shadowOf(perms).getResultIntent());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(launcher).getAction());
    }

    // With gcmSenderId null, the launcher goes from the permissions straight to login. With a
    // sender id set, it first starts GooglePlayServicesStatusActivity for a result.
    @Test
    public void playServicesAreCheckedOnlyWithAGcmSenderId() throws Exception {
        // grantAll lets afterPermissions take the permission screen's result without answering any
        // request.
        grantAll();
        assertEquals(LoginActivity.class.getName(), afterPermissions(launch()).getComponent().getClassName());

        AppSettings.gcmSenderId = "1234";
        Activity launcher = launch();
        // The plain start this returns is dropped. The Play services check is then read off the
        // for-result list.
        afterPermissions(launcher);
        ShadowActivity.IntentForResult check = forResult(launcher);
        assertEquals(GooglePlayServicesStatusActivity.class.getName(), check.intent.getComponent().getClassName());
        // no Play services on this host: the app says so and closes when the message is confirmed
        Activity status = Robolectric.buildActivity(GooglePlayServicesStatusActivity.class, check.intent).setup().get();
        // Idles so the status screen's message dialog is up.
        idle();
        click(showing(app.getString(R.string.gcm_play_services_unrecoverable_msg)), R.id.dialog_leftButton);
        // Relays the status screen's own result code. The check is that the launcher finishes
        // after it.
        shadowOf(launcher).receiveResult(check.intent, shadowOf(status).getResultCode(), null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void welcomeScreenComesBeforeLoginAtTheFirstStartOnly() throws Exception {
        grantAll();
        // Set after setUp cleared it and before the launch, so only this test sees the welcome.
        AppSettings.defaultProps.isToShowAppNewFeaturesWelcome = true;
        Intent welcome = afterPermissions(launch());
        assertEquals(AppNewFeaturesWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AppNewFeaturesWelcomeActivity.class, welcome).setup().get();
        screen.findViewById(R.id.button_nf_continue).performClick();
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        // the next start reads the saved settings and goes straight to login
        AppSettings.readProperties();
        assertEquals(LoginActivity.class.getName(), afterPermissions(launch()).getComponent().getClassName());
    }

    @Test
    public void passwordLoginSendsThePushTokenTheAppKeeps() throws Exception {
        // passwordScreen returns with the number and "secret" already filled in, so one click
        // sends the login.
        LoginActivity login = passwordScreen();
        login.findViewById(R.id.login_btn_login).performClick();
        toMain(login);
        // The token can reach the server after the main screen is built, so the test waits for it
        // instead of reading it at once.
        runUntil(() -> server.getPushToken("0501234567") != null);
        String token = server.getPushToken("0501234567");
        assertFalse(token.isEmpty());
        // Reloaded from the saved file, so the assertion checks the stored token and not only the
        // value in memory.
        AppSettings.readProperties();
        assertEquals(token, AppSettings.defaultProps.gcmRegistrationToken);
    }

    @Test
    public void usernameLoginRefusesAWrongPasswordThenReachesTheMainScreen() throws Exception {
        LoginActivity login = toLogin();
        // The number-and-SMS form shows first. This link swaps in the number-and-password form,
        // and the test waits for that form's button.
        login.findViewById(R.id.clktv_login_with_username).performClick();
        runUntil(() -> login.findViewById(R.id.login_btn_login) != null);
        // an empty number is refused with the app's message
        login.findViewById(R.id.login_btn_login).performClick();
        // Idles so the refusal dialog is up. It is then dismissed directly, not through its
        // button.
        idle();
        showing(app.getString(R.string.DIALOG_OTP_WRONG_PHONE)).dismiss();
        // a wrong password is refused with the app's message, and the login screen stays
        type(login, R.id.login_et_mobile, "0501234567");
        type(login, R.id.login_et_password, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        // The refusal for a wrong password comes back over the network, so the test waits for its
        // dialog text.
        runUntil(() -> shown().contains(app.getString(R.string.Invalid_login_details)));
        click(showing(app.getString(R.string.Invalid_login_details)), R.id.dialog_leftButton);
        assertTrue(login.findViewById(R.id.login_btn_login).isShown());

        type(login, R.id.login_et_password, "secret");
        login.findViewById(R.id.login_btn_login).performClick();
        MainActionBarActivity main = toMain(login);
        // Counts the tab indicators under android.R.id.tabs. The test passes only with exactly
        // four.
        assertEquals(4, ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildCount());
    }

    @Test
    public void phoneAndSmsCodeLoginAcceptsTheAgreementAndReachesTheMainScreen() throws Exception {
        LoginActivity login = toLogin();
        type(login, R.id.otp_et_number, "0507654321");
        login.findViewById(R.id.otp_btn_send).performClick();
        // Waits until the code field both exists and is shown, which happens after the server has
        // answered the send.
        runUntil(() -> login.findViewById(R.id.otp_et_password) != null && login.findViewById(R.id.otp_et_password).isShown());
        // a wrong code is refused
        String code = server.getLastSmsCode("0507654321");
        // The wrong code is chosen to differ from the real one: if the server sent "000000" the
        // test types "111111", otherwise it types "000000".
        type(login, R.id.otp_et_password, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.otp_btn_login).performClick();
        runUntil(() -> shown().contains(app.getString(R.string.Invalid_login_details)));
        click(showing(app.getString(R.string.Invalid_login_details)), R.id.dialog_leftButton);
        // the code screen stays: the code sent by SMS logs the new number in, once it accepts the terms
        type(login, R.id.otp_et_password, code);
        login.findViewById(R.id.otp_btn_login).performClick();
        // The agreement list appears only after the right code is accepted.
        runUntil(() -> login.findViewById(R.id.agreement_simple_textual_listView) != null);
        // The first adapter item, compared as a string.
        Object terms = ((ListView) login.findViewById(R.id.agreement_simple_textual_listView)).getAdapter().getItem(0);
        assertTrue(String.valueOf(terms).startsWith("Terms of use"));
        login.findViewById(R.id.agreement_button_agree).performClick();
        toMain(login);
    }

    @Test
    public void aRecreatedNumberScreenStillSendsTheSmsCode() throws Exception {
        toLogin();
        // recreate takes the activity through destroy and a new create on the same controller. The
        // new instance is a different object, so both the local and top switch to it.
        LoginActivity login = loginScreen.recreate().get();
        top = login;
        // The recreated screen builds its number form again, and the test waits for it before
        // typing.
        runUntil(() -> login.findViewById(R.id.otp_btn_send) != null);
        type(login, R.id.otp_et_number, "0507654321");
        login.findViewById(R.id.otp_btn_send).performClick();
        runUntil(() -> login.findViewById(R.id.otp_et_password) != null && login.findViewById(R.id.otp_et_password).isShown());
    }

    @Test
    public void forgottenPasswordSendsTheRequestAndShowsTheAnswer() throws Exception {
        LoginActivity login = toLogin();
        login.findViewById(R.id.clktv_login_with_username).performClick();
        runUntil(() -> login.findViewById(R.id.clktv_forget_password) != null);
        login.findViewById(R.id.clktv_forget_password).performClick();
        runUntil(() -> login.findViewById(R.id.otp_rp_btn_send) != null);
        type(login, R.id.otp_rp_et_number, "0509999999");
        login.findViewById(R.id.otp_rp_btn_send).performClick();
        // An unregistered number is refused with a message that names it.
        runUntil(() -> shown().contains("The number 0509999999 is not registered"));
        click(showing("The number 0509999999 is not registered"), R.id.dialog_leftButton);

        type(login, R.id.otp_rp_et_number, "0501234567");
        login.findViewById(R.id.otp_rp_btn_send).performClick();
        runUntil(() -> shown().contains(app.getString(R.string.message_reset_password_succeded)));
        // The server records an SMS code for the registered number, which shows the reset went
        // out.
        assertTrue(server.getLastSmsCode("0501234567") != null);
    }

    @Test
    public void theBasicPlanIsOfferedNoWayToTurnAutoBackupOn() throws Exception {
        LoginActivity login = passwordScreen();
        // Set after setUp and before the click, so the main screen sees the flag in memory.
        AppSettings.defaultProps.isToShowAutoBackupWelcome = true;
        login.findViewById(R.id.login_btn_login).performClick();
        // The main screen that toMain returns starts the offer for a result. forResult takes that
        // start off both lists.
        ShadowActivity.IntentForResult offer = forResult(toMain(login));
        Activity screen = Robolectric.buildActivity(AutoBackupOfferActivity.class, offer.intent).setup().get();
        // On the basic plan, the enable button is missing from the offer screen's views
        // altogether, not just hidden.
        assertNull(screen.findViewById(R.id.button_ec_enable_auto_backup));
        assertTrue(screen.findViewById(R.id.button_ec_continue).isShown());
    }

    @Test
    public void thePaidPlanIsOfferedAutoBackupAndTheMainScreenConfirmsExit() throws Exception {
        // The plan is set before the login, so the login reports the paid plan.
        server.setPlan("0501234567", true);
        LoginActivity login = passwordScreen();
        AppSettings.defaultProps.isToShowAutoBackupWelcome = true;
        login.findViewById(R.id.login_btn_login).performClick();
        MainActionBarActivity main = toMain(login);

        ShadowActivity.IntentForResult offer = forResult(main);
        assertEquals(AutoBackupOfferActivity.class.getName(), offer.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AutoBackupOfferActivity.class, offer.intent).setup().get();
        screen.findViewById(R.id.button_ec_enable_auto_backup).performClick();
        // Relays the offer screen's own result code to the main screen, which then keeps auto
        // backup on.
        shadowOf(main).receiveResult(offer.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(AppSettings.defaultProps.isAutoBackupEnabled);

        // The back press opens a confirmation dialog instead of closing. The dialog's left button
        // quits.
        main.onBackPressed();
        idle();
        click(showing(app.getString(R.string.to_quit)), R.id.dialog_leftButton);
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ the host's part

    private Activity launch() {
        // An intent like the home screen's: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at
        // LauncherActivity. setup runs create, start and resume, so the launcher has already
        // recorded its first start when this returns.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, i).setup().get();
    }

    /** The screen the launcher opens once its permission screen has found everything granted. */
    private Intent afterPermissions(Activity launcher) {
        // Needs grantAll first, because nothing here answers a permission request. The screen's
        // result code is relayed as it stands after setup, and the launcher's next plain start is
        // returned.
        ShadowActivity.IntentForResult ask = forResult(launcher);
        PermissionsRequestActivity perms = Robolectric.buildActivity(PermissionsRequestActivity.class, ask.intent).setup().get();
        shadowOf(launcher).receiveResult(ask.intent, shadowOf(perms).getResultCode(), null);
        return next(launcher);
    }

    /** Launcher to login, with ConnectionService bound and started as Android does. */
    private LoginActivity toLogin() throws Exception {
        // grantAll runs first, so afterPermissions below finds every permission granted.
        grantAll();
        // Created but not started. runUntil later delivers the app's start requests through this
        // controller.
        connection = Robolectric.buildService(ConnectionService.class).create();
        bind(ConnectionService.class, connection.get());
        // SyncService is bound as well, but runUntil in this class drops its start requests.
        bind(SyncService.class, Robolectric.buildService(SyncService.class).create().get());
        // The controller is kept in loginScreen so a test can recreate the activity later.
        loginScreen = Robolectric.buildActivity(LoginActivity.class, afterPermissions(launch())).setup();
        LoginActivity login = loginScreen.get();
        top = login;
        // The number form's send button shows that login has built its first form.
        runUntil(() -> login.findViewById(R.id.otp_btn_send) != null);
        return login;
    }

    /** The login screen's password form, filled in with the user's number and password. */
    private LoginActivity passwordScreen() throws Exception {
        LoginActivity login = toLogin();
        login.findViewById(R.id.clktv_login_with_username).performClick();
        runUntil(() -> login.findViewById(R.id.login_btn_login) != null);
        type(login, R.id.login_et_mobile, "0501234567");
        type(login, R.id.login_et_password, "secret");
        return login;
    }

    /** After a login: the main screen login opens, with ConnectionService still bound. */
    private MainActionBarActivity toMain(LoginActivity login) throws Exception {
        // Login starts the main screen once the server has answered, so the test waits for a
        // recorded start.
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = next(login);
        assertEquals(MainActionBarActivity.class.getName(), main.getComponent().getClassName());
        // Login finishes itself on the way to the main screen.
        assertTrue(login.isFinishing());
        MainActionBarActivity screen = Robolectric.buildActivity(MainActionBarActivity.class, main).setup().get();
        // Idles so whatever the main screen posts while starting has run before the check that it
        // is still open.
        idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    private void bind(Class<?> c, android.app.Service service) {
        Intent i = new Intent(app, c);
        // The binder comes from the service's own onBind and is registered against the intent's
        // component. A bindService the app makes for this class therefore connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), service.onBind(i));
    }

    private void grantAll() throws Exception {
        // Grants every permission the manifest requests, read from the package info.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private static int[] results(String[] permissions, int result) {
        // For example, two permissions with PERMISSION_GRANTED (0) give {0, 0}. An empty array
        // gives an empty result.
        int[] r = new int[permissions.length];
        Arrays.fill(r, result);
        return r;
    }

    /** The next activity started for a result (taken off both of the host's started lists). */
    private static ShadowActivity.IntentForResult forResult(Activity a) {
        // The same start is recorded on both lists. Taking it off the plain one keeps next() from
        // returning it later.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static Intent next(Activity a) {
        // Takes the start off the list, so a second call returns the start after it, or null when
        // none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog d, int id) {
        // Idles after the click so the work the listener posts, such as a dismissal, has run.
        d.findViewById(id).performClick();
        idle();
    }

    // Sets the text straight into the field. Nothing runs on the looper until a later click or
    // idle.
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of the dialogs on screen. */
    private static String shown() {
        StringBuilder b = new StringBuilder();
        // The shown-dialogs list can hold dialogs that are gone, so isShowing keeps only those
        // still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    private static Dialog showing(String text) {
        // Returns the first dialog still up whose text contains the given text. The failure
        // message lists everything shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        throw new AssertionError("no dialog shows " + text + " but: " + shown());
    }

    private static String texts(View v) {
        // Views that are INVISIBLE or GONE add nothing, and neither do their children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews too, so their labels are included. A dialog titled "Quit?" with an
        // "OK" button gives "Quit?\nOK\n".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Runs the main looper, the ConnectionService starts and the network threads until done. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // Gives up after 20 seconds. Each round checks done, delivers ConnectionService starts and
        // idles the main looper. It then sleeps 20 ms so the server and network threads, which run
        // in real time, can move on.
        long end = System.currentTimeMillis() + 20000;
        // A condition that throws, for example on a view not built yet, counts as not done.
        while (!call(done)) {
            Intent i;
            // Drains every start the app made since the last round. Starts for other services are
            // dropped, and so are ConnectionService starts made before toLogin set connection.
            while ((i = shadowOf(app).getNextStartedService()) != null)
                if (connection != null && i.getComponent() != null && ConnectionService.class.getName().equals(i.getComponent().getClassName()))
                    connection.withIntent(i).startCommand(0, ++startId);
            idle();
            // The timeout message carries the text of top and of any dialogs, so it shows where
            // the flow stopped.
            if (System.currentTimeMillis() > end) fail("timed out on: " + texts(top.getWindow().getDecorView()) + " / " + shown());
            Thread.sleep(20);
        }
    }

    private static boolean call(Callable<Boolean> c) {
        try {
            // Any exception from the condition reads as false, so conditions may touch views that
            // do not exist yet.
            return c.call();
        } catch (Exception e) {
            return false;
        }
    }
}
