/*
 * One page of a snapshot folder listing: the parent, the server's total count, the streaming flag
 * and the items. They are either parsed from an XML response or taken from a cached SnapshotPage.
 * parseElement reads the top-level tags and passes each item element inside items to
 * SnapShotItem2's parser; items without a snapshot id receive defaultParent.
 * SnapShotGroups.addList takes its expected total from getItemCount.
 */
package com.galravo.backup.AppData.SnapShot;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapShotList extends SnapShotResponse {
    private String parent = null;
    private int count = 0;
    private boolean streaming = true;
    private Vector<SnapShotItem2> items = new Vector<SnapShotItem2>();
    boolean inItems = false;
    private int itemCount;
	private final String defaultParent;

    public SnapShotList(String response) {
        this(response,null);
    }

    public SnapShotList(String response, String defaultParent) {
		// Must be assigned before parseResponse, because parseElement reads it while the
		// constructor is still running.
		this.defaultParent = defaultParent;
        parseResponse(response);
    }

	public SnapShotList(SnapshotCache.SnapshotPage sp) {
		this.defaultParent = sp.getSnapshotId();
		this.parent = sp.getParent();
		this.count = sp.getTotalCount();
		this.streaming = sp.isStreamingEnabled();
		if (sp.getItems() != null) {
			this.items=sp.getItems();
		}
		this.itemCount=this.items.size();
	}

	@Override
    public void parseElement(XmlPullParser xmlp) throws XmlPullParserException, IOException{
        int eventType = xmlp.getEventType();
        if (eventType==XmlPullParser.START_TAG) {
            if ("parent".equals(xmlp.getName()))
                parent = xmlp.nextText();
            else
            if ("count".equals(xmlp.getName()))
                count = Integer.parseInt(xmlp.nextText());
            else
            if ("streaming".equals(xmlp.getName()))
                streaming = Integer.parseInt(xmlp.getAttributeValue(null, "enabled"))!=0;
            else
            if (inItems && "item".equals(xmlp.getName())){
                SnapShotItem2 item = new SnapShotItem2(xmlp);
				if(TextUtils.isEmpty(item.getSnapshotId())){
					item.setSnapshotId(defaultParent);
				}
                this.items.add(item);
                this.itemCount++;
            }
            else
            if ("items".equals(xmlp.getName()))
                inItems = true;
        }
        else
        if (eventType==XmlPullParser.END_TAG) {
            if ("items".equals(xmlp.getName()))
            inItems = false;
        }
    }

    public int getItemCount() {
        // The server total wins unless more items were parsed, and a page with no items reports 0;
        // e.g. count 200 with 50 items gives 200.
        return itemCount==0 ? 0 : itemCount>count ? itemCount : count;
    }

    public Vector<SnapShotItem2> getItems() {
        return items;
    }

    public String getParent() {
        return parent;
    }

    public boolean isStreaming() {
        return streaming;
    }
}
