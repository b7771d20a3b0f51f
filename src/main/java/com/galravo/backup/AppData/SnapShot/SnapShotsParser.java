/*
 * Turns a snapshots response into SnapShot objects and per-type empty-state messages. Messages
 * arrive in tags named empty_snapshot_msg_ followed by a SnapShotType ordinal. They are stored in
 * emptyMessages under that name and copied into the extra of every snapshot of that type.
 * applyEmptyMessage runs both when a message is read and when a snapshot is added, so a message
 * takes effect whether it comes before or after its snapshots. The of factory instead seeds one
 * created snapshot per requested type, each with an empty message entry.
 */
package com.galravo.backup.AppData.SnapShot;

import com.galravo.backup.AppData.AppLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapShotsParser extends SnapShotResponse {
    private Vector<SnapShot> snapshots = new Vector<SnapShot>();
    private boolean inSnapshots = false;
    HashMap<String,String> emptyMessages = new HashMap<String,String>();

    public SnapShotsParser(String response) {
        parseResponse(response);
    }

    public static SnapShotsParser of(SnapShot.SnapShotType[] types) {
        return new SnapShotsParser(types);
    }

    private boolean parseEmptyMessage(XmlPullParser xmlp, String tagName) throws XmlPullParserException, IOException {
        // The suffix must be an exact ordinal; e.g. for the type with ordinal 2 only
        // empty_snapshot_msg_2 matches, and a tag with an unknown suffix is left unconsumed.
        if (tagName!=null && tagName.startsWith("empty_snapshot_msg_")) {
            for (SnapShot.SnapShotType snapshotType : SnapShot.SnapShotType.values()) {
                if (tagName.equals("empty_snapshot_msg_"+snapshotType.ordinal())) {
                    emptyMessages.put("empty_snapshot_msg_"+snapshotType.ordinal(), xmlp.nextText());
                    applyEmptyMessage(snapshotType);
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<SnapShot> getSnapshots() {
        return snapshots;
    }

    @Override
    public void parseElement(XmlPullParser xmlp) throws XmlPullParserException, IOException{
        int eventType = xmlp.getEventType();

        if (eventType==XmlPullParser.START_TAG) {
            if ("snapshots".equals(xmlp.getName())) {
                inSnapshots = true;
            }
        }
        else
        if (eventType==XmlPullParser.END_TAG) {
            if ("snapshots".equals(xmlp.getName())) {
                inSnapshots = false;
            }
        }

        // Only tags inside snapshots are considered, and empty-message tags are tested before
        // snapshot tags.
        if (inSnapshots && parseEmptyMessage(xmlp, xmlp.getName())) {
            eventType = xmlp.getEventType();
        }
        else if (inSnapshots && "snapshot".equals(xmlp.getName())) {
            try {
                SnapShot snapshot = new SnapShot(xmlp);
                snapshots.add(snapshot);
                applyEmptyMessage(snapshot.getType());
            }
            catch (Exception e) {
                AppLog.logMessage(Level.WARNING, "Unable to parse snapshot"+e);
            }
        }
    }

    private SnapShotsParser(SnapShot.SnapShotType[] types) {
        // A null or empty type array is rejected.
        if (types==null || types.length<=0) {
            throw new IllegalArgumentException("types can't be null");
        }
        for (int i=0; i<types.length; i++) {
            snapshots.add(SnapShot.create(types[i]));
            emptyMessages.put("empty_snapshot_msg_"+types[i].ordinal(),"");
        }
    }

    private void applyEmptyMessage(SnapShot.SnapShotType type) {
        String msg = emptyMessages.get("empty_snapshot_msg_"+type.ordinal());
        // A type with no stored message is skipped, but a message stored as an empty string still
        // overwrites the extra of matching snapshots.
        if (msg != null) {
            for (SnapShot s : snapshots) {
                if (s != null && s.getType() == type) {
                    s.setExtra(msg);
                }
            }
        }
    }

}
