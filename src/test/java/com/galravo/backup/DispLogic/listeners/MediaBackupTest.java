package com.galravo.backup.DispLogic.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.MainActionBarActivity;
import com.galravo.backup.DispLogic.MediaPlayerActivity;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.StartApp;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.PinchToZoomImageView;
import com.pelephone.cloud.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backupserver.BackupServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Media backup from the main screen: the files found in the camera folder are listed, one is
 * previewed, and the selected ones are backed up to the server stand-in, which keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class MediaBackupTest {

    @Rule
    public TemporaryFolder stored = new TemporaryFolder();
    private BackupServer server;
    private Application app;
    private ServiceController<ConnectionService> connection;
    private ServiceController<SyncService> sync;
    private MainActionBarActivity main;
    private Intent syncStart;
    private int startId;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void backsUpSelectedMediaFilesAndPreviewsOne() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = new BackupServer(0, stored.getRoot()).start();
        server.addUser("0501234567", "secret", "0501234567");
        try (FileOutputStream out = app.openFileOutput("properties.xml", 0)) {
            out.write(("<config><networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"
                    + "<appProperties currentPropertiesVersion=\"2\"/></config>").getBytes("UTF-8"));
        }
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        login();
        File camera = new File(AppSettings.platformConfig.getPictureDirs()[0]);
        camera.mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "beach.jpg"));
        ImageIO.write(new BufferedImage(6, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "party.jpg"));

        ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (texts(tabs.getChildAt(i)).contains(app.getString(R.string.tab_backup))) main.selectTab(i);
        idle();
        main.findViewById(R.id.clktv_choose_files_for_backup).performClick();
        runUntil(() -> grid().getAdapter() != null && grid().getChildCount() == 2);
        MediaBackupFragment media = (MediaBackupFragment) fragmentOf(MediaBackupFragment.class);

        // a tap outside selection mode previews the file
        grid().getChildAt(0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("image/jpg", preview.getType());
        VItem.File first = (VItem.File) media.selection.getItem(0).getBodyToken();
        assertEquals(new File(camera, first.getName()).getPath(), new File(preview.getData().getPath()).getPath());
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, preview).setup().get();
        runUntil(() -> ((PinchToZoomImageView) player.findViewById(R.id.imgDisplay)).getPhotoBitmap() != null);

        shadowOf(main).clickMenuItem(R.id.menu_media_backup_set_selection_state);
        idle();
        grid().getChildAt(1).performClick();
        idle();
        assertEquals(1, media.selection.countSelected());
        File chosen = new File(camera, ((VItem.File) media.selection.getItem(1).getBodyToken()).getName());
        media.actionCallback.onActionItemClicked(media.actionMode, media.actionMode.getMenu().findItem(R.id.menu_media_backup_ins_backup));
        Intent started = runUntilStarted();
        sync.withIntent(started).startCommand(0, ++startId);
        // only the selected file is sent, and the server keeps its contents
        runUntil(() -> !SyncService.isSyncRunning() && stored.getRoot().list().length == 1);
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(stored.getRoot().listFiles()[0].toPath()));
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.mediafiles_gridpack);
    }

    private Fragment fragmentOf(Class<?> type) {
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(c, c.getComponent(), connection.get().onBind(c));
        sync = Robolectric.buildService(SyncService.class).create();
        Intent s = new Intent(app, SyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(s, s.getComponent(), sync.get().onBind(s));
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class)).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        if (!LoginActivity.class.getName().equals(toLogin.getComponent().getClassName())) {
            shadowOf(launcher).receiveResult(toLogin, Activity.RESULT_OK, null);
            toLogin = shadowOf(launcher).getNextStartedActivity();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        runUntil(() -> login.findViewById(R.id.clktv_login_with_username) != null);
        login.findViewById(R.id.clktv_login_with_username).performClick();
        runUntil(() -> login.findViewById(R.id.login_btn_login) != null);
        ((TextView) login.findViewById(R.id.login_et_mobile)).setText("0501234567");
        ((TextView) login.findViewById(R.id.login_et_password)).setText("secret");
        login.findViewById(R.id.login_btn_login).performClick();
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActionBarActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
    }

    private Intent runUntilStarted() throws Exception {
        runUntil(() -> syncStart != null);
        return syncStart;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, the ConnectionService starts and the network threads until done. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!call(done)) {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
                if (c.equals(ConnectionService.class.getName()))
                    connection.withIntent(i).startCommand(0, ++startId);
                else if (c.equals(SyncService.class.getName()) && i.hasExtra("EXTRA_BACKUP_ACTION_TYPE"))
                    syncStart = i;
            }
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
