/*
 * Drives SnapshotCache, the single instance for the app, through one lifecycle. Snapshots listed
 * by the server are saved, two-item pages are stored for each, and a 4 x 4 PNG thumbnail is saved
 * and looked up. Then saveSnapshots, called with a changed server list, must drop the pages of a
 * snapshot created long ago, of one whose date changed, and of one no longer listed. Helpers build
 * snapshots from XML and pages of two file items.
 */
package com.galravo.backup.AppData.SnapShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The cloud listing cache in snapshot.db: snapshots, their item pages and thumbnails, and expiry. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotCacheTest {

    @Test
    public void storesPagesAndThumbnailsAndDropsExpiredOrChangedSnapshots() throws Exception {
        SnapshotCache cache = SnapshotCache.getInstance(RuntimeEnvironment.getApplication());
        Vector<SnapShot> server = new Vector<>();
        server.add(snapshot("s1", 1000));
        server.add(snapshot("s2", 1000));
        cache.saveSnapshots(server);
        savePage(cache, "s1");
        savePage(cache, "s2");
        assertEquals(2, cache.loadPage("s1", null, 1).getItems().size());
        // Items come back in the order they were saved.
        assertEquals("photo2.jpg", cache.loadPage("s2", null, 1).getItems().get(1).getName());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        cache.saveThumbnail("s1", "i1", png.toByteArray());
        assertNotNull(cache.loadThumbnail("s1", "i1"));
        // An item with no saved thumbnail gives null.
        assertNull(cache.loadThumbnail("s1", "i2"));

        // s1 was created 10 days ago and expires; s2 changed on the server and loses its pages.
        cache.getWritableDatabase().execSQL("UPDATE snapshots SET creation_date = ? WHERE snapshot_id = 's1'",
                new Object[] { System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10) });
        // Same id, new date: counted as changed on the server.
        server.set(1, snapshot("s2", 2000));
        cache.saveSnapshots(server);
        assertNull(cache.loadPage("s1", null, 1));
        assertNull(cache.loadPage("s2", null, 1));

        savePage(cache, "s2");
        // s2 is no longer listed; s1 remains in the list.
        server.remove(1);
        cache.saveSnapshots(server);
        assertNull(cache.loadPage("s2", null, 1));
    }

    private static SnapShot snapshot(String id, long date) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<snapshot id=\"" + id + "\" type=\"1\" date=\"" + date + "\">Phone</snapshot>"));
        // Moves the parser onto the snapshot start tag before it is handed over.
        parser.nextTag();
        return new SnapShot(parser);
    }

    private static void savePage(SnapshotCache cache, String snapshotId) {
        Vector<SnapShotItem2> items = new Vector<>();
        // Two file items, i1 and i2, named photo1.jpg and photo2.jpg.
        for (int i = 1; i <= 2; i++)
            items.add(new SnapShotItem2(snapshotId, "i" + i, 100 * i, SnapShotItem2.ItemType.FILE.ordinal(), 0,
                    "photo" + i + ".jpg", 1000L * i, null, "image/jpeg", 0, 0, null, 0, true, null));
        cache.saveSnapshotItems(snapshotId, null, 2, 1, true, items);
    }
}
