package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Rect2;
import java.util.HashMap;
import org.mozilla.javascript.Function;

/**
 * Opens a page (type 13, to the page module): in a new stack or the current one, from its
 * markup, as a popup in rect or full screen.
 */
public class OpenPageRequest extends AppPaths {
    public static final int TYPE = 13;
    public String appId = "";
    public String pageName;
    public String pageParam;
    public String pageUrl = "";
    public String content;
    public String startParams;
    public String basePath;
    public String sizeSpec;
    public String pushIdentifier = "";
    public String channelId = "";
    public FormData params = new FormData();
    public HashMap resources;
    public Rect2 rect = new Rect2();
    /** The page's rect under the name popups set it by. */
    public Rect2 bounds = rect;
    public Rect2 frame = new Rect2();
    /** The popup's rect, as PhotoUploadView names it. */
    public Rect2 layoutSize = rect;
    public Object parentView;
    public Object source;
    public Object sourceView;
    public Object sender;
    public Object anchor;
    public Function callback;
    public int keyCode = -1;
    public int openType;
    public int openMode;
    public int mode;
    public int popupType;
    public int pageKind;
    public int drawType;
    public int itemCount;
    public int sourceTag;
    public int offsetX;
    public int offsetY;
    public int animate;
    public int pendingFlags;
    public int snapMode;
    public int backgroundColor;
    public int borderColor;
    public boolean hasColor;
    public boolean newStack;
    public boolean firstLayout = true;
    public boolean isAutoSize;
    public boolean skipLayout;
    public boolean isUrl = true;
    public boolean popup;
    public boolean isPopup;
    public boolean isModal;
    public boolean isTransparent;
    public boolean transparent;
    public boolean relative;
    public boolean reload;
    public boolean keepOnBack;
    public boolean keepHistory = true;
    public boolean cacheable = true;
    public boolean useContent;
    public boolean fullScreen;
    public boolean rotatable = true;
    public boolean animated;
    public boolean standaloneActionBar;

    public OpenPageRequest() {
        super(TYPE);
    }
}
