/*
 * Holds the client's settings and its screen and device facts in one process-wide object, which
 * every getter alias returns. init fills it in order: the environment's root folder, then a
 * one-time copy of bundled data/sys files and a read of the settings file, then the display
 * metrics and the device and network identifiers. Other code reads the fields directly or asks for
 * derived values such as request addresses, usable heights and view sizes, which the getters
 * compute from the current fields on each call. Server values go out as fresh copies
 * (ServerConfig, SysConfig, ConnectionSettings), and saveServerConfig writes the licence and proxy
 * ones back and saves.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.gaea.client.core.action.CloseAnimation;
import com.welmerex.gaea.client.core.action.OpenAnimation;
import com.welmerex.gaea.client.html.activity.RingMode;

import com.welmerex.gaea.client.setting.ClientSetting;
import com.welmerex.gaea.client.settings.ServerConfig;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Most public fields get their defaults in the constructor. Those declared further down carry
 * their own initializers, which Java runs before the constructor body. Inherited fields such as
 * port, isLoggedIn, sessionId and timeoutSeconds also start from the constructor's values.
 */
public class AppConfig extends ClientSettings {
    public String title;
    public String appName;
    public String startPage;
    public String homePageId;
    public String homeUrl;
    public String callbackUrl;
    public String serverUrl;
    public String updateUrl;
    public String ssoUrl;
    public String pageTitle;
    public int themeId;
    public RingMode loadingStyle;    
    public String logoutUrl;
    public String registerUrl;
    public String helpUrl;
    public String feedbackUrl;
    public boolean debugMode;
    public boolean showSplash;
    public int displayMode;
    public boolean useHttps;
    public boolean cacheEnabled;
    public boolean autoUpdate;
    public boolean showTitleBar;
    public boolean fullScreen;
    public OpenAnimation defaultOpenAnimation;
    public CloseAnimation defaultCloseAnimation;
    public HashMap extras;
    public String basePath;
    public String userAgent;
    public String cookieDomain;
    public String platformName;
    public String locale;
    public boolean offline;
    public boolean kiosk;
    public boolean gpsEnabled;
    public boolean cacheResources;
    public boolean networkCheck;
    public String deviceId;
    public String logLevel;
    public String userName;
    public String password;
    public String token;
    public String lang;
    public String channel;
    public int orientation;
    public boolean sideMenu;
    public String notice;
    public boolean hasUpdate;
    public int maxConnections;
    public int maxCacheSize;
    public String proxyUser;
    public String proxyPassword;
    public String openTarget;
    public int retryCount;
    public boolean testMode;
    public boolean animate;
    public boolean ignoreCert;
    public boolean secure;
    public boolean closeOnBack;
    public boolean strictSsl;
    public String lastUser;

