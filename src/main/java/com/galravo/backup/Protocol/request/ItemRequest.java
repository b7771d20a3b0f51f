/*
 * Fetches one snapshot item from the server, either as a link in the response text or as a raw
 * stream handed to the caller's reader. requestLink and startRawDownload set the transfer mode,
 * listener and original flag, then start the request. onPrepare refuses to run without a mode.
 * onResponse reads the transcode status header and, in link mode, the link; onStream reads the
 * favorite and size headers before passing the stream on. Both clear the mode afterwards, so each
 * transfer must set it again.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.config.HttpException;
import com.galravo.backup.config.HttpRequest;

import java.io.InputStream;
import java.util.logging.Level;

public class ItemRequest extends AsyncRequest {
    private TransferMode mode = null;
    private boolean original = false;
    private boolean favorite = false;
    private final String snapshotId;
    private final String localId;
    private StatusPair status4 = new StatusPair(TaskStatus.COMPLETE, TaskStatus.COMPLETE);
    private String link = null;
    // Zero when the server did not declare the size
    private long declaredSize = 0;
    private StreamReader streamCallback;

    public ItemRequest(String snapshotId, String localId) {
        super("mobile/getitem.aspx", null);

        this.snapshotId = snapshotId;
        this.localId = localId;
    }

    @Override
    public void onPrepare(HttpRequest d1){
        // The mode is null until requestLink or startRawDownload sets it, and null again after a
        // response or stream is handled, so starting the request any other way throws here.
        if (mode == null) {
            throw new RuntimeException("Please do not call connect direct for this class!");
        }

        d1.addParam("snapshotId", this.snapshotId);
        d1.addParam("localid", this.localId);
        d1.addParam("original", this.original ? "0" : "1");

        switch (mode) {
            case LINK:
                d1.addParam("link", "1");
                break;

            case INFO:
                d1.addParam("info", "1");
                break;

            case RAW_CONTENT:
                d1.addParam("link", "0");
                break;
        }
    }

    @Override
    public void onResponse(HttpRequest d1) throws Exception{
        try {
            // The header value is an index into TaskStatus, so "1" selects TaskStatus.values()[1];
            // a missing, non-numeric or out-of-range value is ignored and the previous pair is
            // kept.
            status4 = new StatusPair(TaskStatus.values()[Integer.parseInt(
                    d1.getHeader("X-TRANSCODE"))], TaskStatus.COMPLETE);
        } catch (Exception ignored) {
        }
        switch (mode){
            case LINK:
                // link provided in response text
                link = readResponse();
                // In link mode, a BUSY transcode status fails the request unless it was aborted;
                // the link text has already been read by then.
                if (status4.current == TaskStatus.BUSY && !isAborted()) {
                    throw new HttpException("Transcode Status is ServerOperationStatus.BUSY");
                }
                break;
            case INFO:
            case RAW_CONTENT:
                break;
        }
        mode = null;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public String getLink() {
        return link;
    }

    public StatusPair getStatus4() {
        return status4;
    }

    @Override
    public boolean getStatus(){
        // True only while a raw-content transfer is pending.
        return mode == TransferMode.RAW_CONTENT;
    }

    @Override
    public void onStream(HttpRequest d1, InputStream inputStream) throws Exception{
        try {
            this.favorite = Integer.parseInt(d1.getHeader("X-FAVORITE")) == 1;
        } catch (Exception err) {
            this.favorite = false;
        }

        try {
            // Parsed as an int, so a size above Integer.MAX_VALUE fails like a missing header and
            // leaves the previous value; a size of 0 is passed to the reader as -1.
            this.declaredSize = Integer.parseInt(d1
                    .getHeader("X-VFILESIZE"));

        } catch (Exception err) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to ge value of header: X-VFILESIZE", err);
        }

        if (streamCallback != null) {
            streamCallback.read(inputStream, declaredSize == 0 ? -1 : declaredSize);
        }
        mode = null;
    }

    public String requestLink(boolean original, RequestListener<ItemRequest> callback){
        mode = TransferMode.LINK;
        listener = callback;
        this.original = original;
        // The flag passed to startAsync is true only when a callback was given; the returned link
        // is whatever link holds when startAsync returns.
        startAsync(this.listener != null);
        return link;
    }

    public void downloadRaw(boolean original, StreamReader callback) {
        startRawDownload(original, callback, null);
    }

    public void startRawDownload(boolean original, StreamReader callback
               , RequestListener<ItemRequest> onDone){
        mode = TransferMode.RAW_CONTENT;
        listener = onDone;
        this.streamCallback = callback;
        this.original = original;
        startAsync(listener != null);
    }

    public interface StreamReader {
        public void read(InputStream inputStream, long contentSize) throws Exception;
    }

    public static class StatusPair {
        // Returned in X-TRANSCODE header attribute
        public TaskStatus current = null;

        public TaskStatus next = null;

        public StatusPair(TaskStatus current, TaskStatus next){
            this.current = current;
            this.next = next;
        }
    }

    public enum TransferMode {
        RAW_CONTENT,
        LINK,
        INFO
    }
}
