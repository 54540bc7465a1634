/*
 * Shows one image in a page, with an optional link that runs when the image is tapped or selected.
 * initialize reads the link, placeholder, cache flag and source from node attributes. setSrc then
 * loads a local file at once, or marks the image remote so the first draw calls fetchImage. A
 * remote fetch is an ActionRequest with this element as listener, posted as an ImageLoadTask;
 * received bytes go through setImageBody2, which writes them into the image cache directory and
 * loads the drawable from there. layoutImage turns the declared size and the drawable's intrinsic
 * size into the laid-out size, and draw chooses what to paint from the shared load-state flags.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.apps.ImageLoadTask;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DismissEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * localImage, requested, loadStarted and loadFailed together decide whether draw starts a fetch
 * and which of the image, placeholder, error frame or loading frame it paints.
 */
public class ImageElement extends PageView {

    //点击图片之后的超链接或js
    public String linkUrl;//超链接
    /**
     * Set by setTarget; it is 1 when the target string is not a recognised target name.
     */
    public short linkTarget;//加载目标

    //最终绘制的图片
    public Drawable imageDrawable;

    /**
     * Resolved from srcValue and used only as the lookup key for loadedDrawable in the
     * DrawableLoader pool.
     */
    public String imageUrl;
    //本地图片的路径(真实路径或请求request使用的url地址)
    public String localPath;
    /**
     * Resolved placeholder URL; an empty string means no placeholder is loaded.
     */
    public String fallbackSrc = "";

    //是否进行图片缓存的请求
    public boolean cacheEnabled = false;

    /**
     * Raw source string last passed to setSrc and returned by getSrc.
     */
    private String srcAttr;
    /**
     * Read from attribute 334, not the source attribute, and drives only the focus drawable
     * lookup.
     */
    private String srcValue;

    //获得焦点时绘制的图片
    private Drawable loadedDrawable;

    /**
     * Placeholder, which also supplies the intrinsic size and the getSize result while no explicit
     * size is known.
     */
    private Drawable fallbackDrawable;

    /**
     * After setSrc, -1 means the style gives no size; layoutImage replaces both with the final
     * laid-out size.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;

    //是否为本地图片
    public boolean localImage = true;
    /**
     * Set when setImageBody2 gets null or empty data; draw shows an error frame for it only when
     * the image is remote and has no placeholder.
     */
    private boolean loadFailed = false;

    /**
     * With the inherited loadStarted flag, keeps draw from starting fetchImage more than once per
     * source; setSrc clears both for remote sources.
     */
    private boolean requested;
    
    /**
     * Resource message loaded in setSrc only when the app config's closePicDownload flag is set.
     */
    private String closeHintMsg;

    /**
     * Zero until an image or placeholder is loaded; layoutImage uses them as the aspect ratio, and
     * reset zeroes them again.
     */
    private int intrinsicWidth = 0, intrinsicHeight = 0;

    /**
     * Starts unpressed and unrequested; drawRect is allocated here because each draw copies its
     * rect into it and onPointerUp reads its size.
     */
    public ImageElement(DomNode node) {
        super(node);
        flags |= 1;
        pressed = false;
        requested = false;
        autoFocus = false;
        drawRect = new Rect2();
    }

    /**
     * A cache hit with caching on switches localPath to the cached file and loads it
     * synchronously. Otherwise it builds a background binary request with this element as
     * listener, registers it as a loading view, and posts an ImageLoadTask to the shared handler.
     */
    private void fetchImage() {
        // 首先从缓存中读取，无则请求
        if (FileUtil.existsIn(localPath, AppPaths.imageCachePath) && cacheEnabled == true) {
            // Same name derivation setImageBody2 uses when writing, so a file written there is
            // found again here.
            String filename = StringUtil.toCacheFileName(FileUtil.getFileName(localPath));
            localPath = AppPaths.imageCachePath + filename;
            localImage = true;
            loadDrawable(localPath);
        }else{
            HtmlPage page = getPage();
            ActionRequest localHTTPRequest = new ActionRequest(page.appId, 6);
            localHTTPRequest.showProgress = false;
            localHTTPRequest.background = true;
            localHTTPRequest.cancelable = false;
            localHTTPRequest.page = page;
            localHTTPRequest.sessionKey = localHTTPRequest.page.sessionKey;
            localHTTPRequest.listener = this;
            localHTTPRequest.binaryResponse = true;
            // No retries are configured, so a single failed attempt is final for this request.
            localHTTPRequest.retryCount = 0;

            localHTTPRequest.params.put("url", localPath);
            localHTTPRequest.params.put("appid", localHTTPRequest.page.appId);

            // The push identifier and channel id are sent only when they are non-empty.
            if (localHTTPRequest.page != null && localHTTPRequest.page.pushIdentifier.length() > 0) {
                localHTTPRequest.params.put("pushidentifier", localHTTPRequest.page.pushIdentifier);
            }

            if (localHTTPRequest.page != null && localHTTPRequest.page.channelId.length() > 0) {
                localHTTPRequest.params.put("channelid", localHTTPRequest.page.channelId);
            }

            // Charset is added only when the page declares one.
            if (page.charset.length() > 0) {
                localHTTPRequest.params.put("charset", page.charset);
            }

            // Registered as a loading view before the task is posted.
            ViewManager.getInstance().addLoadingView(this);

            StringUtil.handler.post(new ImageLoadTask(this, localHTTPRequest));
        }
    }

