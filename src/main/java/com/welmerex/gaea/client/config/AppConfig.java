package com.welmerex.gaea.client.config;

import com.welmerex.gaea.client.html.activity.EnterAnimation;
import com.welmerex.gaea.client.html.activity.ExitAnimation;
import com.welmerex.gaea.client.html.activity.RingMode;

import java.util.HashMap;

/**
 * Mutable client configuration. Every field is public and is read and set directly by callers.
 */
public class AppConfig {
    public String title;
    public String appName;
    public String appId;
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
    public int port;
    public boolean useHttps;
    public boolean cacheEnabled;
    public boolean autoUpdate;
    public boolean showTitleBar;
    public boolean fullScreen;
    public EnterAnimation enterAnimation;
    public ExitAnimation exitAnimation;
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
    public boolean pushEnabled;
    public boolean networkCheck;
    public String deviceId;
    public String logLevel;
    public String sessionId;
    public boolean isLoggedIn;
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
    public String proxyHost;
    public String proxyUser;
    public String proxyPassword;
    public String openTarget;
    public long timeoutSeconds;
    public int retryCount;
    public boolean testMode;
    public boolean animate;
    public boolean ignoreCert;
    public boolean secure;
    public boolean closeOnBack;
    public boolean strictSsl;
    public String lastUser;

    /**
     * Most strings default to "", but title, appName, appId, startPage, homeUrl, callbackUrl and
     * serverUrl stay null.
     */
    public AppConfig() {
        logoutUrl = "";
        registerUrl = "";
        helpUrl = "";
        feedbackUrl = "";
        ssoUrl = "";
        showSplash = false;
        pageTitle = "";
        // Port 80 goes with useHttps being false. Changing one does not change the other.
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
        enterAnimation = EnterAnimation.slideleft;
        exitAnimation = ExitAnimation.slideright;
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
        // logLevel and channel are strings, "3" and "1", not numbers.
        logLevel = "3";
        sessionId = "";
        channel = "1";
        openTarget = "window";
        // Timeout is 30 seconds, with 5 retries.
        timeoutSeconds = 30L;
        retryCount = 5;
        strictSsl = false;
        homePageId = "";
        // themeId, maxConnections and maxCacheSize start at -1, not 0.
        themeId = -1;
        lastUser = "";
        hasUpdate = false;
        updateUrl = "";
        notice = "";
        sideMenu = false;
        orientation = 0;
        secure = false;
        // Starts false, so uninstall requests go to getServerUrl until a login sets it.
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
}
