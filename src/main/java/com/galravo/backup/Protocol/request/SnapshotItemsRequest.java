/*
 * Fetches one page of a snapshot folder's items, with optional type, year and month filters, and
 * keeps a local page cache in step with the server. onResponse parses the reply and, for
 * unfiltered transferable kinds, saves the page to SnapshotCache or deletes pages when it is
 * empty. refreshFromCache serves a cached page to listener2 without a network call when allowed.
 * Otherwise it clears the cache on a forced refresh and starts the request. The page number and
 * page size held in fields are what onPrepare sends and what keys the cache.
 */
package com.galravo.backup.Protocol.request;

import android.content.Context;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapShotList;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.config.HttpRequest;

import java.util.Vector;
import java.util.logging.Level;

public class SnapshotItemsRequest extends ProtocolRequest<SnapshotItemsRequest> {
	
	private String snapshotId = null;
	private SnapShot.SnapShotType kind = null;
	private String parent = null;
	private SnapShotList content = null;
	private int page = 1;
	/**
	 * Fixed for the instance from the static carrier value when it is constructed.
	 */
	private int pageSize = DeviceInfo.carrier == DeviceInfo.Carrier.VAYO ? 10000 : 1000;

	private AttributeSet2 filter;
	private final Context context;

	public SnapshotItemsRequest(Context context, Callback<SnapshotItemsRequest> l, String snapshotId, SnapShot.SnapShotType kind, String path, AttributeSet2 filter) {
		super("mobile/snapshotItems.aspx", l);
		this.snapshotId = snapshotId;
		this.parent = path;
		this.context = context;
		this.kind = kind;
		// A null filter becomes an empty AttributeSet2, so the later hasAttribute and
		// hasPositiveValue calls never see null.
		this.filter = filter == null ? new AttributeSet2() : filter;
	}
		
	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("snapshotid", this.snapshotId);
		request.addParam("parent", this.parent);
		request.addParam("thumb_width", "72");
		request.addParam("thumb_height", "72");
		request.addParam("thumb", "0");
		request.addParam("thumb_mimetype", "image/png");
		request.addParam("page", Integer.toString(this.page));
		request.addParam("page_size", Integer.toString(this.pageSize));
		// Each filter parameter is added only when that attribute is present in the set.
		if(filter.hasAttribute(AttributeSet2.ContentTypeMask.class)) {
			request.addParam("typefilter", filter.getAttribute(AttributeSet2.ContentTypeMask.class).getValue());
		}
		if(filter.hasAttribute(AttributeSet2.YearAttribute.class)) {
			request.addParam("yearfilter", filter.getAttribute(AttributeSet2.YearAttribute.class).getValue());
		}
		if(filter.hasAttribute(AttributeSet2.MonthAttribute.class)) {
			request.addParam("monthfilter", filter.getAttribute(AttributeSet2.MonthAttribute.class).getValue());
		}
	}

	/**
	 * Returns this for chaining. The same page number keys cache reads, writes and deletes, so set
	 * it before calling refreshFromCache or starting the request.
	 */
	public SnapshotItemsRequest setPage(int page) {
		this.page = page;
		return this;
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		this.content = new SnapShotList(readResponse(), this.snapshotId);
		// Caching is skipped for filtered results, because the cache key holds no filter values.
		// It is also skipped for kinds that isTransferable rejects.
		if(!filter.hasPositiveValue() && SnapShot.isTransferable(kind)) {
		    try {
		    	// An empty reply (item count 0 and no items) calls deletePages for this page. Any
		    	// other reply is saved with its total count, page number and streaming flag.
		    	if(content.getItemCount() == 0 && content.getItems().size() == 0) {
		        	SnapshotCache.getInstance(context).deletePages(snapshotId, parent, page);
		        } else {
		            SnapshotCache.getInstance(context).saveSnapshotItems(snapshotId, parent, content.getItemCount(), page, content.isStreaming(), content.getItems());
		    	}
		    } catch (Exception e) {
		        AppLog.logFromClassWithThrowable(Level.SEVERE, SnapshotItemsRequest.class, "postProcessingConnection", "error while updating snapshot items content", e);
		    }
   		}
	}
	
	@Override
	protected SnapShotResponse getResult() { return this.content; }
	
	public Vector<SnapShotItem2> getItems() { return this.content == null ? new Vector<SnapShotItem2>() : this.content.getItems(); }
	
	public SnapShotList getContent() {return this.content;}
	
	/**
	 * Without forceRefresh, and for an unfiltered transferable kind, the cached page is loaded and
	 * reported through listener2, and the method returns early. A missing page or a load error
	 * sets content to null and falls through to start2. With forceRefresh, every cached page for
	 * this folder is deleted first; a delete error is only logged.
	 */
	public void refreshFromCache(boolean forceRefresh) {
		if(!filter.hasPositiveValue() && SnapShot.isTransferable(kind)) {
		    if(!forceRefresh) {
		        try {
		            SnapshotCache.SnapshotPage p = SnapshotCache.getInstance(context).loadPage(snapshotId, parent, page);
		            content = p != null ? new SnapShotList(p) : null;
		        } catch (Exception e) {
		            content = null;
		        }
		        if(content != null) {
		            if(listener2 != null) listener2.onSuccess(this);
		            return;
		        }
		    } else {
		        try {
		            SnapshotCache.getInstance(context).deleteAllPages(snapshotId, parent);
		        } catch (Exception e) {
		            AppLog.logFromClassWithThrowable(Level.SEVERE, SnapshotItemsRequest.class, "postProcessingConnection", "error removing snap content", e);
		        }
		    }
		}
        
		// Reached on a cache miss, on a forced refresh, or for a filtered or non-transferable
		// request.
		start2();
	}
}