    @Override
    public int getSize(int axis, Context context) {
        int size;
        switch (axis) {
            case 0:
                // Axis 0 is width and axis 1 is height; any other axis gives 0. A non-positive
                // maximum falls back to the placeholder's intrinsic size, else 30dp; for example
                // maxWidth -1 with no placeholder gives dip2px(30).
                size = this.maxWidth <= 0 ? this.fallbackDrawable != null ? this.fallbackDrawable.getIntrinsicWidth() : StringUtil.dip2px(30) : this.maxWidth;
                break;
            case 1:
                size = this.maxHeight <= 0 ? this.fallbackDrawable != null ? this.fallbackDrawable.getIntrinsicHeight() : StringUtil.dip2px(30) : this.maxHeight;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    @Override
    public void layoutImage(int availWidth, int availHeight, int width, int height, Context context) {
        this.maxWidth = width;
        this.maxHeight = height;
        // Width given, height automatic: with no intrinsic width, the given width is kept if the
        // available width is larger, else it is clamped to the available width; the height becomes
        // 30dp either way.
        if ((this.maxWidth > 0) && (this.maxHeight < 0)) {
            if (this.intrinsicWidth > 0)
                this.maxHeight = (this.maxWidth * this.intrinsicHeight / this.intrinsicWidth);
            else if (availWidth > this.maxWidth)
            	this.maxHeight = StringUtil.dip2px(30);
            else
            	{
                this.maxWidth = availWidth;
                this.maxHeight = StringUtil.dip2px(30);
            }
            // Example: width 1 with an intrinsic 1000x1 image gives 1*1/1000 = 0, so the height is
            // forced to 1.
            if ((this.intrinsicHeight > 0) && (this.intrinsicWidth > 0) && (this.maxWidth > 0) && (this.maxHeight <= 0))
                this.maxHeight = 1;
        } else if ((this.maxWidth < 0) && (this.maxHeight < 0)) {
            // Both automatic: use the intrinsic size, scaled down to fit; e.g. intrinsic 800x600
            // with 400 available becomes 400 * 600 / 800 = 300, so 400x300.
            this.maxWidth = this.intrinsicWidth;
            this.maxHeight = this.intrinsicHeight;
            if ((this.maxWidth > availWidth) && (this.intrinsicWidth != 0)) {
                this.maxWidth = availWidth;
                this.maxHeight = (this.maxWidth * this.intrinsicHeight / this.intrinsicWidth);
            }
            // With no usable intrinsic width, both sides become 30dp.
            if (this.intrinsicWidth <= 0) {
                this.maxHeight = StringUtil.dip2px(30);
                this.maxWidth = StringUtil.dip2px(30);
            }

        } else if ((this.maxWidth < 0) && (this.maxHeight > 0)) {
            if (this.intrinsicHeight > 0) {
                // Height given, width automatic: e.g. height 100 with intrinsic 400x300 gives
                // 100*400/300 = 133, then capped at the available width.
                this.maxWidth = (this.maxHeight * this.intrinsicWidth / this.intrinsicHeight);
                if (this.maxWidth > availWidth)
                    this.maxWidth = availWidth;
            } else {
                this.maxWidth = StringUtil.dip2px(30);
            }
            if ((this.intrinsicHeight > 0) && (this.intrinsicWidth > 0) && (this.maxHeight > 0) && (this.maxWidth <= 0))
                this.maxWidth = 1;
        }
        // When the intrinsic size is known and one side is positive but the other is not, the
        // other side is forced to 1; this check and the next cover the two orientations.
        if ((this.intrinsicWidth <= 0) || (this.intrinsicHeight <= 0) || (this.maxWidth <= 0) || (this.maxHeight > 0))
            ;
        else
            this.maxHeight = 1;
        if ((this.intrinsicWidth <= 0) || (this.intrinsicHeight <= 0) || (this.maxWidth > 0) || (this.maxHeight <= 0))
            ;
        else
            this.maxWidth = 1;
        // Any side still non-positive, such as when no intrinsic size is known, falls back to
        // 30dp; two positive arguments pass through unchanged.
        if (this.maxWidth <= 0)
            this.maxWidth = StringUtil.dip2px(30);
        if (this.maxHeight <= 0)
            this.maxHeight = StringUtil.dip2px(30);

        setLaidOutSize(this.maxWidth, this.maxHeight);

    }

    public void setImageDrawable(Drawable drawable) {
        this.imageDrawable = drawable;
    }

    /**
     * Paints imageDrawable into rect with the canvas paint, passing this element to the canvas.
     */
    public void drawImage(Canvas2 canvas, Rect2 rect, Context context) {
        
        if (inListItem == true) {
        }
        
        canvas.drawDrawable(imageDrawable,
                canvas.getPaint(),
                rect, this);

    }
    @Override
    public void draw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
        // Kept so onPointerUp can give the last drawn size to clickRect.
        drawRect.set(rect);
               
        // Remote images start loading only when first drawn; the flags stop later draws from
        // fetching again until setSrc clears them.
        if (((loadStarted == false) && (this.requested == false))
                && (this.localImage == false)) {
            fetchImage();
            this.requested = true;
            loadStarted = true;
        }
        // The pooled focus drawable replaces everything else when the element is focused,
        // highlighting is on and the pool had it; in a list item this holds only for the focused
        // row, and it returns early.
        if ((isFocused() == false) || (highlightEnabled == false) || (this.loadedDrawable == null) || ((inListItem == true) && (focusIndex != itemIndex)))
            ;
        else {
            canvas.drawDrawable(loadedDrawable,
                    canvas.getPaint(),
                    rect, this);

            return;
        }
        // Local order: image, then placeholder, then error frame. Remote order: image, error frame
        // if loading failed with no placeholder, placeholder, and otherwise the loading frame.
        if (this.localImage == true) {
            if (this.imageDrawable != null) {
                drawImage(canvas, rect,context);
            } else if (this.fallbackDrawable != null) {
                canvas.drawDrawable(this.fallbackDrawable,
                        canvas.getPaint(),
                        rect, this);
            } else {
                canvas.drawErrorFrame(rect);
            }
        } else if (this.imageDrawable != null) {
            drawImage(canvas, rect,context);
        } else if ((this.fallbackDrawable == null) && (this.loadFailed == true)) {
            canvas.drawErrorFrame(rect);
        } else if (this.fallbackDrawable != null) {
            canvas.drawDrawable(this.fallbackDrawable,
                    canvas.getPaint(),
                    rect, this);
        } else {
            canvas.drawLoadingFrame(rect);
        }
    }

    @Override
    public void initialize(PageView parent, Context context) {
        // Attribute reads come after super.initialize, which sets up the attributes and page that
        // getAttributes and resolveUrl use here.
        super.initialize(parent, context);

        StyleAttributes localStyleAttributes = getAttributes();

        this.linkUrl = localStyleAttributes.getString(216, "");
        // Writes the link back to the attributes, turning null into an empty string.
        setLinkUrl(this.linkUrl);

        // An absent target attribute defaults to "_blank".
        setTarget(localStyleAttributes.getString(234, "_blank"));
        this.disabled = localStyleAttributes.getBoolean(222, false);
        readOnly = localStyleAttributes.getBoolean(215, false);


        this.srcValue = localStyleAttributes.getString(334, "");
        imageUrl = resolveUrl(this.srcValue);
        // 先在我们的图片池中寻找到这个图片,如果有就用我们自己的
        this.loadedDrawable = DrawableLoader.getInstance().getDrawable(
                imageUrl, HtmlPage.getCounter());
        // fallbackSrc and cacheEnabled must be set before setSrc, which loads the placeholder and
        // checks the cache using them.
        fallbackSrc = localStyleAttributes.getString(407, "");
        fallbackSrc = resolveUrl(fallbackSrc);
        this.cacheEnabled = "true".equalsIgnoreCase(localStyleAttributes.getString(640, "false"));

        String srcValue = localStyleAttributes.getString(253, "").trim();
        // flag true marks the call as part of initialization, so setSrc neither relayouts nor
        // repaints.
        setSrc(srcValue, true);

        applyStyle();
        

        afterInit();
    }

    /**
     * flag false means a later source change, which triggers a relayout for local images or a
     * repaint on a cache hit. Sizes are reset from the style, with non-positive values stored as
     * -1 for layoutImage to treat as automatic.
     */
    public void setSrc(String srcValue, boolean flag) {
        String values = srcValue;
        this.srcAttr = values;
        this.maxWidth = style.getWidth(AppConfig.getDisplayConfig().getMaxImageWidth(), -1);
        if (this.maxWidth <= 0)
            this.maxWidth = -1;
        this.maxHeight = style.getHeight(0, -1);
        if (this.maxHeight <= 0)
            this.maxHeight = -1;

        // 判断是否BASE64编码的图片
        // data:image/png;base64,xxxx
        if (values != null && values.startsWith("data:image")) {
            // Decodes everything after the "base64," marker; if the marker is absent, indexOf
            // returns -1 and decoding starts at index 6.
            byte[] bytes = StringUtil.decodeBase64(values.substring(values.indexOf("base64,") + "base64,".length()));
            setImageBody2(bytes, -1, -1, "");
        } else {

            // Stores the raw source back under the source attribute so the attributes reflect the
            // current image.
            getAttributes().put(Integer.valueOf(253), this.srcAttr);
            // Resolution uses the page's app id, base URL, push identifier and window.
            this.localPath = StringUtil.resolvePath(getPage().appId, values,
                    getPage().baseUrl,
                    getPage().pushIdentifier,
                    getPage().window);


            // 判断是否是本地图片: 非 http、ftp://、sftp:// 及 cache@ 开头
            this.localImage = !this.localPath.startsWith("http")
                    && !this.localPath.startsWith("ftp://")
                    && !this.localPath.startsWith("sftp://")
                    && !this.localPath.startsWith("cache@");



            // Local images skip the cache and load synchronously; outside initialization the size
            // may have changed, hence the relayout.
            if (localImage) {
                // 普通图片
                cacheEnabled = false;
                loadDrawable(localPath);
                if (!flag)
                    relayout(null, true, true);
            } else {
                // 在线图片

                // 设置占位图
                if (this.fallbackSrc != null && this.fallbackSrc.length() > 0)
                    loadFallback(fallbackSrc);

                // On a cache hit the cached file is used as a local image. If it fails to decode,
                // the file and its ImgInfoCacheTab row are removed and the image reverts to
                // remote, so the next draw fetches it again; single quotes are doubled for the SQL
                // literal.
                if (FileUtil.existsIn(this.localPath, AppPaths.imageCachePath) && cacheEnabled == true) {
                    String filename = StringUtil.toCacheFileName(FileUtil.getFileName(this.localPath));
                    this.localPath = (AppPaths.imageCachePath + filename);
                    this.localImage = true;
                    loadDrawable(localPath);
                    if (this.imageDrawable == null) {
                        try {
                            File localFile = new File(this.localPath);
                            localFile.delete();
                            String str2 = "delete from ImgInfoCacheTab where url = '"
                                    + String.valueOf(filename).replace("'", "''") + "' ;";
                            CoreFactory.getInstance(null).getDatabase().execSQL(str2);
                            this.localImage = false;
                        } catch (Exception localException) {
                            this.localImage = false;
                            Log.e("ImgView", "setSrc(): remove cached image error, "
                                    + localException.getMessage());
                        }
                    }
                    if ((!flag) && (!getPage().keepScreenOn)) {
                        repaint();
                    }
                }
                // Clearing both flags lets the next draw fetch the new source while localImage is
                // still false.
                this.requested = false;
                loadStarted = false;
                if (AppConfig.getInstance().closePicDownload)
                    this.closeHintMsg = ResUtil.getString(
                            "exmobi_res_msg_closepicdow",
                            GaeaManager.getAppContext());

            }
        }
    }

    @Override
    public void setImageBody2(byte[] data, int state,
            int session, String contentType) {
        if ((data != null) && (data.length > 0)) {
            this.loadFailed = false;

            String filename = StringUtil.toCacheFileName(FileUtil.getFileName(this.localPath));

            this.localPath = AppPaths.imageCachePath + filename;
            File file = new File(AppPaths.imageCachePath);
            // A failed mkdirs is only logged; the write below then fails and returns early.
            if ((!file.exists()) && (!file.mkdirs()))
                Log.e("ImgView", "Can not create file, filepath = "
                        + AppPaths.imageCachePath);

            if (this.cacheEnabled) {
                DrawableLoader.getInstance().putCache(filename, this.localPath);
            }
            file = new File(this.localPath);
            FileOutputStream localFileOutputStream = null;
            try {
                localFileOutputStream = new FileOutputStream(
                        file);
                localFileOutputStream.write(data);
                localFileOutputStream.close();
            } catch (Exception localException) {
                FileUtil.close(localFileOutputStream);
                Log.e("ImgView",
                        "setImageBody(): write byte[] to file error, "
                        + localException.getMessage());
                return;
            }
            loadDrawable(this.localPath);
            // List items only repaint. Otherwise, if the style lacks a positive width or height,
            // the new intrinsic size affects layout, so it relayouts; with both sizes fixed a
            // repaint is enough.
            if (this.inListItem == true) {
                if (!getPage().keepScreenOn) {
                    repaint();
                }
            }else {
                int i = style.getWidth(StringUtil.getDefaultWidth(), -1);
                int j = style.getHeight(StringUtil.getDefaultHeight(), -1);
                if ((i <= 0) || (j <= 0))
                    relayout(null, true, true);
                else if (!getPage().keepScreenOn) {
                    repaint();
                }
            }
        } else {
            this.loadFailed = true;
            repaint();
        }
    }
    
    @Override
    public boolean onPointerUp(PointerEvent event) {
        boolean i = false;
        if (this.disabled) {
            i = false;
        } else if ((this.pressed) && (!isOutside(event.x, event.y))) {
            endPress();
            this.pressed = false;
            repaint();
            if (this.handleClickEvent()) {
                i = false;
            } else {
                String url = null;
                if ((inListItem == true) && (this.itemLinks != null)) {
                    // itemLinks is keyed by the index as a string.
                    String str = (String) itemLinks.get(""
                            + touchIndex);
                    if ((str != null) && (str.length() > 0)) {
                        url = str;
                    }
                }
                if (url != null) {
                    HtmlPage page = getPage();
                    String str = null;
                    str = resolveUrl(url);
                    PageLink localPageLink = null;
                    if (str != null) {
                        localPageLink = new PageLink(str, 
                                this.linkTarget,
                                page.appId);
                        page.handleUrl(localPageLink, this, false,
                                page.hostContext);
                    }
                } else {
                    if ((this.linkUrl == null) || (this.linkUrl.length() <= 0))
                        return false;
                    // clickRect takes the release's screen position and the last drawn size before
                    // navigating.
                    this.clickRect.x = event.screenX;
                    this.clickRect.y = event.screenY;
                    this.clickRect.width = drawRect.width;
                    this.clickRect.height = drawRect.height;
                    navigateLink();
                }
                i = true;
            }
        } else {
            i = false;
        }
        return i;
    }

    @Override
    public boolean onTouchDown(TouchDownEvent pointerevent) {
        boolean flag = false;
        boolean flag1 = false;
        if (inListItem == true && itemLinks != null) {
            String s = (String) itemLinks.get(itemIndex + "");
            if (s != null && s.length() > 0)
                flag1 = true;
        }
        if (disabled || (linkUrl == null || linkUrl.length() == 0) && !flag1) {
            flag = false;
        } else {
            refresh(true);
            pressed = true;
            startPress();
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onPointerCancel(DismissEvent dismissevent) {
        pressed = false;

        refresh(true);
        repaint();

        return afterDismiss();
    }
    @Override
    public String getValue() {
        return this.value;
    }

    /**
     * The resolved link goes to executeScript first; only when that returns false is it wrapped in
     * a PageLink with linkTarget and handed to the page with the app context.
     */
    public void navigateLink() {
        if (linkUrl != null && linkUrl.length() > 0) {
            String adjustedUrl = resolveUrl(this.linkUrl);
            if (!executeScript(adjustedUrl)) {
                if (adjustedUrl != null) {
                    HtmlPage page = getPage();
                    PageLink pageLink = new PageLink(adjustedUrl,
                            this.linkTarget,
                            page.appId);

                    if (pageLink != null) {
                        if ((this.linkUrl != null) && (this.linkUrl.length() > 0))
                            page.handleUrl(pageLink, this, false,
                                    GaeaManager.getAppContext());
                    }
                }
            }
        }
    }

    @Override
    public boolean onSelect(int index, Context context) {
        navigateLink();
        return true;
    }

    /**
     * Updates only the attribute entry; the linkUrl field is set separately, as initialize does
     * before calling this.
     */
    public void setLinkUrl(String value) {
        if (value == null) {
            value = "";
        }
        StyleAttributes localStyleAttributes = getAttributes();
        localStyleAttributes.put(Integer.valueOf(216), value);
    }

    /**
     * Unrecognised target names store linkTarget 1 and "_blank".
     */
    public void setTarget(String lvalue) {
        StyleAttributes localStyleAttributes = getAttributes();
        if (StringUtil.isTargetName(lvalue)) {
            this.linkTarget = StringUtil.parseTarget(lvalue);
            localStyleAttributes.put(Integer.valueOf(234), lvalue);
        } else {
            this.linkTarget = 1;
            localStyleAttributes.put(Integer.valueOf(234), "_blank");
        }

    }

    /**
     * Refreshes only the focus drawable lookup; the displayed image still comes from setSrc.
     */
    public void setSrcValue(String value) {
        this.srcValue = value;
        this.imageUrl = resolveUrl(srcValue);
        // 先在我们的图片池中寻找到这个图片,如果有就用我们自己的
        this.loadedDrawable = DrawableLoader.getInstance().getDrawable(this.imageUrl, HtmlPage.getCounter());
    }

    @Override
    public void onEvent(int arg0) {
        
    }

    /**
     * On OutOfMemoryError the field keeps its previous value. The placeholder is loaded only when
     * no image results. The intrinsic size comes from the image, else the placeholder, else stays
     * unchanged.
     */
    public void loadDrawable(String imageUri) {
        try {
            imageDrawable = FileUtil.loadDrawable(imageUri,GaeaManager.appContext);
        } catch (OutOfMemoryError localOutOfMemoryError) {
            System.gc();
            Log.e("ImgView", "adjustBounds() " + localOutOfMemoryError.getMessage());
        }

        if (imageDrawable == null && (fallbackSrc != null && fallbackSrc.length() > 0)) {
            fallbackDrawable = DrawableLoader.getInstance().getDrawable(fallbackSrc, HtmlPage.getCounter());
        }
        if (imageDrawable != null) {
            intrinsicWidth = imageDrawable.getIntrinsicWidth();
            intrinsicHeight = imageDrawable.getIntrinsicHeight();
        } else if (fallbackDrawable != null) {
            intrinsicWidth = this.fallbackDrawable.getIntrinsicWidth();
            intrinsicHeight = this.fallbackDrawable.getIntrinsicHeight();
        }  
    }

    /**
     * The placeholder's size becomes the intrinsic size, so layout can size the element before the
     * real image arrives.
     */
    public void loadFallback(String url) {
        try {
            fallbackDrawable = DrawableLoader.getInstance().getDrawable(url, HtmlPage.getCounter());
        } catch (OutOfMemoryError localOutOfMemoryError) {
            System.gc();
            Log.e("ImgView", "adjustBounds() " + localOutOfMemoryError.getMessage());
        }
        if (fallbackDrawable != null) {
            intrinsicWidth = fallbackDrawable.getIntrinsicWidth();
            intrinsicHeight = fallbackDrawable.getIntrinsicHeight();
        }
    }

    public String getSrc() {
        return srcAttr;
    }

    /**
     * Marks the image remote with no size; requested and loadStarted are left as they are, so draw
     * refetches only if both are already false.
     */
    public void reset() {
        intrinsicHeight = 0;
        intrinsicWidth = 0;
        imageDrawable = null;
        localImage = false;
    }

    /**
     * Marks the image local, so draw will not fetch and paints the placeholder or an error frame.
     */
    public void clearImage() {
        imageDrawable = null;
        localImage = true;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy(){
        imageDrawable = null;
        loadedDrawable = null;
        fallbackDrawable = null;
        this.drawRect = null;
    }

    public String getSrcValue() {
        return srcValue;
    }
}
