/*
 * Runs one HTTP exchange through an HttpRequest and reports its start, success, error or abort to
 * a RequestListener. startAsync either calls run() directly or creates a Handler on the calling
 * thread and starts a worker thread. run() executes the HttpRequest with this object as its
 * callback: onBeforeSend sets the path, and subclasses supply onPrepare and onResponse. Every
 * state goes through dispatchState, which posts to the Handler when it is called off the thread
 * that built the request. readResponse decodes and caches the body and sets status from a server
 * tag, while parseFsValue and skipLine walk CRLF-separated lines of a body.
 */
package com.galravo.backup.Protocol;

import android.os.Handler;
import android.os.Message;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public abstract class AsyncRequest implements Runnable, HttpRequest.RequestListener, Handler.Callback, Abortable {
	private static final RequestListener noOpListener = new NoOpListener();
	
	public enum ResponseStatus{
		UNAVAILABLE("NDEF"),
		VALID_RESPONCE("#WL_VALID_RESPONSE#"),
		INVALID_RESPONCE("#WL_INVALID_RESPONSE#"),
		RESTART("#WL_RESTART#"),
		BUSY("#WL_BUSY#");
		
		public final String tag;
		
		ResponseStatus(String tag) {
			this.tag = tag;
		}
	}

	
	protected HttpRequest httpRequest;
	protected String url;
	protected RequestListener listener;
	protected Handler handler;
	
	/**
	 * Volatile because abort() may be called on one thread while run() reads these flags on the
	 * worker thread.
	 */
	private volatile boolean aborted = false, finished = false;
	/**
	 * Holds the state most recently passed to dispatchState, or -1 before the first dispatch.
	 */
	private int lastResult = -1;
	private Exception exception = null;
	public ResponseStatus status = ResponseStatus.UNAVAILABLE;
	private Thread thread = null;

	private String responseText = null;
	protected String responseString = null;
	
	protected AsyncRequest(String path, RequestListener listener) {
		this(path, listener, 2, true);
	}
	
	protected AsyncRequest(String path, RequestListener listener, int maxRetries, boolean useSSL) {
		httpRequest = new HttpRequest(maxRetries, useSSL);
		this.listener = listener;
		url = path;
		// Records the constructing thread; dispatchState treats it as the only thread allowed to
		// invoke listener callbacks directly.
		thread = Thread.currentThread();
	}
	
	public void start(){
		startAsync(true);
	}

	public void start2(){
		start();
	}
	
	/**
	 * With async true, the Handler is bound to the calling thread's Looper, so callbacks posted
	 * from the worker come back here; with false, run() and every callback run inline on the
	 * caller.
	 */
	public void startAsync(boolean async) {
		if(listener == null) listener = noOpListener;
		if(async) {
			handler = new Handler(this);
			new Thread(this).start();
		} else
			run();
	}
	
	// Listener callbacks run on the thread that created the request; other threads post the state to the handler.
	public boolean dispatchState(int state) {
		boolean handled = true;
		try {
			if (thread != Thread.currentThread()) {
				// The message carries the state as what; handleMessage later re-enters
				// dispatchState on the creating thread, where the listener is called.
				handler.obtainMessage(state, this).sendToTarget();
				handled = false;
			} else switch (state){
				case AsyncRequest.STATE_SUCCESS: {
					listener.onSuccess(this);
					break;
				}
				case AsyncRequest.STATE_START: {
					listener.onStart(this);
					break;
				}
				case AsyncRequest.STATE_ERROR: {
					listener.onError(this, exception);
					break;
				}
				case AsyncRequest.STATE_ABORT: {
					listener.onAbort(this);
					break;
				}
				default:
					handled = false;
					break;
			}
		} finally {
			// Set even when the state was only posted, so lastResult can change before the
			// listener has actually run.
			lastResult = state;
		}
		return handled;
	}
	
	@Override
	public void onBeforeSend(HttpRequest request) {
		// Clears the cached body before each send, so readResponse decodes the new response
		// instead of returning the previous one.
		responseText = null;
		request.path = url;
	}

	@Override
	public void onStream(HttpRequest request, InputStream responce)
			throws Exception {
	}
	
	@Override
	public void abort() { 
		aborted = true;
		// Sets the flag first so that run() reports STATE_ABORT instead of success once execute
		// returns.
		if(httpRequest != null) httpRequest.abort();
	}
	
	public int getLastResult(){
		return lastResult;
	}
	
	// Reads the body once, detects the status tag and strips the tag line from the cached text.
	public String readResponse() throws Exception{
		// Only the first call decodes the body, so status is detected once per response.
		if(responseText != null) return responseText;
		responseText = new String(httpRequest.getResponseBody(), "UTF-8");
		// An empty body counts as a connection failure; getResponseStatus turns that into
		// UNAVAILABLE.
		if(responseText.equals("")) throw new ConnectException("Server responce is blank");
		// Tags are searched in a fixed order: BUSY, then RESTART, then VALID, then INVALID. The
		// first one found wins even if a later tag also appears.
		int statusIndex = responseText.indexOf(ResponseStatus.BUSY.tag);
		if(statusIndex != -1)
			status = ResponseStatus.BUSY;
		else {
			statusIndex = responseText.indexOf(ResponseStatus.RESTART.tag);
			if(statusIndex != -1)
				status = ResponseStatus.RESTART;
			else {
				statusIndex = responseText.indexOf(ResponseStatus.VALID_RESPONCE.tag);
				if(statusIndex != -1) 
					status = ResponseStatus.VALID_RESPONCE;
				else {
					statusIndex = responseText.indexOf(ResponseStatus.INVALID_RESPONCE.tag);
					// A body with no tag at all is also classed as INVALID_RESPONCE and is
					// returned unchanged.
					if(statusIndex == -1) {
						status = ResponseStatus.INVALID_RESPONCE;
						return responseText;
					} else
						status = ResponseStatus.INVALID_RESPONCE;
				}
			}
		}
		// Removes text from the tag up to and including its CRLF. For example,
		// "abc\r\n#WL_BUSY#\r\nxyz" has the tag at 5 and the CRLF at 14, so idx is 16 and the
		// result is "abc\r\nxyz".
		int idx = responseText.indexOf("\r\n", statusIndex);
		if(idx == -1) idx = responseText.length();
		else idx += 2;
		return responseText = responseText.substring(0, statusIndex).concat(responseText.substring(idx));
		
	}

	public String getResponseString(){
		return responseString;
	}
	
	@Override
	public boolean getStatus(){
		return false;
	}

	/**
	 * Reads the body if needed; any read failure is logged and reported as UNAVAILABLE instead of
	 * being thrown.
	 */
	public ResponseStatus getResponseStatus(){
		try{
			readResponse();
		} catch (Exception e){
			AppLog.logWithThrowable(Level.SEVERE, "Unable to get server responce", e);
			return ResponseStatus.UNAVAILABLE;
		}
		return status;
	}
	
	public boolean isAborted() {
		return aborted;
	}
	
	public boolean isAbortRequested(){
		return aborted;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		dispatchState(msg.what);
		// Returning false lets the Handler's own handleMessage run as well; the Handler here is
		// not subclassed.
		return false;
	}

	public boolean isFinished() {
		return finished;
	}
	
	public boolean isDone() {
		return aborted || finished;
	}
	
	@Override
	public void run() {
		// STATE_START is dispatched before the flags are reset, so an abort() made before run()
		// begins is cleared here.
		dispatchState(STATE_START);
		aborted = false;
		finished = false;
		try {
			
			httpRequest.execute(this);
			// execute returns normally after an abort, so the aborted flag alone decides between
			// STATE_ABORT and STATE_SUCCESS.
			if (aborted) {
				dispatchState(STATE_ABORT);
			} else {
				dispatchState(STATE_SUCCESS);
			}
		} catch (Exception exception) {
			// Stored before dispatch because dispatchState passes this field to onError, possibly
			// later on the Handler thread.
			this.exception = exception;
			if (this.exception instanceof SocketTimeoutException) {
				AppLog.logWithThrowable(Level.SEVERE, "Socket reading timeout exception",exception);	
			} else {
				AppLog.logWithThrowable(Level.SEVERE, "Connectivity Error, responceString: [" + responseString + "]", exception);
			}
			dispatchState(STATE_ERROR);
			finished = true;
		} finally {
			// Clears the HttpRequest's abort state whether execute succeeded, was aborted or
			// threw.
			if(httpRequest != null) httpRequest.clearAbort();
		}
	}

	// Parses the "FS=<value>" line, stores the server free space and returns the offset after that line.
	protected static int parseFsValue(String body, int offset) throws Exception 
	{
		// Expects a line of the form "FS=<number>". For example, "FS=1024\r\nX" from offset 0
		// stores 1024 and returns 9; a non-numeric value throws NumberFormatException from
		// parseLong.
		int indx = body.indexOf("FS", offset);
		if(indx == -1) 
			throw new Exception("FS flag not found");
		int indxEq = body.indexOf("=", indx);
		if(indxEq == -1)
			throw new Exception("Assign symbol not found while parsing FS");
		int indxCR = body.indexOf("\r\n", indxEq);
		long fsValue;
		if(indxCR == -1) {
			fsValue = Long.parseLong(body.substring(indxEq + 1));
		} else {
			fsValue = Long.parseLong(body.substring(indxEq + 1, indxCR));
		}

        AppSettings.defaultProps.setServerFreeSpace(fsValue);
		indxCR = body.indexOf("\r\n", indxEq);
		// Unlike skipLine, this returns -1 when no CRLF follows the value.
		return indxCR == -1? indxCR: indxCR + 2;
	}


	// Returns the offset just past the line that starts at offset, or the body length when no CRLF follows.
	public static int skipLine(String body, int offset) {
		int indxCR = body.indexOf("\r\n", offset);
		// For example, "ab\r\ncd" with offset 0 gives 4.
		return indxCR == -1 ? body.length() : indxCR + 2;
	}


	/**
	 * These values travel as Message.what; any other value reaches dispatchState's default branch
	 * and calls no listener.
	 */
	public static final int STATE_START = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR = 3;
	public static final int STATE_ABORT = 4;

	public static interface RequestListener<T extends AsyncRequest> {
		void onSuccess(T request); 
		void onError(T request, Exception exception);
		void onAbort(T request);
		void onStart(T request);
		
	}
}