    /**
     * Defaults in force before any settings file is read: plain HTTP on port 80, a 30 second
     * timeout, five retries, push on, not logged in, the ring loading style, slide animations, and
     * empty strings rather than null for most text fields.
     */
    public AppConfig() {
        logoutUrl = "";
        registerUrl = "";
        helpUrl = "";
        feedbackUrl = "";
        ssoUrl = "";
        showSplash = false;
        pageTitle = "";
        port = 80;
        useHttps = false;
        cacheEnabled = true;
        autoUpdate = false;
        showTitleBar = false;
        fullScreen = false;
        extras = new HashMap();
        basePath = "";
        cookieDomain = "";
        platformName = "ExMobi";
        loadingStyle = RingMode.Ring;
        defaultOpenAnimation = OpenAnimation.SWITCH_SLIDELEFT;
        defaultCloseAnimation = CloseAnimation.SWITCH_SLIDERIGHT;
        offline = false;
        locale = "CN";
        kiosk = false;
        gpsEnabled = false;
        cacheResources = false;
        pushEnabled = true;
        networkCheck = true;
        userName = "";
        password = "";
        token = "";
        deviceId = "";
        logLevel = "3";
        sessionId = "";
        channel = "1";
        openTarget = "window";
        timeoutSeconds = 30L;
        retryCount = 5;
        strictSsl = false;
        homePageId = "";
        themeId = -1;
        lastUser = "";
        hasUpdate = false;
        updateUrl = "";
        notice = "";
        sideMenu = false;
        orientation = 0;
        secure = false;
        isLoggedIn = false;
        lang = "";
        maxConnections = -1;
        maxCacheSize = -1;
        proxyHost = "";
        proxyUser = "";
        proxyPassword = "";
        userAgent = "";
        testMode = false;
        animate = true;
        ignoreCert = false;
        closeOnBack = false;
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfig instance;

    /** Name and kind ("wap", "net", "wifi") of the network in use, as getApn last found them. */
    public static String apnName = "";
    /**
     * networkType reduces the kind to "wifi", "wap" or "net". getApn resets all three to "" on
     * every call before it looks at the network.
     */
    public static String apnType = "";
    public static String networkType = "";
    /** The client's version as sent to servers; version is what scripts asked for. */
    public static String clientVersion = "1.0";
    public static String version;
    /** The app shown first, and the style an alert uses when a page names none. */
    public static String homeAppId = "";
    public static String fallbackStyleName = "";
    /**
     * This class only reads navBarHeight (in getAvailableHeight) and never assigns these three, so
     * they stay 0 until other code sets them.
     */
    public static int headerHeight = 0;
    public static int navBarHeight = 0;
    public static int navBarDefaultHeight = 0;
    /** Where the camera puts its next picture or video; mediaDir "" means data/tmp. */
    public static Uri photoUri;
    public static String videoPath;
    public static String mediaDir = "";

    /**
     * loadSettings overwrites defaultAppId, portalAppId and startAppId when the settings file has
     * defaultappid, portalappid or startappid. A non-empty portalAppId is what
     * isStartupImageEnabled tests.
     */
    public String defaultAppId = "";
    /** The app to open once the client has started (and after an update), "" for none. */
    public String startAppId = "";
    public String portalAppId = "";
    public String lastAppId = "";
    public String clientUrl = "";
    public String shareClientUrl = "";
    public String defaultStyleName = "";
    public HashMap nativeParams = new HashMap();

    /** What the server said it accepts, from the answer headers. */
    public String acceptFeature = "";
    public String license = "";
    public String logUpload = "";
    public boolean breakpointUpload;
    public boolean appDiffUpdate;
    public boolean tcpPush;
    public boolean sessionValid;
    public boolean startupImageRequested;

    public boolean animationEnabled = true;
    public boolean transitionEnabled = true;
    public boolean backgroundPush = true;
    public boolean formSubmitEnabled = true;
    public boolean closePicDownload;
    public boolean forceCompress;
    public boolean savePhotoToAlbum;
    public boolean forcePortrait;
    public boolean compact;

    /**
     * Filled by updateScreenInfo from the display metrics. density stays 1.0 until that runs.
     */
    public float density = 1.0f;
    public float xdpi;
    public float ydpi;
    public double diagonalInches;
    public int realHeight;
    /**
     * 0 when the platform has no status_bar_height dimension. getAvailableHeight subtracts it.
     */
    public int statusBarHeight;
    public float notifyBarHeight;
    public int titleBarHeight;
    public boolean hasStatusBar = true;
    public boolean isLandscape;
    public boolean orientationChanged;
    public boolean pendingSizeUpdate;
    public float visibleBottom;
    public int contentTop;
    public int menuGap;
    public int menuTopLimit;
    /** The side, in pixels, that menus and icons are sized against. */
    public int referenceSize;

    /** The drawing area, when a view has set it; 0 means the screen. */
    private int canvasWidth;
    private int canvasHeight;

    /** The client's own run options: offline start (loadingStyle), incremental app updates. */
    private ConnParams runtimeConfig = new ConnParams();

    /**
     * Synchronized, so two threads that call it first at the same moment cannot create two
     * instances.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * get and every alias down to getDeviceInfo return the same single instance under another
     * name.
     */
    public static AppConfig get() {
        return getInstance();
    }

    public static AppConfig getConfig() {
        return getInstance();
    }

    public static AppConfig getScreen() {
        return getInstance();
    }

    public static AppConfig getScreenInfo() {
        return getInstance();
    }

    public static AppConfig getDisplayConfig() {
        return getInstance();
    }

    public static AppConfig getGlobal() {
        return getInstance();
    }

    public static AppConfig getDevice() {
        return getInstance();
    }

    public static AppConfig getDeviceInfo() {
        return getInstance();
    }

    /**
     * getSettings and getSetting return the same instance, typed as ClientSettings or
     * ClientSetting.
     */
    public static ClientSettings getSettings() {
        return getInstance();
    }

    public static ClientSetting getSetting() {
        return getInstance();
    }

    /** Takes the values of setting unless it is the live settings already. */
    public static void setSetting(ClientSetting setting) {
        // A null setting is ignored as well.
        if (setting != null && setting != getInstance()) {
            getInstance().copyFrom(setting);
        }
    }

    /** The app whose downloads and files the client handles: they sit in the client's folders. */
    public static AppConfig getCurrentApp() {
        return getInstance();
    }

    /**
     * Returns the live runtimeConfig object, not a copy. loadSettings fills it from the offline
     * and incrementalupdate entries, and every caller shares it.
     */
    public static ConnParams getRuntimeConfig() {
        return getInstance().runtimeConfig;
    }

    /**
     * Builds a new SysConfig on each call. The port follows useSsl: useSsl true with sslPort 443
     * gives 443, otherwise the plain port, such as the default 80.
     */
    public static SysConfig getSysConfig() {
        AppConfig config = getInstance();
        SysConfig sys = new SysConfig();
        sys.host = config.ip;
        sys.port = config.useSsl ? config.sslPort : config.port;
        sys.locale = config.locale;
        return sys;
    }

    /**
     * Makes the same port choice as getSysConfig. The object is fresh, so changing its fields does
     * not change the settings.
     */
    public static ConnectionSettings getConnectionSettings() {
        AppConfig config = getInstance();
        ConnectionSettings conn = new ConnectionSettings();
        conn.serverAddress = config.ip;
        conn.serverPort = config.useSsl ? config.sslPort : config.port;
        return conn;
    }

    /** A copy of the server part of the settings; saveServerConfig takes changes back. */
    public static ServerConfig getServerConfig() {
        AppConfig config = getInstance();
        // Unlike the two copies above, this one carries both ports and the useSsl flag rather than
        // one chosen port.
        ServerConfig server = new ServerConfig();
        server.host = config.ip;
        server.port = config.port;
        server.sslPort = config.sslPort;
        server.useSsl = config.useSsl;
        server.userName = config.userName;
        server.ecCode = config.ecCode;
        server.msisdn = config.msisdn;
        server.pin = config.pin;
        server.licenseKey = config.licenseKey;
        server.licenseUser = config.licenseUser;
        server.licenseDate = config.licenseDate;
        server.licenseExpiry = config.licenseExpiry;
        server.licensed = config.licensed;
        server.proxyHost = config.proxyHost;
        server.proxyPort = config.proxyPort;
        server.proxyEnabled = config.proxyEnabled;
        server.proxyAuth = config.proxyAuth;
        server.proxyUser = config.proxyUser;
        server.proxyPassword = config.proxyPassword;
        server.proxyType = config.proxyType;
        return server;
    }

    /** Takes the server's licence and proxy values and saves the settings. */
    public static boolean saveServerConfig(ServerConfig server) {
        // Host, ports, useSsl, userName, ecCode, msisdn and pin in server are not taken back. Only
        // the fields assigned below change before save runs, and its result is returned.
        AppConfig config = getInstance();
        config.licenseKey = server.licenseKey;
        config.licenseUser = server.licenseUser;
        config.licenseDate = server.licenseDate;
        config.licenseExpiry = server.licenseExpiry;
        config.licensed = server.licensed;
        config.proxyHost = server.proxyHost;
        config.proxyPort = server.proxyPort;
        config.proxyEnabled = server.proxyEnabled;
        config.proxyAuth = server.proxyAuth;
        config.proxyUser = server.proxyUser;
        config.proxyPassword = server.proxyPassword;
        config.proxyType = server.proxyType;
        return config.save();
    }

    /** The client's root folder, ending with "/". */
    public static String getRootPath() {
        return AppEnvironment.getRootPath();
    }

    /**
     * getRootDir and getBasePath return the same root path under other names.
     */
    public static String getRootDir() {
        return getRootPath();
    }

    public static String getBasePath() {
        return getRootPath();
    }

    /**
     * Sets the client up once the process has a context: the root folder, the settings (a first
     * start copies the bundled assets/data/sys files, setting.xml among them), the screen and the
     * device. reload reads the settings again on a later call.
     */
    public void init(Context context, int preloadMode, boolean reload) {
        // AppEnvironment is set up first, because copySysFiles checks destinations under
        // getRootPath, which asks AppEnvironment.
        AppEnvironment.init(context);
        // settingsLoaded is static, so later calls in the same process skip the copy and the read
        // unless reload is true. The screen and the device are read on every call.
        if (!settingsLoaded || reload) {
            settingsLoaded = true;
            copySysFiles(context);
            loadSettings();
        }
        updateScreenInfo(context);
        loadDevice(context);
    }

    // whether this process has read the settings yet
    private static boolean settingsLoaded;

    /** The bundled files of assets/data/sys that root/data/sys lacks are copied there. */
    private static void copySysFiles(Context context) {
        String[] names;
        try {
            // An asset folder that cannot be listed skips the copy. A null list counts as empty in
            // the loop condition.
            names = context.getAssets().list("data/sys");
        } catch (java.io.IOException e) {
            return;
        }
        for (int i = 0; names != null && i < names.length; i++) {
            String path = "data/sys/" + names[i];
            // Only missing entries are copied, so a file already under the root is left as it is.
            if (!new File(getRootPath() + path).exists()) {
                FileUtil.copyDir("assets:/" + path, path, context);
            }
        }
    }

    /**
     * Reads SETTING_FILE and overwrites each field whose element is present. A missing element
     * keeps the current value, and a file that cannot be parsed leaves every field unchanged.
     */
    private void loadSettings() {
        ConfigNode root = XmlParser.parseFile(SETTING_FILE, null);
        if (root == null) {
            return;
        }
        ip = text(root, "ip", ip);
        // The ports sit in a nested port element, with normalport and sslport children.
        ConfigNode ports = root.getChild("port");
        if (ports != null) {
            port = number(ports, "normalport", port);
            sslPort = number(ports, "sslport", sslPort);
        }
        useSsl = flag(root, "isssl", useSsl);
        cacheTime = text(root, "cachetime", cacheTime);
        pushEnabled = flag(root, "pushenabled", pushEnabled);
        // The pushfrequency value is stored in timeoutSeconds. The long is narrowed to int only so
        // it can serve as the fallback.
        timeoutSeconds = number(root, "pushfrequency", (int) timeoutSeconds);
        selectedPushType = text(root, "pushtype", selectedPushType);
        saveToAlbum = flag(root, "savetoalbum", saveToAlbum);
        useCustomCamera = flag(root, "customcamera", useCustomCamera);
        regUser = text(root, "reguser", regUser);
        regPassword = text(root, "regpassword", regPassword);
        regCode = text(root, "regcode", regCode);
        extraConfig = text(root, "extraconfig", extraConfig);
        locationUrl = text(root, "locationurl", locationUrl);
        locale = text(root, "locale", locale);
        homeAppId = text(root, "homeappid", homeAppId);
        defaultAppId = text(root, "defaultappid", defaultAppId);
        portalAppId = text(root, "portalappid", portalAppId);
        startAppId = text(root, "startappid", startAppId);
        // The offline entry sets runtimeConfig.loadingStyle, a boolean there.
        runtimeConfig.loadingStyle = flag(root, "offline", runtimeConfig.loadingStyle);
        runtimeConfig.incrementalUpdate = flag(root, "incrementalupdate", runtimeConfig.incrementalUpdate);
        // Licence and proxy values each sit in their own nested element, which is skipped when
        // absent.
        ConfigNode node = root.getChild("license");
        if (node != null) {
            licenseKey = text(node, "key", licenseKey);
            licenseUser = text(node, "user", licenseUser);
            licenseDate = text(node, "date", licenseDate);
            licenseExpiry = text(node, "expiry", licenseExpiry);
            licensed = flag(node, "licensed", licensed);
        }
        node = root.getChild("proxy");
        if (node != null) {
            proxyEnabled = flag(node, "enabled", proxyEnabled);
            proxyHost = text(node, "host", proxyHost);
            proxyPort = number(node, "port", proxyPort);
        }
        // servicePort is copied from port after the file is read, so it follows any normalport
        // just loaded, e.g. normalport 8080 gives servicePort 8080.
        servicePort = port;
    }

    /**
     * Returns the child's text, or fallback only when the child is absent. A child that is present
     * wins over fallback, whatever its text.
     */
    private static String text(ConfigNode parent, String name, String fallback) {
        ConfigNode node = parent.getChild(name);
        return node != null ? node.getText() : fallback;
    }

    /**
     * A present element counts as true only for the text "true" in any case: "TRUE" gives true,
     * while "yes" or "1" give false. An absent element keeps fallback.
     */
    private static boolean flag(ConfigNode parent, String name, boolean fallback) {
        ConfigNode node = parent.getChild(name);
        return node != null ? "true".equalsIgnoreCase(node.getText()) : fallback;
    }

    /**
     * A missing element yields "", which parseInt rejects, so absence and non-numeric text both
     * fall back. Spaces are trimmed first: " 8080 " gives 8080, and "80a" gives fallback.
     */
    private static int number(ConfigNode parent, String name, int fallback) {
        try {
            return Integer.parseInt(text(parent, name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Reads the display: size, density, orientation and the status bar's height. */
    public void updateScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // realHeight starts equal to screenHeight here. setScreenHeight later changes only
        // screenHeight.
        realHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        // The pixel diagonal divided by the dots per inch. For 1080 by 1920 at 480 dpi:
        // sqrt(1080*1080 + 1920*1920) = sqrt(4852800) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59 inches,
        // below the 7 inch tablet mark.
        diagonalInches = Math.sqrt(screenWidth * screenWidth + realHeight * realHeight) / densityDpi;
        isTablet = diagonalInches >= 7.0;
        isLandscape = screenWidth > screenHeight;
        // The height comes from the platform's status_bar_height dimension. An id of 0 means there
        // is no such resource, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        notifyBarHeight = statusBarHeight;
        referenceSize = Math.min(screenWidth, screenHeight);
        // Clearing the canvas size makes getViewWidth and getViewHeight fall back to the screen
        // until a view sets it again.
        canvasWidth = 0;
        canvasHeight = 0;
    }

    /**
     * Model, release and product come from Build. The device id comes through TelephonyManager;
     * when it is null or the call throws, esn keeps whatever value it had.
     */
    private void loadDevice(Context context) {
        osVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MODEL;
        platform = Build.PRODUCT != null ? Build.PRODUCT : "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            if (id != null) {
                esn = id;
            }
        } catch (Exception e) {
            // No phone permission: the device id stays unknown.
        }
        // The subscriber id and the network are read last, each through a public method that other
        // callers can also use later.
        loadImsi(context);
        getApn(context);
    }

    /** The subscriber id, "" when the SIM or the permission is missing. */
    public void loadImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm != null ? tm.getSubscriberId() : null;
        } catch (Exception e) {
            imsi = null;
        }
        // A throwing call and a null answer both end as "", so imsi is not null after this method.
        if (imsi == null) {
            imsi = "";
        }
    }

