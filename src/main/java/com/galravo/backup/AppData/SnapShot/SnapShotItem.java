/*
 * Holds the processing state of one stored item, keyed by the id and name given to the
 * constructor. applyValue hands a response string to the inherited parseResponse. parseElement
 * reads an item element into the status, the thumbnail and transcode states, the original flag,
 * and the transcode size and name. Until parseElement finishes an item element, getStatus reports
 * FAILED.
 */
package com.galravo.backup.AppData.SnapShot;

import com.galravo.backup.Protocol.request.TaskStatus;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapShotItem extends SnapShotResponse {

	private final String itemId;
	private final String itemName;
	
	private boolean incomplete = true;
	
	/**
	 * Zero means ready; any other value makes the thumbnail and transcode getters report FAILED.
	 */
	private int      status2 = 0;
	private
	TaskStatus transcodeType = null;
	private
	TaskStatus thumbnailType = null;
	/**
	 * Stays true unless a has_original tag is read.
	 */
	private boolean hasOriginal = true;

	private long			 transcodeSize = 0;
	private String           transcodeName = null;


	public SnapShotItem(String itemId, String itemName) {
		this.itemId = itemId;
		this.itemName = itemName;
	}


	public void applyValue(String str)
	{
		parseResponse(str);
	}


	public String getItemName() {
		return itemName;
	}
	public String getItemId() {
		return itemId;
	}

	@Override
	protected void parseElement(XmlPullParser xpp)
			throws XmlPullParserException, IOException
	{
		if (!"item".equals(xpp.getName())) // Not reported here; getStatus() reports FAILED while incomplete
			return;

		try {
			int eventType = xpp.getEventType();
			// Walks the item element until its end tag or the end of the document. Numeric
			// thumbnail and transcode children index TaskStatus values, so a number outside its
			// ordinals throws.
			while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("item"))) {
				if(eventType == XmlPullParser.START_TAG) {
					if ("status".equals(xpp.getName()))
						status2 = Integer.parseInt(xpp.nextText());
					else if ("thumbnail".equals(xpp.getName()))
						thumbnailType =  TaskStatus.values()[Integer.parseInt(xpp.nextText())];
					else if ("transcode".equals(xpp.getName()))
						transcodeType = TaskStatus.values()[Integer.parseInt(xpp.nextText())];
					else if ("has_original".equals(xpp.getName())) {
						// Only "1" or "true" counts as true, in any case and ignoring surrounding
						// spaces.
						final String hasOriginalStr = xpp.nextText().trim();
						hasOriginal = hasOriginalStr.equalsIgnoreCase("1") || hasOriginalStr.equalsIgnoreCase("true");
					}
					else if ("transcode_size".equals(xpp.getName()))
						transcodeSize = Long.parseLong(xpp.nextText());
					else if ("transcode_name".equals(xpp.getName()))
						transcodeName = xpp.nextText();
				}
				eventType = xpp.next();
			}
		}
		catch (Exception ex) {
			// Any parse failure leaves incomplete set, so getStatus keeps returning FAILED.
			throw new IOException("Unable to parse IntemInfo: " + ex.getMessage());
		}
		incomplete = false;
	}

	@Override
	public Status2 getStatus() {
		return incomplete ? Status2.FAILED : super.getStatus();
	}

	public boolean isReady() {
		return status2 == 0;
	}

	public TaskStatus getThumbnailType() {return isReady() ? thumbnailType : TaskStatus.FAILED;}
	public TaskStatus getTranscodeType() { return isReady() ? transcodeType : TaskStatus.FAILED;}
	public boolean hasOriginal() {
		return hasOriginal;
	}

	public String getTranscodeName() {
		return transcodeName;
	}
	public long getTranscodeSize() {
		return transcodeSize;
	}
}
