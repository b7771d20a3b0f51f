/*
 * Runs the app's My Cloud screens end to end under Robolectric against a local backup server. The
 * first setUp starts the server, writes three JPEG photos, a video and three contacts to the
 * phone, logs in through ConnectionService and backs them up with SyncService; every later test
 * reuses that server and snapshot. Each test opens a screen through MainActionBarActivity or a
 * viewer activity and acts through menus, action modes and dialog buttons. It then checks the
 * result either on screen or by asking the server directly with protocol requests. The tests
 * change the same server data, so each depends on the ones sorted before it: u_ expects three
 * favourites left of the four d_ made, and w_ deletes what earlier tests still need.
 */
package com.galravo.backup.DispLogic.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.*;
import android.widget.*;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.SnapShot.*;
import com.galravo.backup.DispLogic.*;
import com.galravo.backup.DispLogic.fragments.NavigationFragment;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;
import com.galravo.backup.Protocol.request.*;
import com.galravo.backup.ReceiversServices.*;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.ui.NPicker.CustomNumberPicker;
import com.pelephone.cloud.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backupserver.BackupServer;
import hostproviders.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * The My Cloud jobs after a backup has put three photos, a video and three contacts on the server
 * stand-in, from the main screen's tabs. The tests run in name order on the one backup.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {StartAndLoginTest.RealTabHost.class, StartAndLoginTest.RealTabSpec.class})
public class MyCloudJobsTest {

    // Serves as the login name, as the user added to the server, and as the owner passed to the
    // server calls that place photos and add computer files.
    private static final String PHONE = "0501234567";