    /**
     * The name of the network in use (the APN of a mobile one, "wifi" for Wi-Fi, "" without
     * network); also kept in apnName, apnType and networkType.
     */
    public String getApn(Context context) {
        // Clearing all three first means that, without a connected network, they end as "" and not
        // as the previous network's values.
        apnName = "";
        apnType = "";
        networkType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return apnName;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            apnName = "wifi";
            apnType = "wifi";
            networkType = "wifi";
        } else {
            apnName = info.getExtraInfo() != null ? info.getExtraInfo() : "";
            apnType = apnName.toLowerCase();
            // The name is lowercased and tested for a trailing "wap". "Internet.WAP" gives apnType
            // "internet.wap" and networkType "wap", while "internet" gives "net". Missing extra
            // info gives "" and so "net".
            networkType = apnType.endsWith("wap") ? "wap" : "net";
        }
        return apnName;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getDeviceModel() {
        return phoneModel;
    }

    public String getPlatformId() {
        return platform;
    }

    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    /**
     * Changes screenHeight only, so getHeight, getAvailableHeight and the thresholds follow it,
     * while realHeight keeps the display's value.
     */
    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    /** The shorter side of the screen. */
    public int getScreenSize() {
        return Math.min(screenWidth, screenHeight);
    }

    public int getMaxImageWidth() {
        return screenWidth;
    }

