package com.galravo.backup.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravo.backup.config.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings load at start: shipped config, device profile, saved properties, debug override.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStartTest {

    private Application app;
    private File debugConfig;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        // AppSettings is static and outlives the Application of an earlier test
        AppSettings.appContext = app;
    }

    @After
    public void tearDown() {
        AppSettings.debuggable = false;
        if (debugConfig != null) {
            debugConfig.delete();
            // back to the shipped server for whatever runs next in this process
            AppSettings.readProperties();
        }
    }

    @Test
    public void startReadsShippedConfigAndPropertiesSurviveRestart() throws Exception {
        assertSame(DefaultProfile.class, AppSettings.platformConfig.getClass());
        assertNotNull(AppSettings.manualProfile);
        assertNotNull(AppSettings.autoProfile);
        assertTrue(AppSettings.readProperties());
        assertEquals("cloud.example", DeviceInfo.defaultHost);
        assertEquals(DeviceInfo.Carrier.PELE, DeviceInfo.carrier);

        AppSettings.defaultProps.setUsername("0501234567");
        AppSettings.defaultProps.setPassword("pa55-word");
        AppSettings.defaultProps.isAutoBackupEnabled = true;
        AppSettings.saveProperties();
        String saved = new String(Files.readAllBytes(app.getFileStreamPath("properties.xml").toPath()), "UTF-8");
        assertFalse(saved.contains("pa55-word"));

        AppSettings.defaultProps = new AppProperties();
        AppSettings.readProperties();
        assertEquals("0501234567", AppSettings.defaultProps.getUsername());
        assertEquals("pa55-word", AppSettings.defaultProps.getPassword());
        assertTrue(AppSettings.defaultProps.isAutoBackupEnabled);
    }

    @Test
    public void deviceStringsPickTheirProfile() throws Exception {
        assertSame(SamsungSmG930Profile.class, DeviceConfigFactory.buildConfiguration("35", "samsung", "SM-G930F").getClass());
        // a brand token is taken when the model is unknown; case does not matter
        assertSame(GtConfig.class, DeviceConfigFactory.buildConfiguration("35", "Samsung", "SM-X999").getClass());
        assertSame(ZteB2016Profile.class, DeviceConfigFactory.buildConfiguration("35", "ZTE", "ZTE B2016").getClass());
        assertSame(DefaultProfile.class, DeviceConfigFactory.buildConfiguration("35", "robolectric", "robolectric").getClass());
        DeviceProfile nexus = DeviceConfigFactory.buildConfiguration("35", "google", "Nexus 7");
        assertSame(Nexus7Profile.class, nexus.getClass());
        // the profile's own asset is shipped
        app.getAssets().open(nexus.getAccountLabel()).close();
    }

    @Test
    public void debugConfigOnExternalStoragePointsAtAnotherServer() throws Exception {
        File dir = new File(AppSettings.storageRoot + AppSettings.backupFolderSuffix);
        dir.mkdirs();
        debugConfig = new File(dir, "config.xml");
        try (FileOutputStream out = new FileOutputStream(debugConfig)) {
            out.write("<config><networkSettings host=\"127.0.0.1\" port=\"18080\"/></config>".getBytes("UTF-8"));
        }
        // read only by debuggable builds
        AppSettings.debuggable = false;
        AppSettings.readProperties();
        assertEquals("cloud.example", DeviceInfo.defaultHost);

        AppSettings.debuggable = true;
        AppSettings.readProperties();
        assertEquals("127.0.0.1", DeviceInfo.defaultHost);
        assertEquals("18080", DeviceInfo.defaultPort);
        assertEquals("18080", DeviceInfo.serverPort);
        assertEquals("443", DeviceInfo.defaultSecurePort);
    }
}
