/*
 * Fetches help content from the mobile help endpoint. onPrepare sends the help id (empty when
 * unset), the current language in upper case and a fixed version tag, and onResponse hands the
 * whole body to parseHelpText. With no id set, the body is split into a list of entries. With an
 * id, the whole body becomes one help text, which is also stored by id in a weak-keyed cache while
 * caching is enabled. getRequestType reports which of the two forms the last parse produced.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;

import java.util.Vector;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Handles help requests
 */
public class HelpProtocol extends AsyncRequest {
    /**
     * A negative value means no entry is chosen, which makes the request ask for the entry list
     * instead of one text.
     */
    private int helpId = -1;
    private Vector<String> helpLines = new Vector<String>();
    private String helpText;
    private boolean hasHelpText = false;

    boolean cacheEnabled = true;

    /**
     * Keys are held weakly, so an entry can be dropped by the garbage collector once its key
     * object is not reachable elsewhere, and a later lookup may miss.
     */
    WeakHashMap<Integer, String> textCache = new WeakHashMap<Integer, String>();

    /**
     * Instantiates the class
     *
     * @param handler
     *            the listener to announce progress
     */
    public HelpProtocol(RequestListener handler) {
        super("mobile/help.aspx", handler);
    }

    /**
     * Errors are logged and reported here, not rethrown. In list mode the returned position ends
     * as -1, because the loop exits only when no further '=' is found; in text mode it is the
     * start index unchanged.
     */
    private int parseHelpText(String source, int lastEndline) throws Exception {
        // without a help id the response lists the available entries,
        // each one following a '=' up to the end of its line;
        // otherwise the response is the help text itself

        try {

            if (helpId < 0) {
                // A new vector is built on each list parse, so a list already handed out by
                // getHelpLines is not altered.
                helpLines = new Vector<String>();
                String tmp1 = "=";
                String tmp2 = "\r\n";
                while (true) {
                    lastEndline = source.indexOf(tmp1, lastEndline);
                    if (lastEndline != -1) {
                        lastEndline += tmp1.length();
                        // Example: for "a=Foo\r\nb=Bar", the first '=' gives "Foo" up to the CRLF,
                        // and the next '=' gives "Bar", which runs to the end of the body because
                        // no CRLF follows.
                        int recordEnd = source.indexOf(tmp2, lastEndline);
                        if (recordEnd == -1) {
                            recordEnd = source.length();
                        }

                        // collect the record
                        String helpString = source.substring(lastEndline, recordEnd);
                        helpLines.addElement(helpString);
                    } else {
                        break;
                    }
                }
                hasHelpText = false;
            } else {
                // carriage returns are turned into spaces
                helpText = source.substring(lastEndline).replace('\r', ' ');

                if (cacheEnabled){
                    textCache.put(helpId, helpText);
                }
                hasHelpText = true;
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Help error", ex);
            ErrorReporter.report(this, ex);
        }
        return lastEndline;
    }

    public int getHelpId(){
        return helpId;
    }

    public Vector<String> getHelpLines(){
        return helpLines;
    }
    public String getHelpText(){
        return helpText;
    }

    public int getRequestType() {
        // Depends on the last parse only: it stays on the list value until a help text has been
        // parsed.
        return hasHelpText ? 11 : 10;
    }

    public void setHelpId(int helpId) {
        this.helpId = helpId;
    }

    private boolean isCached(int keyToCheck){
        // Also answers false while caching is disabled, so getCachedText then returns null even
        // for ids stored earlier.
        return cacheEnabled && textCache.containsKey(keyToCheck);
    }

    public String getCachedText(int keyToCheck){
        return isCached(keyToCheck) ? textCache.get(keyToCheck) : null;
    }

    @Override
    public void onPrepare(HttpRequest request) {
        // An unset id sends an empty key, which is what makes the response come back as the entry
        // list.
        request.addParam("key", helpId < 0 ? "" : Integer.toString( helpId ));

        //additional
        request.addParam("lang", AppSettings.defaultProps.currentLanguage.resolveValue().toUpperCase());
        request.addParam("helpver", "a1");
    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {
        String response = readResponse();

        // Parsing starts at the beginning of the body, and the returned position is not used.
        parseHelpText(response, 0);
    }
}