    /** Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT. */
    public int getOrientation() {
        return isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A width or height of 0 or below counts as unset, and the view getters then use the screen.
     */
    public void setCanvasWidth(int width) {
        canvasWidth = width;
    }

    public void setCanvasHeight(int height) {
        canvasHeight = height;
    }

    public int getViewWidth() {
        return canvasWidth > 0 ? canvasWidth : screenWidth;
    }

    /**
     * With no canvas height this is the screen height less the bars, e.g. 1920 - 72 - 0 = 1848.
     */
    public int getViewHeight() {
        return canvasHeight > 0 ? canvasHeight : getAvailableHeight();
    }

    /** The height pages get: the drawing area's. */
    public int getContentHeight() {
        return getViewHeight();
    }

    /** The screen's height less the status and navigation bars. */
    public int getAvailableHeight() {
        return screenHeight - statusBarHeight - navBarHeight;
    }

    /** A view height at or above this is the full page; below it a keyboard covers part. */
    public int getThresholdSize() {
        // Integer maths: an available height of 1848 gives 1848 * 3 / 4 = 1386.
        return getAvailableHeight() * 3 / 4;
    }

    /** A view growing wider than this is laid out again. */
    public int getWidthLimit() {
        // A screen 1080 pixels wide gives 1080 * 3 / 4 = 810.
        return screenWidth * 3 / 4;
    }

    /**
     * The root path ends with "/", so the result is the root followed by "data/download/".
     */
    public String getDownloadPath() {
        return getRootPath() + "data/download/";
    }

    public boolean hasServerConfig() {
        // True only when ip is non-empty and the port for the current mode is positive. useSsl
        // with sslPort 0 gives false even when port is 80.
        return ip != null && ip.length() > 0 && (useSsl ? sslPort : port) > 0;
    }

    /** Whether the portal serves a start-up picture to fetch. */
    public boolean isStartupImageEnabled() {
        return portalAppId != null && portalAppId.length() > 0;
    }

    /** The app server's request address, "http://ip:port/process/c" (https with isssl). */
    public String getServerUrl() {
        if (useSsl) {
            return "https://" + ip + ":" + sslPort + "/process/c";
        }
        return "http://" + ip + ":" + port + "/process/c";
    }

    /** The address a request command goes to: the gateway once logged in, else the server. */
    public String getUrl(int command) {
        // The command number does not change the address; only the login state does.
        return isLoggedIn ? getLoginServerUrl() : getServerUrl();
    }

    /** Where a logged-in user's requests go: the gateway the login gave, else the server. */
    public String getLoginServerUrl() {
        // The gateway matching useSsl is chosen. For example, useSsl with an empty gatewaySslUrl
        // gives the https server address.
        String gateway = useSsl ? gatewaySslUrl : gatewayUrl;
        return gateway != null && gateway.length() > 0 ? gateway : getServerUrl();
    }

    public String getUploadUrl() {
        return getServerUrl().replace("/process/c", "/process/upload");
    }
}
