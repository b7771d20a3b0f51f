/*
 * Asks the server to delete items, either a selected set of files and folders or every item of one
 * content type. The selection constructor lets ItemSelectionRequest turn the chosen groups into id
 * lists, and onPrepare sends those together with the snapshot id and the target folder. The
 * content-type constructor switches to all-items mode, in which onPrepare sends the type's bit
 * value and a duplicates flag instead. DeleteItemsResponse parses the reply into the ids the
 * server could not delete.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteItemsRequest extends ItemSelectionRequest<DeleteItemsRequest> {
    private DeleteItemsResponse response = null;
    /**
     * These are the two values of mode, and mode decides which parameter set onPrepare sends.
     */
    private final int itemMode=0, allMode =1;
    private int mode = itemMode;
    private DBconstans.ContentType contentType = null;
    private boolean deleteDuplicates = true;
    private String folder;

    public DeleteItemsRequest(Callback<DeleteItemsRequest> callback, DBconstans.ContentType contentType, boolean deleteDuplicates) {
        // Passing null groups leaves the inherited id and folder lists empty. The assignments that
        // follow then switch the request to deleting all items of the content type.
        this(callback, "", null);
        this.contentType = contentType;
        this.deleteDuplicates = deleteDuplicates;
        mode = allMode;
    }

    public DeleteItemsRequest(Callback<DeleteItemsRequest> callback, final String folder, TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> groups) {
        super("mobile/deleteitems.aspx", callback, groups);
        this.folder = folder;
        mode = itemMode;
    }

    @Override
    public void onPrepare(HttpRequest request) {
        if(mode == itemMode) {
            request.addParam("snapshotid", snapshotId);
            request.addParam("ids", idList);
            request.addParam("folders", folderList);
            request.addParam("folder", folder);
        }else {
            // contentType is set only by the all-items constructor, which is also the only path
            // that selects this branch. The duplicates flag is sent as "1" or "0".
            request.addParam("delallitems", String.valueOf(contentType.bitWise));
            request.addParam("deldup", deleteDuplicates?"1":"0");
        }
    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {
        response = new DeleteItemsResponse(readResponse());
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public Vector<String> getFailedItems() {
        // Before a reply is parsed, an empty vector is returned instead of null.
        return response == null ? new Vector<String>() : response.failedItems;
    }

    public boolean isSuccess() {
        if(response == null) {
            return false;
        }
        return response.getStatus() == SnapShotResponse.Status2.SUCCESS;
    }

    private class DeleteItemsResponse extends SnapShotResponse {
        private final String failedItemsTag = "failed_items";
        private final String failedFoldersTag = "failed_folders";
        private final String itemTag = "item";
        private final String folderTag = "folder";

        private boolean inFailedItems = false;
        private boolean inFailedFolders = false;
        /**
         * Ids from both failed_items and failed_folders go into this one vector, so callers get
         * failed files and folders together.
         */
        private Vector<String> failedItems = new Vector<String>();

        private DeleteItemsResponse(String response) {
            super.parseResponse(response);
        }

        @Override
        protected void parseElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
            int type = xpp.getEventType();

            if (type == XmlPullParser.START_TAG) {
                if (inFailedItems && itemTag.equals(xpp.getName())) {
                    // nextText leaves the parser on this element's end tag, so the event type is
                    // read again. The end-tag check below then sees the name item or folder, which
                    // matches neither range tag, so the range flags stay set.
                    failedItems.add(xpp.nextText());
                    type = xpp.getEventType();
                } else if (inFailedFolders && folderTag.equals(xpp.getName())) {
                    failedItems.add(xpp.nextText());
                    type = xpp.getEventType();
                } else if (failedItemsTag.equals(xpp.getName())) {
                    inFailedItems = true;
                } else if (failedFoldersTag.equals(xpp.getName())) {
                    inFailedFolders = true;
                }
            }


            if (type == XmlPullParser.END_TAG) {
                if (failedItemsTag.equals(xpp.getName())) {
                    inFailedItems = false;
                } else if (failedFoldersTag.equals(xpp.getName())) {
                    inFailedFolders = false;
                }
            }
        }
    }
}
