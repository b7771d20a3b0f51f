/*
 * Fetches the cloud main screen from the server and parses its XML reply into a list of apps, a
 * snapshot, an album and a photo. onResponse decodes the body and hands it to the inner
 * CloudMainResponse, which walks the tags in parseElement. It then saves the parsed snapshot in
 * the snapshot cache and makes the parsed album current through AlbumOperations. The getters read
 * the shared response field and return null until a reply has been parsed, while getStatus3
 * reports FAILED in that case.
 */
package com.galravo.backup.Protocol.request;

import android.content.Context;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.AppData.Albums.AlbumPhoto;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.AppInfo;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CloudMainScreenRequest extends ProtocolRequest<CloudMainScreenRequest> {
    private CloudMainResponse response = null;
    private final Context context;


    public CloudMainScreenRequest(Context context, Callback<CloudMainScreenRequest> callback) {
        super("mobile/cloudmainscreen.aspx", callback);
        this.context = context;
    }

    @Override
    public void onPrepare(HttpRequest request) {
    }
    @Override
    public void onResponse(HttpRequest request) throws Exception {
        // The body is decoded directly as UTF-8 instead of going through readResponse. If decoding
        // or parsing throws, onResponse exits before the cache or the current album are touched.
        response = new CloudMainResponse(new String(request.getResponseBody(),"UTF-8"));

        // try to save cloudmainscreen snapshots into the cache
        if (getSnapshot() != null) {
            // A cache failure is only logged, so the parsed reply stays usable and the album below
            // is still set.
            try {
                SnapshotCache.getInstance(context).saveSnapshot(getSnapshot());
            } catch (Exception e) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, SnapshotsRequest.class, "postProcessingConnection",
                        "error while updating mobile snapshot", e);
            }
        }
        // This runs even when the reply had no album tag, in which case the current album is set
        // to null.
        AlbumOperations.setCurrentAlbum(getAlbum());
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public Vector<AppInfo> getApps() {
        return response == null ? null : response.apps;
    }

    public Album getAlbum() {
        return response == null ? null : response.album;
    }

    public AlbumPhoto getPhoto(){
        return response == null ? null : response.photo;
    }

    public SnapShot getSnapshot() {
        return response == null ? null : response.snapshot;
    }

    /**
     * With no parsed reply yet, this reports FAILED rather than returning null.
     */
    public SnapShotResponse.Status2 getStatus3() {
        if(response == null) {
            return SnapShotResponse.Status2.FAILED;
        }
        return response.getStatus();
    }

    public class CloudMainResponse extends SnapShotResponse {
        /**
         * True between the apps start and end tags; app tags outside that range are ignored.
         */
        private boolean inApps = false;
        private boolean inAlbums;
        private Vector<AppInfo> apps = new Vector<AppInfo>();
        private SnapShot snapshot;
        private Album album;
        private AlbumPhoto photo;

        public CloudMainResponse(String response) {
            parseResponse(response);
        }

        @Override
        protected void parseElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
            switch (xpp.getEventType()) {

                case XmlPullParser.END_TAG:
                    final String endTagName = xpp.getName();
                    if ("apps".equals(endTagName)) {
                        inApps = false;
                    } else if ("albums".equals(endTagName)) {
                        inAlbums = false;
                    }
                    break;

                case XmlPullParser.START_TAG:
                    final String tagName = xpp.getName();
                    // AppInfo is built from the parser positioned at the app start tag. A
                    // malformed item is logged and skipped, so the other apps still load.
                    if (inApps && "app".equals(tagName)) {
                        try {
                            apps.add(new AppInfo(xpp));
                        }
                        catch (Exception ex) {
                            AppLog.logWithThrowable(Level.WARNING, "Unable to parse app item", ex);
                        }
                    } else if ("apps".equals(tagName)) {
                        inApps = true;
                    }
                    else if ("snapshot".equals(tagName)) {
                        // Each later snapshot, album or photo tag replaces the earlier one, so
                        // only the last of each kind survives.
                        snapshot = new SnapShot(xpp);
                    }
                    else if ("album".equals(tagName)){
                        album = new Album(xpp);
                    } else if ("albums".equals(tagName)){
                        inAlbums = true;
                    }
                    // This check sits after the else-if chain rather than in it, so a photo tag is
                    // read only while inside the albums range.
                    if (inAlbums && "photo".equals(tagName)) {
                        photo = new AlbumPhoto(xpp);
                    }
            }
        }
    }
}
