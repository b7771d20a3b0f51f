/*
 * Sends one HTTP request to the configured host over HttpURLConnection, with a retry loop driven
 * by a RequestListener passed to execute. Each attempt works the same way. prepareConnection opens
 * a fresh connection and sets identity, cookie and listener headers. sendRequest writes the body
 * in 64 KiB chunks. The response code then decides whether to read the response, retry after a
 * pause, or fail. Cookies, the HTTP/HTTPS choice, credentials and the request counter are static
 * and shared by every instance. Body, params, headers and the timeout id belong to the instance,
 * and reset clears them after every execution. abort may be called from another thread; it
 * disconnects the connection and stops the loop between steps.
 */
package com.galravo.backup.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galravo.backup.ReceiversServices.NetworkStateReceiver;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.Base64Codec;
import com.galravo.backup.utils.StreamWriter;
import com.galravo.backup.utils.TransferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class HttpRequest {
    /**
     * mobile and password are read once when the class is initialised, so later changes to the
     * stored settings are not seen unless these static fields are assigned again.
     */
    public static String mobile = AppSettings.defaultProps.getUsername();
    public static String password = AppSettings.defaultProps.getPassword();
    /**
     * Static and shared by every instance. It is rewritten from the active network type before
     * each attempt and read by buildUrl and prepareConnection.
     */
    public static boolean useSsl = false;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd-MMM-yyyy HH:mm:ss z");
    /**
     * Process-wide cookie store: values from every 2xx response are added here and sent as the
     * Cookie header on every later request.
     */
    private static CookieStore cookies = new CookieStore();
    private static final long defaultTimeout = DeviceInfo.defaultTimeout;
    /**
     * Static, so only the first connection opened in the process is logged.
     */
    private static boolean loggedConnection = false;

    private int protocolVersion = 2;

    /**
     * Each prepared attempt takes the next value as X-VAYO-ID, so retries of the same request
     * carry different ids.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(0);
    private HttpURLConnection connection = null;

    /**
     * body, bodyOffset and bodyLength describe the slice actually sent. bodyLength, not
     * body.length, sets the fixed-length streaming mode and bounds writeBody.
     */
    private byte[] body = null;
    private int bodyOffset = 0;
    private int bodyLength = 0;
    /**
     * Filled by readResponse in buffered mode and set back to null by reset right after onResponse
     * returns.
     */
    protected byte[] responseBody = null;

    private HashMap<String, String> params = new HashMap<String, String>();
    protected RequestListener listener = null;

    private RequestHeaders headers = new RequestHeaders();

    public String host = DeviceInfo.defaultHost;
    public int port = Integer.parseInt(DeviceInfo.defaultPort);
    public int securePort = Integer.parseInt(DeviceInfo.defaultSecurePort);
    public String path = null;
    public String contentType = DeviceInfo.defaultContentType;
    public HttpMethod method = HttpMethod.POST;
    public boolean keepAlive = false;

    /**
     * Set by abort and checked between every step. reset does not clear it, so clearAbort must be
     * called before reusing an aborted instance.
     */
    private boolean aborted = false;
    private int retryCount = 0;
    public int maxRetries = DeviceInfo.defaultMaxRetries;
    /**
     * Non-null after a 2xx or 1xx response carried the timeout header; the next attempt then sends
     * only this id instead of the original body.
     */
    private String timeoutId = null;
    private boolean retryEnabled = true;

    private final int connectTimeout;
    private final int readTimeout;
    private final int unsetCode = -1;
    /**
     * Returned by getResponseCode on a read timeout. It lies outside every HTTP range, so
     * executeWithRetries maps it to a SocketTimeoutException, which is retried.
     */
    private final int timeoutCode = 9999999;
    public final StreamWriter chunkWriter ;

    public enum HttpMethod {
        POST, GET
    };

    /**
     * Retries are always enabled here, and the version given is sent as the X-Protocol header.
     */
    public HttpRequest(int protocolVersion,boolean forSdCard) {
        this(true,forSdCard);
        this.protocolVersion = protocolVersion;
    }
    

    /**
     * retry=false also skips decideConnectionType in executeWithRetries. forSdCard selects the
     * secure read timeout, which also bounds each chunk write through StreamWriter.
     */
    public HttpRequest( boolean retry,boolean forSdCard ) {
        retryEnabled = retry;
        connectTimeout = DeviceInfo.defaultConnectTimeout;
        readTimeout = forSdCard? DeviceInfo.secureReadTimeout :DeviceInfo.readTimeout;
        chunkWriter = new StreamWriter(readTimeout);
    }



    /**
     * This interface gets implemented in order
     * to define custom http request.
     */
    public static interface RequestListener {

        /**
         * Returning true selects streaming: the body is not buffered, and onStream receives the
         * live input stream instead of onResponse being called.
         */
        public boolean getStatus();
        /**
         * Called only on the first attempt, after the connection exists, so setHeader works here;
         * later attempts replay the stored headers instead.
         */
        public void onPrepare(HttpRequest request);
        /**
         * Runs before the URL is built, so params added here reach the query string or the form
         * body.
         */
        public void onBeforeSend(HttpRequest request) throws Exception;
        public void onResponse(HttpRequest request) throws Exception;
        public void onStream(HttpRequest request, InputStream stream) throws Exception;
    }

    /**
     * Keeps headers set through setHeader so later attempts, which open a new connection, can
     * reapply them without calling onPrepare again.
     */
    public class RequestHeaders extends HashMap<String, String> {

        public void applyHeaders(HttpURLConnection connection) {
            for (Map.Entry<String, String> entry : entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        public void clearEntries() {
            clear();
        }

    }

    /**
     * Opens and configures the connection for one attempt. Any failure, including one thrown by
     * the listener, is rethrown as an IOException holding only the original message text, which
     * the retry loop treats as retryable.
     */
    private void prepareConnection(boolean skipRetryCheck) throws IOException {

        try {
            listener.onBeforeSend(this);
            // Send mobile and password when they are available
            if(AppSettings.PlatformChecks.isIspCarrier() && mobile != null && !mobile.equals("") && password != null && !password.equals("")){
                params.put("mobile", mobile);
                params.put("password", password);
            }
            URL url = new URL(buildUrl());
            connection = (HttpURLConnection) url.openConnection();
            if(!loggedConnection){
                AppLog.logMessage(Level.INFO,"Opened connection to ["+ urlForLog(url)+"]");
                loggedConnection = true;
            }
            // fall back to the default keep-alive setting
            if (!keepAlive) {
                // Assigning the field means later attempts on this instance see the defaulted
                // value rather than false.
                keepAlive = DeviceInfo.defaultKeepAlive;
            }
            connection.setRequestProperty("Connection", keepAlive? "keep-alive" : "close");
            connection.setRequestProperty("User-Agent",DeviceInfo.userAgent);
            connection.setRequestProperty("Cache-Control","no-cache");
            connection.setRequestProperty("Pragma","no-cache");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Encoding", "identity");

            // The literal content type "NULL" suppresses the Content-Type header entirely.
            if( !"NULL".equals(contentType)){
                connection.setRequestProperty("Content-Type", contentType);
            }

            connection.setRequestProperty( "X-APP_PROFILE" , Integer.toString(DeviceInfo.activeProfile.getId()));
            connection.setRequestProperty( "X-Protocol" , Integer.toString(protocolVersion));
            connection.setRequestProperty( "X-VAYO-LOGIN" , Integer.toString(AppSettings.loginVersion));

            if (AppSettings.PlatformChecks.isInHouseCarrier() && !TextUtils.isEmpty(AppSettings.defaultProps.activeDeviceIMEI)) {
                connection.setRequestProperty( "X-ACTIVE_IMEI" , AppSettings.defaultProps.activeDeviceIMEI);
            }
            if(DeviceInfo.imei != null){
                connection.setRequestProperty("X-IMEI", DeviceInfo.imei);
            }

            connection.setRequestProperty("X-Handset_Platform", DeviceInfo.platform);

            if(DeviceInfo.imsi != null){
                connection.setRequestProperty("X-IMSI", DeviceInfo.imsi);
            }

            if( useSsl){
                connection.setRequestProperty("X-UKEY", AppSettings.defaultProps.uKey == null ? "" : AppSettings.defaultProps.uKey);
                connection.setRequestProperty("X-SMSKEY", AppSettings.defaultProps.smsKey == null ? "" : AppSettings.defaultProps.smsKey);
            }

            // For the two carrier profiles compared here, uKey is also sent as X-PID, or an empty
            // string when unset.
            if( DeviceInfo.activeProfile == DeviceInfo.Carrier.PELE || DeviceInfo.activeProfile == DeviceInfo.Carrier.BEZEQINT ){
                connection.setRequestProperty("X-PID",AppSettings.defaultProps.uKey != null ?  AppSettings.defaultProps.uKey : "");
            }

            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies.toString());
            }

            // There are three cases. A pending timeout id turns this attempt into a resend of that
            // id. Otherwise the first attempt clears the stored headers and lets the listener add
            // its own, and later attempts replay the stored headers onto the new connection.
            if (timeoutId == null) {
                if (skipRetryCheck) {
                    headers.applyHeaders(connection);
                } else {
                    headers.clearEntries();
                    listener.onPrepare(this);
                }
            } else {
                AppLog.logMessage(Level.INFO,"Retransmitting with TIMEOUT_ID " + timeoutId);
                resendWithTimeoutId(timeoutId);
            }
            // Goes through setHeader, so the id is also stored in headers; on a retry the replayed
            // old id is overwritten by this new one.
            setHeader("X-VAYO-ID", String.valueOf(requestCounter.incrementAndGet()));

            // With no explicit body, a POST sends the params as a form body; for example, params
            // {a=1} give the body "a=1". contentType is overwritten here and restored by reset.
            if (body == null && method == HttpMethod.POST) {
                setBody(encodeParams().getBytes());
                String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                this.contentType = contentType;
                connection.setRequestProperty( "Content-Type" , contentType );
            }

            // Set Request Method
            connection.setRequestMethod(method.name());

            connection.setDoInput( true );
            // Reached when the params encode to an empty string; a fixed placeholder pair keeps
            // the POST body non-empty with a known length.
            if (method == HttpMethod.POST && (body == null || body.length == 0)) {
                connection.setDoInput(true);
                body = "n=v".getBytes(); // nvp
                bodyLength = body.length;
            }

            // HttpURLConnection rejects a mismatch in fixed-length mode, so bodyLength must equal
            // the bytes writeBody later writes.
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bodyLength);
            }

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout( readTimeout );

        }catch(Exception e){
            throw new IOException("Exception: "+ e);
        }
    }


    /**
     * Replaces the request with a poll for a pending result: body and params are dropped, and the
     * single Vayotimeout param is then encoded by prepareConnection as a form body. Neither the
     * stored headers nor onPrepare are applied on this path. Clearing timeoutId limits the resend
     * to this attempt unless the server sends a new id.
     */
    private void resendWithTimeoutId(String newTimeoutId) {
        body = null;
        connection.setRequestProperty( "Content-Type" , "application/x-www-form-urlencoded;charset=UTF-8" );
        params.clear();
        params.put("Vayotimeout", newTimeoutId);
        setTimeoutId(null);
    }


    private boolean setTimeoutId(String newTimeoutId) {
        // An empty header value counts as absent. For example, "" and null both leave timeoutId
        // null and return false, while "abc" is stored and returns true.
        timeoutId = newTimeoutId != null && newTimeoutId.equals("") ? null : newTimeoutId;
        // returns true if timeoutId is set
        return timeoutId != null;
    }


    public static CookieStore getCookies() {
        // Recreates the store if it was set to null; the instance returned is the one every
        // request uses.
        if (cookies == null) {
            cookies = new CookieStore();
        }
        return cookies;
    }


    private void disconnectConnection() {
        HttpURLConnection connection = this.connection;
        try{
            if (connection != null) {
                connection.disconnect();
            }
        }catch(Exception e){
        }finally{
            // Nulled even if disconnect throws. After this, getHeader, getContentLength and
            // setHeader have no connection to use.
            this.connection = null;
        }
    }

    /**
     * Pairs are URL-encoded as UTF-8 and joined with '&' in HashMap iteration order, which is
     * unspecified; an empty map gives an empty string.
     */
    private String encodeParams() {
        StringBuilder builder = new StringBuilder();
        if (params == null)
            return null;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0)
                    builder.append("&");
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return builder.toString();
    }

    private String buildUrl()
    {
        StringBuilder builder = new StringBuilder();

        builder.append( useSsl ? "https://" : "http://");
        builder.append(host);
        if (!useSsl) {
            if (port != 80) {
                builder.append( ":" );
                builder.append(port);
            }
        } else {
            if (securePort != 443) {
                builder.append( ":" );
                builder.append(securePort);
            }
        }

        if (path != null) {
            builder.append( "/" );
            builder.append(path);
        }

        if (HttpMethod.GET == method) {
            String paramsStr = encodeParams();

            if ((paramsStr != null) && (!paramsStr.equals("")))
            {
                builder.append("?");
                builder.append(paramsStr);
            }
        }

        return builder.toString();
    }

    // Drops the query so request parameters such as the password are not logged
    private static String urlForLog(URL url) {
        return url.getProtocol() + "://" + url.getAuthority() + url.getPath();
    }

    /**
     * Chooses HTTP or HTTPS from whether the active network is Wi-Fi. On the primary carrier, when
     * the network differs from the one last recorded by NetworkStateReceiver, it first runs a
     * non-retrying test request and records the new network, or clears the record if the test
     * fails. Every failure here, including that test's, is logged and not rethrown.
     */
    private void decideConnectionType() throws IOException{

        try{
            ConnectivityManager connectionManager = (ConnectivityManager) AppSettings.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

            if( networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){
                useSsl = DeviceInfo.useSslOnWifi;
            }else{
                useSsl = DeviceInfo.useSslOnMobile;
            }
            if( AppSettings.PlatformChecks.isPrimaryCarrier() && !NetworkStateReceiver.isSameNetwork( networkInfo , NetworkStateReceiver.lastNetworkInfo)){
                try{
                    retryOnOtherNetwork();
                    NetworkStateReceiver.lastNetworkInfo = networkInfo;
                    // Current network info may have changed
                    networkInfo = connectionManager.getActiveNetworkInfo();
                    // Same rule as above, reapplied to the network reported after the test. With
                    // no active network, both terms are false and useSsl becomes false.
                    useSsl = DeviceInfo.useSslOnMobile && networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI || DeviceInfo.useSslOnWifi && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }catch(Exception e){
                    NetworkStateReceiver.lastNetworkInfo = null;
                    throw new IOException("decideWhichConnectionTypeToUse(): " + e);
                }
            }
        }catch(Exception e){
            AppLog.logMessage(Level.SEVERE, "Unable to decide connection type to use");
        }
    }


    /**
     * A read timeout becomes timeoutCode and is retried like other failures. Other
     * SocketExceptions are logged and rethrown into the retry loop's general catch.
     */
    private int getResponseCode() throws Exception{
        int responseCode;
        try{
            responseCode = connection.getResponseCode();
        }catch( SocketTimeoutException e){
            AppLog.logMessage(Level.INFO,"Socket getting responce timed out unable to connect to ["+ urlForLog(connection.getURL()) +"]");
            responseCode = timeoutCode;
        }catch( SocketException e){
            AppLog.logMessage(Level.INFO,"Socket getting exception unable to connect to ["+ urlForLog(connection.getURL()) +"]");
            throw e;
        }
        return responseCode;
    }

    /**
     * In buffered mode, reads exactly the declared Content-Length in 8 KiB pieces; for example,
     * 20000 bytes arrive as 8192, 8192 and 3616. A missing header counts as 0 and gives an empty
     * body. An early end of stream keeps the partial body but throws, so the attempt is retried.
     */
    private void readResponse() throws Exception{
        boolean stream = false;

        stream = listener.getStatus();
        InputStream responseInputStream = connection.getInputStream();
        if( !stream ){
            int readBytes = 0;
            int declaredLength = connection.getHeaderFieldInt("Content-Length",0);
            if (declaredLength < 0) {
                throw new Exception("Invalid Content-Length [" + declaredLength + "]");
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(declaredLength, 65536));
            if (declaredLength > 0) {
                byte[] chunk = new byte[8192];
                do {
                    if (aborted) break;
                    int read = responseInputStream.read( chunk , 0 , Math.min(chunk.length, declaredLength - readBytes));
                    if( read == -1 ) break;
                    received.write(chunk, 0, read);
                    readBytes += read;        
                } while( readBytes < declaredLength );
                // After an abort, the partial body is kept and the listener is not called.
                if (aborted) {
                    responseBody = received.toByteArray();
                    return;
                }
            }
            responseBody = received.toByteArray();
            if( readBytes != declaredLength ){
                throw new Exception( "Buffer size is unequal declared by Content-Length");
            }
        }
        // Listener failures other than HttpException are wrapped in ConnectionException, which the
        // retry loop treats as final; an HttpException passes through unchanged and is retried.
        try{
            // Leave this to the callee to care
            if( !stream) {
                listener.onResponse(this);
            } else {
                listener.onStream( this , responseInputStream);
            }
        }catch(HttpException e){
            throw e;
        }catch( Exception e){
            throw new ConnectionException(e);
        }

    }

    /**
     * The body is written only after connect succeeds. The abort checks let an abort skip the
     * remaining writes, and the caller then returns on its own check.
     */
    private void sendRequest() throws Exception{
        try {
            connection.connect();

            if (aborted) return;

            if( body != null && body.length > 0 ){
                OutputStream outputStream = connection.getOutputStream();
                if (aborted) return;
                writeBody(outputStream, body, bodyOffset, bodyLength);
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO,"Connection error occurred", e);
            throw e;
        }
    }

    /**
     * The test request has retries off, so it does not call decideConnectionType again;
     * ConnectionTestCallback is its listener and is given this request.
     */
    private void retryOnOtherNetwork() throws Exception{
        (new HttpRequest( false ,true)).execute(new ConnectionTestCallback(this));
    }
    
    public int getContentLength(){
        // Reads from the live connection, so it is only usable inside listener callbacks; each
        // attempt ends with the connection disconnected and nulled.
        return connection.getContentLength();
    }
    
    public byte[] getResponseBody(){
        // Null once execute returns, because reset runs right after onResponse; take the body
        // inside onResponse.
        return responseBody;
    }

    public void clearAbort() {
        aborted = false;
    }

    public void disconnectAndReset() {
        // Drops the connection and all per-request state; the aborted flag is left unchanged.
        disconnectConnection();
        reset();
    }

    /**
     * Sleeps in 100 ms steps, so an abort ends the wait within about 100 ms. For example, 5000
     * gives 50 steps; any remainder under 100 ms is dropped.
     */
    private void sleepInterval(int totalSleep) {
        final int step = 100;
        int steps = totalSleep / step;
        for (int i = 0; i < steps; i++) {
            if (aborted) return;
            SystemClock.sleep(step);
        }
    }

    public void setHeader(String file, String string) {
        // The connection must already be open, so call this from onPrepare or later; the value is
        // also kept in headers to be replayed on retries.
        headers.put(file, string);
        connection.setRequestProperty(file,string);
    }

    /**
     * Restores per-request defaults, including contentType and maxRetries, so a setMaxRetries
     * value lasts for one execution only. It runs after every successful response and whenever
     * executeWithRetries exits.
     */
    public void reset() {
        timeoutId = null;
        retryCount = 0;
        headers.clearEntries();
        params.clear();
        bodyLength = 0;
        bodyOffset = 0;
        body = null;
        responseBody = null;
        contentType = DeviceInfo.defaultContentType;
        maxRetries = DeviceInfo.defaultMaxRetries;
    }


    /**
     * Writes the body slice through chunkWriter in 64 KiB pieces. For example, 150000 bytes go out
     * as 65536 at relative offset 0, 65536 at 65536 and 18928 at 131072; 65536 bytes or fewer go
     * out in one write. Returns -1 if aborted between chunks and 0 otherwise; sendRequest ignores
     * the value.
     */
    private int writeBody(OutputStream out, byte[] body, int bodyOffset, int bodyLength) throws Exception {
        if (bodyLength > 0)
        {
            long limit = 65536;
            if (bodyLength > limit)
            {
                long remainder = bodyLength / limit;
                long r = -1L;

                if (remainder > 0L)
                    chunkWriter.write( out , body, bodyOffset + 0, 65536);

                for (int i = 1; i < remainder; i++) {
                    if (aborted) return -1;
                    chunkWriter.write( out , body, bodyOffset + (i * 65536), 65536);
                    if (aborted) return -1;
                }
                r = bodyLength % limit;
                if (r > 0L) {
                    if (remainder > 0L)
                        chunkWriter.write(out, body, bodyOffset + (int)(bodyLength - r), (int)r);
                    else
                        chunkWriter.write(out, body, bodyOffset + (int)(bodyLength - r), (int)r);
                }
            }
            else {
                chunkWriter.write( out , body, bodyOffset, bodyLength );
            }
        }
        return 0;
    }

    public void execute(RequestListener listener) throws Exception{
        // Starts with no tries used and without the iQFlag behaviour.
        executeWithRetries(listener,0,false);
    }
    
    /**
     * This is the function that is performing the request.
     * It needs a RequestListener implementation in order
     * the user to have possibility to catch the specified events
     * 1. onBeforeSend    //Before the connection is opened
     * 2. onPrepare       //After the connection is opened
     * 3. onResponse      //After the request has been sent and the response is received
     * 4. onStream        //If streaming is required during the response
     * @param listener
     * @throws Exception 
     */
    public int executeWithRetries(RequestListener listener,int retry,boolean iQFlag) throws Exception{
        boolean skipRetryCheck = false;
        // retry counts tries already used, and the loop runs while tries <= maxRetries. For
        // example, retry 0 and maxRetries 3 allow attempts at tries 0 to 3, four in all. The value
        // returned is tries at exit.
        int tries = retry;
        this.listener = listener;
        try{
            // With retries disabled, neither the network decision nor this early abort check runs.
            if( retryEnabled ){
                decideConnectionType();
                //Check once for aborted;
                if (aborted){
                    AppLog.logMessage(Level.INFO,"Aborting connection as a result of user request");
                    return tries;
                }
            }

            // Timeout-id round trips loop without incrementing tries, so they do not use up the
            // retry budget.
            while( tries <= maxRetries ){
                try{
                    // Overrides decideConnectionType's choice on every attempt, using only the
                    // Wi-Fi test.
                    NetworkInfo networkInfo = ((ConnectivityManager) AppSettings.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if( networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){
                        useSsl = DeviceInfo.useSslOnWifi;
                    }else{
                        useSsl = DeviceInfo.useSslOnMobile;
                    }
                    if (aborted) return tries;
                    prepareConnection(skipRetryCheck);

                    if (aborted) return tries;
                    // request is sent here!
                    sendRequest();

                    if (aborted) return tries;
                    int responseCode = getResponseCode();
                    if( !aborted ){
                        if (responseCode >= 200 && responseCode < 300) {
                            // Set cookies
                            cookies.parseSetCookie( connection.getHeaderField("Set-Cookie") );
                            cookies.parseSetCookie( connection.getHeaderField("X-ASPSESSIONID") );

                            // A 2xx without the timeout header is final: the listener consumes the
                            // response, reset clears state and tries is returned. With the header,
                            // the loop repeats at once, with no pause, sending only the id.
                            if( !setTimeoutId(connection.getHeaderField("X-VAYOTIMEOUT")) ){
                                readResponse();
                                reset();
                                return tries ;
                            }
                            AppLog.logMessage(Level.WARNING,"NexoTimeout");

                        } else if (responseCode >= 300 && responseCode < 400) {
                            // Thrown as ConnectionException, so a redirect fails immediately
                            // without retries.
                            throw new ConnectionException("Host redirection is not supported.["+responseCode+"]");
                        } else if(  responseCode >= 100 && responseCode < 200 ){
                            // A 1xx is retried like an error unless it carries a timeout id, in
                            // which case the next attempt polls with that id.
                            if( !setTimeoutId(connection.getHeaderField("X-VAYOTIMEOUT")) ){
                                throw new Exception("1xx informational response code.[" + responseCode + "]");
                            }
                        } else if (responseCode >= 400 && responseCode < 600) {
                            throw new Exception("Unresolved connection error ["+responseCode+"]");

                        } else if (responseCode == timeoutCode ) {
                            throw new SocketTimeoutException("Socket Timeout Exception");

                        } else if(responseCode < 0 ){
                            throw new Exception("Internal connection error. ["+responseCode+"]");
                        } else {
                            throw new Exception("Unhandled response code. [" + responseCode + "]");
                        }
                    }else{
                        //returning if the connection was aborted as a result of user request
                        reset();
                        return tries;
                    }
                } catch( ConnectionException e ){
                    // ConnectionException marks a failure that is not retried; it is rethrown as a
                    // plain Exception carrying only its message.
                    if (!aborted) {
                        AppLog.logWithThrowable(Level.SEVERE,"Critical exception occurred.",e);
                        throw new Exception(e.getMessage());
                    }
                    //returning if the connection was aborted as a result of user request
                    break;
                }catch( Exception e ){
                    // Other failures are retried after a 5 second pause; once tries has reached
                    // maxRetries, the request fails instead.
                    if (!aborted) {
                        AppLog.logWithThrowable(Level.SEVERE,"Exception occurred.",e);
                        if( tries >= maxRetries ){
                           throw new Exception( "The request failed after " + tries + " tries." );
                         }
                        tries++;
                        disconnectConnection();

                        // wait before retrying
                        sleepInterval(5000);
                        // With iQFlag, a timeout or TransferException is handed back to the caller
                        // as RetryException after the pause, instead of being retried here.
                        if (iQFlag && (e instanceof SocketTimeoutException || e instanceof TransferException)){
                            throw new RetryException(e.getMessage());
                        }
                    } else return tries;
                } finally {
                    // Every attempt ends disconnected, successful ones included, so the
                    // connection-bound getters only work inside listener callbacks.
                    disconnectConnection();
                }
                // later attempts reuse the stored headers
                skipRetryCheck = true;

            }

        }finally{
            // Runs on every exit, including thrown exceptions and aborts.
            reset();
        }
        return tries;
    }

    /**
     * 
     * @param name name of the filed that has to be set
     * @param value value to be set
     */
    public void addParam(String name, String value) {
        // A null name or value is dropped without notice.
        if (name == null || value == null) {
            return;
        }
        // The "file" param is sent Base64-encoded from its UTF-8 bytes; on an encoding error the
        // stack trace is printed and the param is left out.
        if( name.equals("file")){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(value.length() * 4);
                Base64Codec.encode(value.getBytes("UTF-8"), baos);
                params.put(name, baos.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            params.put(name, value);
        }
    }

    /**
     *
     * @param body to be set to the request
     */
    public void setBody(byte[] body) {
        // A null body throws NullPointerException here.
        setBodyRange( body, 0, body.length );
    }

    /**
     *
     * @param body to be set to the request
     */
    public void setBodyRange( byte[] body , int bodyOffset , int bodyLength ) {
        // The array reference is stored without copying, so changes made before sending are sent.
        // bodyOffset plus bodyLength must lie within the array, because writeBody uses them
        // directly.
        this.bodyOffset = bodyOffset;
        this.bodyLength = bodyLength;
        this.body = body;
    }

    /**
     * Reads a header field from the connection
     * @param header name header to be read
     * @return read value for the specified header
     */
    public String getHeader(String header){
        // Only usable while connected, that is, inside listener callbacks.
        return connection.getHeaderField(header);
    }
    
    public void setMaxRetries(int maxRetries){
        // reset overwrites this when execution ends, so set it before each execute.
        this.maxRetries = maxRetries;
    }
    /**
     * stops the connection
     */
    public void abort(){
        // Disconnecting makes any blocking connect, write or read on the request's thread fail.
        // The loop then sees the flag and returns instead of retrying.
        aborted = true;
        try{
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }catch(Exception e){
        }
    }

}