    // Replaced on every test, because Robolectric builds a new application per test; anything
    // registered on it, such as providers and service bindings, must be set up again in setUp.
    private Application app;
    /** One server and one backup serve every test; the app's own state outlives each test. */
    private static BackupServer server;
    // Id of the first snapshot the server lists after the initial backup; itemsOnServer also
    // passes it as the folder to list the snapshot's top level.
    private static String snapshotId;
    // Kept from the first test, so later tests bind the same logged-in ConnectionService instead
    // of logging in again.
    private static ServiceController<ConnectionService> connection;
    // Set as a side effect of photos(); the viewer tests read it only after calling photos().
    private String folderId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Provider registrations belong to the per-test application, so all three are rebuilt
        // before anything reads contacts, calendars or SMS.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
        AppSettings.initialize(app);
        // LauncherActivity has run: the app's screens are not sent back to it
        AppSettings.setPaused(true);
        // Inserted on every test, before the early return below, so even tests that skip the
        // backup find a calendar under the app's account name and type.
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "Personal");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, AppSettings.platformConfig.getAccountName());
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, AppSettings.platformConfig.getAccountType());
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        // Only the first test finds server null; later ones just rebind the services and keep
        // whatever data the earlier tests left.
        if (server != null) {
            bindConnectionService();
            return;
        }
        // Every URL in this class reads the port back from getPort(), so nothing depends on a
        // fixed port number.
        server = new BackupServer(0).start();
        server.addUser(PHONE, "secret", PHONE);
        // the config setting that names the server
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<networkSettings host=\"127.0.0.1\" port=\"" + server.getPort() + "\"/>"));
        // nextTag moves the parser onto the networkSettings start tag before DeviceInfo reads host
        // and port from it.
        parser.nextTag();
        DeviceInfo.deserialize(parser);
        AppSettings.defaultProps.setManualBackupOverCellular(true);
        // Must run before bindConnectionService, which reads the static connection this call
        // creates.
        backupThreePhotos();
        bindConnectionService();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, since the server is shared by the whole class.
        server.stop();
    }

    @Test
    public void u_viewerUnfavouritesTheShownPhoto() throws Exception {
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = photos();
        // The viewer opens on the first photo of the single group photos() returns, and photos()
        // has set folderId before createIntent reads it.
        Intent intent = CloudImagesViewerActivity.createIntent(app, folderId, false, photos, photos.firstEntry().getValue().get(0).getId(), null, true, false, false);
        CloudImagesViewerActivity viewer = Robolectric.buildActivity(CloudImagesViewerActivity.class, intent).setup().get();
        // the action mode opens once the server has told the photo is a favourite
        java.lang.reflect.Field mode = CloudImagesViewerActivity.class.getDeclaredField("actionMode"), fav = CloudImagesViewerActivity.class.getDeclaredField("favorited");
        mode.setAccessible(true);
        fav.setAccessible(true);
        // A reflection error inside the condition counts as not yet, because call() turns any
        // exception into false.
        runUntil(() -> mode.get(viewer) != null && fav.getBoolean(viewer));
        act((ActionMode) mode.get(viewer), R.id.mi_cloud_files_add_to_favorite);
        // Favorites held four files after d_ and Trip was deleted there, so one photo leaving
        // Favorites gives exactly "Favorites 3, ".
        runUntil(() -> albumSizes().equals("Favorites 3, "));
    }

    @Test
    public void v_viewerShowsAPhotoSwipesToTheNextAndDeletesAfterConfirming() throws Exception {
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = photos();
        SnapShotItem2 first = photos.firstEntry().getValue().get(0);
        Intent intent = CloudImagesViewerActivity.createIntent(app, folderId, false, photos, first.getId(), null, true, false, false);
        CloudImagesViewerActivity viewer = Robolectric.buildActivity(CloudImagesViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // One page per photo; v_ sorts before w_, so all three photos still exist.
        assertEquals(3, pager.getAdapter().getCount());
        runUntil(() -> shownImage(viewer) != null);

        pager.setCurrentItem(1);
        // Waits for the second page's image too, since the page index changes before its loader
        // sets the drawable.
        runUntil(() -> shownImage(viewer) != null && pager.getCurrentItem() == 1);

        // the action mode's delete asks first (dialog 120111); accepting deletes the shown photo
        viewer.isSelected(120111);
        // Runs the posted work that shows the confirmation dialog.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftButton).performClick();
        // The adapter losing a page and the server folder holding two photos show the delete
        // reached both the screen and the server.
        runUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(2, photos().firstEntry().getValue().size());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void s_slideshowMovesToTheNextPhotoOnceTheShownOneHasLoaded() throws Exception {
        CloudImagesSlideShowActivity show = Robolectric.buildActivity(CloudImagesSlideShowActivity.class,
                CloudImagesSlideShowActivity.createIntent(app, photos())).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        runUntil(() -> shownImage(show) != null);
        // within 3 s of the app's clock, the next photo is shown
        for (int ms = 0; ms < 3000 && pager.getCurrentItem() == 0; ms += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void a_myCloudLoadsRefreshesAndFiltersTheGalleryByDateAndType() throws Exception {
        MyCloudFragment cloud = myCloud();
        // items holds the tiles tap() searches; the test needs all 8 and the loaded snapshot
        // before going on.
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        assertEquals(snapshotId, cloud.snapShot.getSnapshotId());
        // Kept so the wait below can tell a new loader from the one that finished the first load.
        ProtocolRequest<?> first = cloud.loader;
        shadowOf(main).clickMenuItem(R.id.mi_mycloud_refresh);
        // A different loader object proves the refresh menu started a new request instead of
        // reusing the finished one.
        runUntil(() -> cloud.loader != first && cloud.loader.getLastResult() == 1 && cloud.items.size() == 8);

        // the gallery: the photos with their thumbnails (96 x 72 from 400 x 300)
        tap(cloud, MyCloudFragment.ItemType.GALLERY);
        OptionsFragment gallery = top(OptionsFragment.class);
        // Thumbnails load in the background, so the count is polled until all three photos show
        // one.
        runUntil(() -> thumbnails(gallery.getView()) == 3);
        // another month: nothing; this month again: the photos
        gallery.getView().findViewById(R.id.txtview_filter_by_date).performClick();
        idle();
        // The year picker lives in the dialog the fragment keeps as 100119, the one the date
        // filter opens.
        CustomNumberPicker year = (CustomNumberPicker) gallery.findDialog(100119).getDialogView().findViewById(R.id.customnumberpicker_year);
        year.setValue(year.getValue() - 1);
        click(R.id.dialog_leftButton);
        // All files were written in this run, so a year back has nothing, and the grid then has no
        // adapter at all.
        runUntil(() -> gallery.gridView.getAdapter() == null);
        gallery.getView().findViewById(R.id.txtview_filter_by_date).performClick();
        idle();
        // Looked up again after the filter is reopened, instead of reusing the picker from the
        // first opening.
        year = (CustomNumberPicker) gallery.findDialog(100119).getDialogView().findViewById(R.id.customnumberpicker_year);
        year.setValue(year.getValue() + 1);
        click(R.id.dialog_leftButton);
        runUntil(() -> thumbnails(gallery.getView()) == 3);
        // only videos: no photo
        gallery.getView().findViewById(R.id.txtview_filter_by_type).performClick();
        idle();
        ListView types = (ListView) gallery.findDialog(100120).getDialogView().findViewById(R.id.listview_types);
        // Builds the row view for position 1 straight from the adapter and clicks it; the test
        // expects that row to keep only videos.
        types.getAdapter().getView(1, null, types).performClick();
        click(R.id.dialog_leftButton);
        // One listed item is the video; no 96 x 72 photo thumbnail is left on screen.
        runUntil(() -> count(gallery) == 1 && thumbnails(gallery.getView()) == 0);
    }

    @Test
    public void ab_placesTellWhenNoPhotoHasAPlace() throws Exception {
        MyCloudFragment cloud = myCloud();
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        tap(cloud, MyCloudFragment.ItemType.PLACES);
        top(PlacesFragment.class);
        // No photo has a place yet; b_ sets places later, which is why this test name sorts before
        // b_.
        runUntil(() -> dialog().contains(app.getString(R.string.places_list_empty)));
    }

    @Test
    public void b_myCloudOpensVideoPlacesAndComputers() throws Exception {
        MyCloudFragment cloud = myCloud();
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        tap(cloud, MyCloudFragment.ItemType.VIDEO);
        OptionsFragment video = top(OptionsFragment.class);
        runUntil(() -> count(video) == 1);
        // 5000 bytes / 1024 = 4.8828, so the video's size label reads 4.88KB; clicking it starts
        // the player.
        clickText(video.getView(), "4.88KB");
        playsToEnd();
        main.onBackPressed();
        idle();
        // the server has placed the photos in two cities
        server.setPlace(PHONE, "IMG_0001.jpg", "Haifa");
        server.setPlace(PHONE, "IMG_0002.jpg", "Haifa");
        server.setPlace(PHONE, "IMG_0003.jpg", "Eilat");
        tap(cloud, MyCloudFragment.ItemType.PLACES);
        PlacesFragment cities = top(PlacesFragment.class);
        runUntil(() -> cities.recycler.getAdapter() != null && cities.recycler.getAdapter().getItemCount() == 2);
        // A RecyclerView makes no item views until measured and laid out; without these two calls
        // clickText would find no city.
        cities.recycler.measure(0, 0);
        cities.recycler.layout(0, 0, 1000, 1000);
        clickText(cities.recycler, "Haifa");
        // getNextStartedActivity consumes the intent, so later checks of started activities see
        // only newer ones.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudImagesViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // the viewer pages through both photos taken in Haifa
        java.lang.reflect.Field pages = CloudImagesViewerActivity.class.getDeclaredField("imageItems");
        pages.setAccessible(true);
        // imageItems is static, hence the null instance; two entries means only the two photos
        // placed in that city reached the viewer.
        assertEquals(2, ((List<?>) pages.get(null)).size());
        main.onBackPressed();
        idle();
        // 300 bytes show as 300B below; Office becomes the computer name the grid lists.
        server.addComputerFile(PHONE, "Office", "/home/dana/docs/report.pdf", new byte[300]);
        tap(cloud, MyCloudFragment.ItemType.MY_COMPUTER);
        CloudComputersFragment computers = top(CloudComputersFragment.class);
        runUntil(() -> computers.gridView.getAdapter().getCount() == 1 && texts(computers.getView()).contains("Office"));
        computers.gridView.performItemClick(null, 0, 0);
        OptionsFragment office = top(OptionsFragment.class);
        // A non-null selection means the computer's listing arrived; docs is the folder in the
        // file's path.
        runUntil(() -> office.selection != null && texts(office.getView()).contains("docs"));
        clickText(office.getView(), "docs");
        runUntil(() -> count(office) == 1 && texts(office.getView()).contains("300B"));
    }

    @Test
    public void c_galleryFilesAreSavedToThePhoneAndSharedAsFilesAndAsALink() throws Exception {
        // the phone has lost its copies; 200 MB are free
        ShadowStatFs.registerStats(AppSettings.platformConfig.getBasePath(), 50000, 50000, 50000);
        // The inner call lists the snapshot's top level and takes its first entry; the outer call
        // lists the files inside it, the three photos and the video.
        Vector<SnapShotItem2> files = itemsOnServer(itemsOnServer(snapshotId).get(0).getId());
        // Removing the local copies makes the save download them again, so the lengths checked
        // below come from the server.
        for (SnapShotItem2 f : files) new File(f.getLocalPath()).delete();
        OptionsFragment gallery = gallery();
        select(gallery, R.id.mi_cloud_files_save);
        click(R.id.dialog_leftButton);
        // The action mode can close before the download ends, so the first file's length must also
        // reach its server size.
        runUntil(() -> gallery.actionMode == null && new File(files.get(0).getLocalPath()).length() == files.get(0).getSize());
        for (SnapShotItem2 f : files) assertEquals(f.getSize(), new File(f.getLocalPath()).length());

        select(gallery, R.id.mi_cloud_files_share);
        click(R.id.dialog_leftButton);
        // The left button shares the files themselves: four streams, one for each file in the
        // folder.
        assertEquals(4, sent().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        select(gallery, R.id.mi_cloud_files_share);
        // The right button shares a link instead, checked against the server's share prefix.
        click(R.id.dialog_rightButton);
        assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT).contains(link()));
    }

    @Test
    public void d_albumsAreMadeFilledOpenedEmptiedSharedAndDeleted() throws Exception {
        OptionsFragment gallery = gallery();
        // a new album of the selected files; the selected files as favourites
        select(gallery, R.id.mi_cloud_files_add_to_album);
        // The album picker fills from the server, so the test waits for its create-new button.
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.albums_create_new_album) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.albums_create_new_album).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_album_name)).setText("Trip");
        click(R.id.dialog_leftButton);
        // Favorites exists with 0 files before anything is added and is listed ahead of Trip,
        // which now holds all four selected files.
        runUntil(() -> albumSizes().equals("Favorites 0, Trip 4, "));
        select(gallery, R.id.mi_cloud_files_add_to_favorite);
        runUntil(() -> albumSizes().equals("Favorites 4, Trip 4, "));

        // the albums, and Trip opened and emptied
        main.onBackPressed();
        MyCloudFragment cloud = myCloud();
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        tap(cloud, MyCloudFragment.ItemType.ALBUMS);
        AlbumsFragment albums = top(AlbumsFragment.class);
        runUntil(() -> texts(albums.getView()).contains("Trip|4|"));
        // Position 1 is Trip, since Favorites is listed first.
        albumView(albums, 1).performClick();
        AlbumItemsFragment trip = top(AlbumItemsFragment.class);
        runUntil(() -> trip.selection != null && trip.selection.getCountByKind((SnapShotItem2.ItemType) null) == 4);
        shadowOf(main).clickMenuItem(R.id.mi_cloud_album_files_start_selection);
        idle();
        act(trip.actionMode, R.id.mi_cloud_album_files_select_all);
        act(trip.actionMode, R.id.mi_cloud_album_files_delete);
        // Removing files from an album confirms with the right button; deleting the album itself,
        // below, uses the left one.
        click(R.id.dialog_rightButton);
        runUntil(() -> albumSizes().equals("Favorites 4, Trip 0, "));

        // the gallery's files added to the existing album
        main.onBackPressed();
        // Two backs: out of Trip's files, then out of the album list, back to the gallery's
        // parent.
        main.onBackPressed();
        gallery = gallery();
        select(gallery, R.id.mi_cloud_files_add_to_album);
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.albums_container_view) != null);
        ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.albums_container_view);
        // Row 1 of the picker is Trip; clicking it adds the selected files without a further
        // dialog.
        pick.getAdapter().getView(1, null, pick).performClick();
        runUntil(() -> albumSizes().equals("Favorites 4, Trip 4, "));

        // Trip shared as a link, then deleted
        main.onBackPressed();
        tap(myCloud(), MyCloudFragment.ItemType.ALBUMS);
        AlbumsFragment list = top(AlbumsFragment.class);
        runUntil(() -> texts(list.getView()).contains("Trip|4|"));
        // A long click starts the album list's action mode, which act() then uses.
        albumView(list, 1).performLongClick();
        idle();
        act(list.actionMode, R.id.mi_cloud_files_share);
        click(R.id.dialog_rightButton);
        assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT).contains(link()));
        // Waits for Trip to be listed again before the next long click.
        runUntil(() -> texts(list.getView()).contains("Trip|4|"));
        albumView(list, 1).performLongClick();
        idle();
        act(list.actionMode, R.id.mi_cloud_files_delete);
        click(R.id.dialog_leftButton);
        runUntil(() -> albumSizes().equals("Favorites 4, "));
    }

    @Test
    public void e_cloudContactsAreBrowsedSearchedShownMergedAndDeleted() throws Exception {
        // The extra makes the main screen open on its Contacts window instead of My Cloud.
        Intent i = new Intent(app, MainActionBarActivity.class).putExtra("EXTRA_OPEN_WINDOW", "Contacts");
        main = Robolectric.buildActivity(MainActionBarActivity.class, i).setup().get();
        RestoreContentFragment restore = top(RestoreContentFragment.class);
        // The show-contacts link is used only after loadTask has finished successfully.
        runUntil(() -> restore.loadTask != null && restore.loadTask.isSuccess());
        restore.getView().findViewById(R.id.clktv_show_contacts).performClick();
        CloudContactsFragment contacts = top(CloudContactsFragment.class);
        // Three backed-up contacts, the duplicate included.
        runUntil(() -> contacts.listView.getAdapter() != null && contacts.listView.getAdapter().getCount() == 3);
        contacts.onQueryTextSubmit("eli");
        // Searching "eli" leaves a single contact.
        runUntil(() -> contacts.listView.getAdapter().getCount() == 1);
        contacts.listView.performItemClick(null, 0, 0);
        ContactFieldsFragment eli = top(ContactFieldsFragment.class);
        // Its detail screen shows the phone number that was backed up with it.
        runUntil(() -> texts(eli.getView()).contains("0502222222"));
        main.onBackPressed();
        idle();
        // An empty query brings back the full list of three.
        contacts.onQueryTextSubmit("");
        runUntil(() -> contacts.listView.getAdapter().getCount() == 3);
        // the duplicate Dana merged, then all deleted after confirming
        shadowOf(main).clickMenuItem(R.id.mi_merge_contacts);
        idle();
        click(R.id.dialog_leftButton);
        // The two identical entries merge into one, leaving two.
        runUntil(() -> contacts.listView.getAdapter().getCount() == 2);
        shadowOf(main).clickMenuItem(R.id.mi_delete_contacts);
        idle();
        click(R.id.dialog_leftButton);
        // Deleting confirms twice, each time with the left button.
        click(R.id.dialog_leftButton);
        runUntil(() -> contacts.listView.getAdapter().getCount() == 0);
    }

    @Test
    public void f_albumsAreSharedWithAUserAndThoseSharedWithYouAreListed() throws Exception {
        // another user shares an album with this one; My Cloud's Shared tile lists it
        server.addUser("0507654321", "pw2", "0507654321");
        // (?s) lets .* cross line breaks in the XML reply; if no album element matches, replaceAll
        // returns the whole reply unchanged.
        String id = asOther("createalbum.aspx", "albumname=Holiday").replaceAll("(?s).*<album id=\"(\\d+)\".*", "$1");
        // Adds PHONE and deletes nobody, which lists the album among those shared with this user.
        asOther("mngalbumusers.aspx", "albumid=" + id + "&add=" + PHONE + "&delete=");
        MyCloudFragment cloud = myCloud();
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        tap(cloud, MyCloudFragment.ItemType.SHARED);
        AlbumsFragment shared = top(AlbumsFragment.class);
        // texts() joins the name view and its count view, so "Holiday|0|" means the album shows
        // with no files.
        runUntil(() -> texts(shared.getView()).contains("Holiday|0|"));
        // the empty shared album opens; its slideshow item has nothing to show
        albumView(shared, 0).performClick();
        AlbumItemsFragment holiday = top(AlbumItemsFragment.class);
        // The Message view state is what an empty album shows.
        runUntil(() -> holiday.viewState == AbstractPreviewActivity.ViewState.Message);
        shadowOf(main).clickMenuItem(R.id.mi_cloud_album_files_play_slideshow);
        idle();
        main.onBackPressed();

        // Favorites shared with that user through the manage-users dialog
        main.onBackPressed();
        tap(myCloud(), MyCloudFragment.ItemType.ALBUMS);
        AlbumsFragment albums = top(AlbumsFragment.class);
        runUntil(() -> texts(albums.getView()).contains("Favorites|4|"));
        albumView(albums, 0).performLongClick();
        idle();
        act(albums.actionMode, R.id.mi_cloud_files_share);
        // The left button shares with users through the manage-users dialog, unlike the link
        // (right button) used in d_.
        click(R.id.dialog_leftButton);
        // The dialog's root view is reached through its list view, and the number field and
        // buttons are found from there.
        View manage = ShadowDialog.getLatestDialog().findViewById(R.id.manage_users_listview).getRootView();
        ((EditText) manage.findViewById(R.id.manage_users_person_number_to_share_with)).setText("0507654321");
        manage.findViewById(R.id.manage_users_add_user).performClick();
        manage.findViewById(R.id.manage_users_positive_button).performClick();
        // Polls the server as the other user until its album list contains Favorites.
        runUntil(() -> asOther("getalbums.aspx", "owned=0").contains("<name>Favorites</name>"));
        // Any showing dialog may carry the success message, not just the latest one.
        runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains(app.getString(R.string.album_shared_successfully))));
    }

    @Test
    public void w_galleryDeletesAfterConfirmingAndTellsOfAFileThatFailed() throws Exception {
        OptionsFragment gallery = gallery();
        select(gallery, R.id.mi_cloud_files_delete);
        // The confirmation is still open while the next steps change the server.
        assertTrue(dialog().contains(app.getString(R.string.My_Cloud_Selection_media_items_delete_message)));
        // meanwhile a photo is deleted elsewhere
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> gone = photos();
        // setSize(1) trims the group to its first photo, which alone is selected for the direct
        // delete.
        gone.firstEntry().getValue().setSize(1);
        gone.firstEntry().getValue().get(0).setSelected(true);
        // Deletes that one photo on the server behind the app's back, before the open dialog is
        // confirmed.
        run(new DeleteItemsRequest(new Result<DeleteItemsRequest>(), "", gone));
        click(R.id.dialog_leftButton);
        // The app's delete still includes the photo that is already gone, and the test expects it
        // to report failure.
        runUntil(() -> dialog().contains(app.getString(R.string.Procedure_failure)));
        // Even so, nothing is left at the snapshot's top level.
        assertEquals(0, itemsOnServer(snapshotId).size());
    }

    @Test
    public void x_aCloudAudioFilePlaysInTheMediaPlayer() throws Exception {
        // after the other tests: a recording is backed up
        File dir = new File(AppSettings.platformConfig.getRecordingDirs()[0]);
        dir.mkdirs();
        // 3000 zero bytes make the recording; only its size matters below.
        Files.write(new File(dir, "REC_0001.mp3").toPath(), new byte[3000]);
        // Only the audio bit is set, so just the recording is backed up again.
        backup(ContentType.Audio_File.bitWise);
        OptionsFragment gallery = gallery();
        runUntil(() -> {
            // Layout is redone on every poll, since items that arrive after the backup need item
            // views before find can see them.
            gallery.gridView.measure(0, 0);
            gallery.gridView.layout(0, 0, 1000, 5000);
            // 3000 bytes / 1024 = 2.9297, shown as 2.93KB.
            return find(gallery.getView(), "2.93KB") != null;
        });
        clickText(gallery.getView(), "2.93KB");
        playsToEnd();
    }

    // ------------------------------------------------------------------ helpers

    /** The media player plays the 5 s cloud file the app has sent it to its end. */
    private void playsToEnd() throws Exception {
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        // The player gets a URL on the local server, not a local file path.
        assertTrue(play.getDataString().startsWith("http://127.0.0.1:" + server.getPort() + "/"));
        // ShadowMediaPlayer needs media info registered for this exact data source, here 5000 ms
        // long, before the player prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, play.getData()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.video_surface)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks cannot break the
        // loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        // from the first update on, the total label shows the length
        runUntil(() -> {
            // Each poll advances the looper clock by 200 ms, letting the player's progress updates
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().length() > 0;
        });
        // 5000 ms formats as 0:05.
        assertEquals("0:05", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Current and total both at 0:05 mean playback reached its end; no dialog may be
            // showing at that point.
            return texts(player.getWindow().getDecorView()).contains("|0:05|0:05|") && !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private OptionsFragment gallery() throws Exception {
        MyCloudFragment cloud = myCloud();
        runUntil(() -> cloud.snapShot != null && cloud.items.size() == 8);
        tap(cloud, MyCloudFragment.ItemType.GALLERY);
        OptionsFragment gallery = top(OptionsFragment.class);
        // A non-null adapter means the gallery's listing has loaded.
        runUntil(() -> gallery.gridView.getAdapter() != null);
        return gallery;
    }

    /** Selects all the files and clicks an item of the action mode's menu. */
    private void select(OptionsFragment f, int id) {
        // Selection is started from the options menu, which creates f.actionMode for the calls
        // that follow.
        shadowOf(main).clickMenuItem(R.id.mi_cloud_files_start_selection);
        idle();
        act(f.actionMode, R.id.mi_cloud_files_select_all);
        act(f.actionMode, id);
    }

    /** The files the screen lists. */
    private static int count(OptionsFragment f) {
        // A null kind counts items of every kind.
        return f.selection.getCountByKind((SnapShotItem2.ItemType) null);
    }

    /** Clicks the view that shows this text, as a tap on it does. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Depth-first, returning the first match; contentEquals compares the text's characters, so
        // styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** What the app shares through the system's chooser. */
    private Intent sent() throws Exception {
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The app starts the system chooser, which carries the actual share intent as its
        // EXTRA_INTENT.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String link() {
        // Prefix every shared link is expected to contain.
        return "http://127.0.0.1:" + server.getPort() + "/share/";
    }

    /** The albums on the server: name and size. */
    private String albumSizes() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Album a : run(new GetAlbumsRequest(new Result<>())).getAlbums())
            b.append(a.getName()).append(' ').append(a.getCount()).append(", ");
        return b.toString();
    }

    /** A request of the other user, who signs it with number and password. */
    private static String asOther(String page, String params) throws Exception {
        // The other user's number and password go in the query string of every call.
        java.net.URL u = new java.net.URL("http://127.0.0.1:" + server.getPort() + "/mobile/" + page + "?mobile=0507654321&password=pw2&" + params);
        try (java.io.InputStream in = u.openStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    private static View albumView(AlbumsFragment f, int position) {
        // Asks the album adapter for a new view at this position, and clicks go through the
        // listeners that view gets.
        return f.albumSelection.getView(position, null, (ViewGroup) f.containerView);
    }

    /** Clicks an item of an action mode's menu as Android does. */
    private static void act(ActionMode mode, int id) {
        // Flag 0 runs the item's action as a menu tap would.
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    // Replaced by every myCloud() call and in e_; tab, top, select, the menu clicks and the back
    // presses all act on the latest activity.
    private MainActionBarActivity main;

    /** The main screen opened on its My Cloud tab. */
    private MyCloudFragment myCloud() throws Exception {
        Intent i = new Intent(app, MainActionBarActivity.class).putExtra("EXTRA_OPEN_WINDOW", "NewMyCloud");
        // A new main activity on each call, so every screen starts from My Cloud's top.
        main = Robolectric.buildActivity(MainActionBarActivity.class, i).setup().get();
        idle();
        // Searches nested child fragments too, since the My Cloud fragment sits inside the tab's
        // navigation fragment.
        for (Fragment f : all(main.getSupportFragmentManager()))
            if (f instanceof MyCloudFragment) return (MyCloudFragment) f;
        throw new AssertionError("no My Cloud");
    }

    /** Taps the My Cloud tile of this type. */
    private static void tap(MyCloudFragment cloud, MyCloudFragment.ItemType type) {
        RecyclerView list = (RecyclerView) cloud.getView().findViewById(R.id.recycler_view);
        for (int p = 0; p < cloud.items.size(); p++)
            if (cloud.items.get(p).getType() == type) {
                // Scrolling, measuring and laying out make the RecyclerView create the tile's view
                // holder; without them findViewHolderForAdapterPosition returns null.
                list.scrollToPosition(p);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 1000);
                list.findViewHolderForAdapterPosition(p).itemView.performClick();
                idle();
                return;
            }
        throw new AssertionError("no tile " + type);
    }

    /** The My Cloud tab's top screen. */
    private <T> T top(Class<T> c) throws Exception {
        // tab() can still be null right after the activity starts; the resulting exception is
        // caught by call() and counts as not yet.
        runUntil(() -> c.isInstance(tab().getTopFragment()));
        return c.cast(tab().getTopFragment());
    }

    private NavigationFragment tab() {
        for (Fragment f : all(main.getSupportFragmentManager()))
            if (f instanceof NavigationFragment) return (NavigationFragment) f;
        return null;
    }

    /** The thumbnails the screen shows: 96 x 72 images loaded from the server. */
    private static int thumbnails(View v) {
        int n = 0;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            // 400 x 300 scaled to 96 x 72 keeps the 4:3 shape; only shown views count, so hidden
            // grid cells are left out.
            return v.isShown() && b.getWidth() == 96 && b.getHeight() == 72 ? 1 : 0;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += thumbnails(((ViewGroup) v).getChildAt(i));
        return n;
    }

    private static String dialog() {
        // An empty string when the latest dialog is not showing, so contains() checks on a closed
        // dialog fail.
        return ShadowDialog.getLatestDialog().isShowing() ? texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : "";
    }

    /** Clicks a button of the dialog on top. */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static String texts(View v) {
        // Views that are not VISIBLE are skipped with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each text is followed by '|', so adjacent views read as "Trip|4|".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static List<Fragment> all(FragmentManager m) {
        List<Fragment> l = new ArrayList<>();
        for (Fragment f : m.getFragments()) {
            l.add(f);
            // Depth-first: each fragment is followed by its child fragments.
            l.addAll(all(f.getChildFragmentManager()));
        }
        return l;
    }

    private TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos() throws Exception {
        // The first top-level entry of the snapshot is the folder that holds the photos and the
        // video.
        folderId = itemsOnServer(snapshotId).get(0).getId();
        Vector<SnapShotItem2> files = itemsOnServer(folderId);
        // The video is dropped, leaving only the three photos (fewer after v_).
        files.removeIf(f -> f.getContentType() != ContentType.Image_File);
        TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> photos = new TreeMap<>();
        // All photos go under the single NoGroup key, the grouping the viewer and slideshow
        // receive.
        photos.put(SnapShotGroups.NoGroup.getInstance(), files);
        return photos;
    }

    private Vector<SnapShotItem2> itemsOnServer(String folder) throws Exception {
        // Lists one folder of the mobile snapshot; passing snapshotId as the folder lists its top
        // level.
        return run(new SnapshotItemsRequest(app, new Result<SnapshotItemsRequest>(), snapshotId, SnapShot.SnapShotType.MOBILE, folder, null)).getItems();
    }

    /** The image of the current page, once its loader has set it. */
    private static Object shownImage(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImageViewFragment && f.isMenuVisible() && f.getView() != null)
                return ((ImageView) f.getView().findViewById(R.id.imageView)).getDrawable();
        return null;
    }

    /** The screens bind ConnectionService and SyncService as Android does. */
    private void bindConnectionService() {
        bind(ConnectionService.class, connection.get());
        bind(SyncService.class, Robolectric.buildService(SyncService.class).create().get());
    }

    private void bind(Class<?> c, android.app.Service service) {
        Intent i = new Intent(app, c);
        // Registers the service's binder for this intent, so the app's bindService calls get it
        // without starting the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), service.onBind(i));
    }

    /** Three photos on the phone, backed up after a password login. */
    private void backupThreePhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // A fixed seed makes the pixels and video bytes the same on every run.
        Random random = new Random(1);
        for (int n = 1; n <= 3; n++) {
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 400; x++)
                for (int y = 0; y < 300; y++)
                    image.setRGB(x, y, random.nextInt());
            // Files named IMG_0001.jpg to IMG_0003.jpg, the names b_ later gives places.
            ImageIO.write(image, "jpg", new File(dir, "IMG_000" + n + ".jpg"));
        }
        byte[] video = new byte[5000];
        random.nextBytes(video);
        Files.write(new File(dir, "VID_0001.mp4").toPath(), video);
        addContact("Dana", "0501111111");
        // Added twice on purpose: e_ merges these two identical contacts.
        addContact("Dana", "0501111111");
        addContact("Eli", "0502222222");
        AppSettings.defaultProps.setUsername(PHONE);
        AppSettings.defaultProps.setPassword("secret");
        connection = Robolectric.buildService(ConnectionService.class).create();
        final LoginSession session = new LoginSession();
        // The proxy listener hands out the session for getProtocol and returns null for every
        // other call.
        connection.get().binder.setListener((ConnectionView) Proxy.newProxyInstance(ConnectionView.class.getClassLoader(),
                new Class<?>[]{ConnectionView.class}, (proxy, method, args) -> method.getName().equals("getProtocol") ? session : null));
        ConnectionService.runningCount = 0;
        // Flags 0 and start id 1, as the system would deliver a first start.
        connection.withIntent(new Intent(app, ConnectionService.class)).startCommand(0, 1);
        // The backup needs a logged-in session, so the test waits for the login to finish.
        runUntil(connection.get().binder::isLoggedIn);
        // The bit flags select which kinds of items the backup includes.
        backup(ContentType.Image_File.bitWise | ContentType.Video_File.bitWise | ContentType.Contact.bitWise);
        // The first snapshot listed is taken as the one this backup made.
        snapshotId = run(new SnapshotsRequest(app, new Result<SnapshotsRequest>())).getResponse().getSnapshots().get(0).getSnapshotId();
    }

    /** Backs up the phone's items of these types. */
    private void backup(int types) throws Exception {
        Intent sync = new Intent(app, SyncService.class);
        sync.putExtra("EXTRA_BACKUP_ACTION_TYPE", "Backup");
        sync.putExtra("itemsBitwise", types);
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Returns once the sync service reports no sync running, or fails after 20 s.
        runUntil(() -> !SyncService.isSyncRunning());
    }

    private void addContact(String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, AppSettings.platformConfig.getAccountName());
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, AppSettings.platformConfig.getAccountType());
        // The raw contact's id is the last segment of the returned URI, which the data rows below
        // point to.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, phone}};
        for (String[] r : rows) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, r[0]);
            row.put(r[1], r[2]);
            // Only the phone row gets a type, marked mobile.
            if (r[1].equals(ContactsContract.CommonDataKinds.Phone.NUMBER))
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        }
    }

    private static <T extends ProtocolRequest> T run(T request) {
        request.startAsync(false);
        // Reads Result.last, so the request's callback must be the last Result created; the
        // assertion right after startAsync(false) needs the callback to have fired by then.
        assertTrue(String.valueOf(Result.last.error), Result.last.succeeded);
        return request;
    }

    static class Result<T> implements ProtocolRequest.Callback<T> {
        /**
         * Set by each new Result, which is how run() finds the callback of the request it just
         * ran.
         */
        static Result<?> last;
        boolean succeeded;
        Exception error;

        Result() { last = this; }
        @Override public void onSuccess(T request) { succeeded = true; }
        @Override public void onError(T request, Exception exception) { error = exception; }
        @Override public void onCancelled(T request) { }
        @Override public void onFinished(T request) { }
    }

    private static void idle() {
        // Runs every task due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the network threads until done (20 s at most). */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // The 20 s limit is real time, since the network threads run on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!call(done)) {
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            // The short sleep leaves the background threads time to deliver results to the looper.
            Thread.sleep(20);
        }
    }

    private static boolean call(Callable<Boolean> c) {
        // Any exception in the condition counts as not done yet, so conditions may touch views or
        // fields that do not exist yet.
        try { return c.call(); } catch (Exception e) { return false; }
    }
}
