/*
 * Fetches the list of snapshots, parses it with SnapShotsParser and stores the result in the
 * snapshot cache. The same parser serves as the result the callback adapter checks and as the
 * value getResponse returns. Both are null until a reply has been parsed.
 */
package com.galravo.backup.Protocol.request;

import android.content.Context;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.SnapShot.SnapShotsParser;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.config.HttpRequest;

import java.util.logging.Level;

public class SnapshotsRequest extends ProtocolRequest {
    private final Context context;
    private SnapShotsParser response = null;

    public SnapshotsRequest(Context context, Callback<SnapshotsRequest> callback) {
        super("mobile/snapshots.aspx", callback);
        this.context = context;
    }

    @Override
    public void onPrepare(HttpRequest request) {
    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {
        response = new SnapShotsParser(readResponse());

        // try to save fetched snapshots into the cache
        if (response.getSnapshots() != null) {
            // Cache errors are logged rather than thrown, so the fetched list still reaches the
            // callback as a success when the status allows.
            try {
                SnapshotCache.getInstance(context).saveSnapshots(response.getSnapshots());
            } catch (Exception e) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, SnapshotsRequest.class, "postProcessingConnection",
                        "error while updating snapshots list", e);
            }
        }
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public SnapShotsParser getResponse() {
        return response;
    }

    public boolean isSuccess() {
        if(response == null) {
            return false;
        }
        // Success requires a parsed reply whose status is SUCCESS.
        return response.getStatus() == SnapShotResponse.Status2.SUCCESS;
    }
}
