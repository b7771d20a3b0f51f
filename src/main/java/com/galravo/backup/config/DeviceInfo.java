/*
 * Holds process-wide network settings as public static fields with built-in defaults, which
 * deserialize overwrites in place and other code reads directly. The caller must place the
 * XmlPullParser on the start of the xmlTag element before calling deserialize. It walks the
 * attributes in parser order, so a later attribute that sets the same field wins. Nothing is reset
 * between calls: a second config element overwrites only the fields it names.
 */
package com.galravo.backup.config;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

/**
 * Network settings of the running installation: the server's host and ports, SSL use, timeouts,
 * headers, the carrier, the SIM identity and the packet and chunk sizes. Everything is static and
 * is set from the config files by deserialize, one attribute per field of the same name, for
 * example &lt;networkSettings host="..." port="80" securePort="443" carrier="PELE"/&gt;.
 */
public class DeviceInfo {

    public static final String xmlTag = "networkSettings";

    /**
     * The carrier the installation is built for. The id is sent as X-APP_PROFILE.
     */
    public static enum Carrier {
        /**
         * Ids are fixed per constant and differ from the ordinal: PELE has id 1 but ordinal 0.
         */
        PELE(1),
        VAYO(2),
        CELLCOM(3),
        ORANGE(4),
        NETVISION(5),
        _012(6),
        SMILE_012(7),
        BEZEQINT(8),
        MIRS(9);

        private final int id;

        private Carrier(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static Carrier carrier = Carrier.PELE;
    /** Follows carrier; deserialize sets both. */
    public static Carrier activeProfile = carrier;

    // The main server; the chunked file transfers use serverHost and serverPort, which follow
    // host and port unless serverHost or serverPort is given after them.
    public static String defaultHost = "";
    /**
     * Ports are kept as strings of decimal digits.
     */
    public static String defaultPort = "80";
    public static String defaultSecurePort = "443";
    /**
     * Copied from the defaults at class initialization, so serverHost is empty and serverPort is
     * 80 until deserialize sets them.
     */
    public static String serverHost = defaultHost;
    public static String serverPort = defaultPort;
    public static boolean useSslOnWifi = false;
    public static boolean useSslOnMobile = false;

    public static long defaultTimeout = 60000L;
    public static int defaultConnectTimeout = 30000;
    public static int readTimeout = 60000;
    public static int secureReadTimeout = 120000;
    public static int defaultMaxRetries = 3;
    public static boolean defaultKeepAlive = false;
    public static String userAgent = "Android";
    /**
     * The four-letter text NULL, not a null reference.
     */
    public static String defaultContentType = "NULL";

    /**
     * deserialize never sets imei or imsi. They stay null until other code assigns them.
     */
    public static String imei = null;
    public static String imsi = null;
    public static String platform = "ANDROID";

    public static int packetItemCount = 100;
    public static int packetSize = 65536;
    public static int maxPacketItems = 100;
    /**
     * Set by the minPacketBytes attribute. No attribute named networkType is read.
     */
    public static int networkType = 16384;
    public static int maxPacketBytes = 262144;
    public static int streamBufferSize = 65536;
    /**
     * Set by the chunkSize attribute.
     */
    public static int chunkCurrent = 65536;
    public static int chunkMinimum = 16384;
    public static int chunkMaximum = 1048576;
    public static long maxFileSize = Long.MAX_VALUE;
    public static long mediaFilterFrom = 0L;
    public static long mediaFilterTo = Long.MAX_VALUE;

    /**
     * Reads the attributes of the xmlTag element the parser stands on. A value that cannot be
     * parsed is logged and skipped; unknown attributes are ignored.
     */
    public static void deserialize(XmlPullParser parser) throws Exception {
        // Any other element stops the whole read before a field changes.
        if (!parser.getName().equals(xmlTag)) {
            throw new Exception("Unable to resolve XML tag [" + parser.getName() + "] should be [" + xmlTag + "]");
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // A missing or empty value leaves the field at its current value.
            if (value == null || value.equals("")) {
                continue;
            }
            try {
                // host sets both the default host and the transfer host, so attribute order
                // matters. host="a" serverHost="b" leaves serverHost at b, while serverHost="b"
                // host="a" leaves it at a.
                if (name.equals("host")) {
                    defaultHost = serverHost = value;
                } else if (name.equals("port")) {
                    // Parsing and then turning the number back into text normalizes the port, so
                    // "0080" is stored as "80". A non-number throws before the assignment, so both
                    // ports stay unchanged and the error is logged.
                    defaultPort = serverPort = String.valueOf(Integer.parseInt(value));
                } else if (name.equals("securePort")) {
                    defaultSecurePort = String.valueOf(Integer.parseInt(value));
                } else if (name.equals("serverHost")) {
                    serverHost = value;
                } else if (name.equals("serverPort")) {
                    serverPort = String.valueOf(Integer.parseInt(value));
                } else if (name.equals("useSslOnWifi")) {
                    // parseBoolean never throws: only "true", in any letter case, gives true, and
                    // anything else gives false.
                    useSslOnWifi = Boolean.parseBoolean(value);
                } else if (name.equals("useSslOnMobile")) {
                    useSslOnMobile = Boolean.parseBoolean(value);
                } else if (name.equals("carrier")) {
                    // valueOf needs the exact constant name, so "PELE" works but "pele" throws and
                    // leaves both fields as they were.
                    carrier = activeProfile = Carrier.valueOf(value);
                } else if (name.equals("timeout")) {
                    defaultTimeout = Long.parseLong(value);
                } else if (name.equals("connectTimeout")) {
                    defaultConnectTimeout = Integer.parseInt(value);
                } else if (name.equals("readTimeout")) {
                    readTimeout = Integer.parseInt(value);
                } else if (name.equals("secureReadTimeout")) {
                    secureReadTimeout = Integer.parseInt(value);
                } else if (name.equals("maxRetries")) {
                    defaultMaxRetries = Integer.parseInt(value);
                } else if (name.equals("keepAlive")) {
                    defaultKeepAlive = Boolean.parseBoolean(value);
                } else if (name.equals("userAgent")) {
                    userAgent = value;
                } else if (name.equals("contentType")) {
                    defaultContentType = value;
                } else if (name.equals("packetItemCount")) {
                    packetItemCount = Integer.parseInt(value);
                } else if (name.equals("packetSize")) {
                    packetSize = Integer.parseInt(value);
                } else if (name.equals("maxPacketItems")) {
                    maxPacketItems = Integer.parseInt(value);
                } else if (name.equals("minPacketBytes")) {
                    networkType = Integer.parseInt(value);
                } else if (name.equals("maxPacketBytes")) {
                    maxPacketBytes = Integer.parseInt(value);
                } else if (name.equals("streamBufferSize")) {
                    streamBufferSize = Integer.parseInt(value);
                } else if (name.equals("chunkSize")) {
                    chunkCurrent = Integer.parseInt(value);
                } else if (name.equals("chunkMinimum")) {
                    chunkMinimum = Integer.parseInt(value);
                } else if (name.equals("chunkMaximum")) {
                    chunkMaximum = Integer.parseInt(value);
                } else if (name.equals("maxFileSize")) {
                    maxFileSize = Long.parseLong(value);
                } else if (name.equals("mediaFilterFrom")) {
                    mediaFilterFrom = Long.parseLong(value);
                } else if (name.equals("mediaFilterTo")) {
                    mediaFilterTo = Long.parseLong(value);
                }
            } catch (Exception e) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, DeviceInfo.class, "deserialize", "Unable to DeSerialize attribute: " + name + " value: " + value, e);
            }
        }
    }
}
