/*
 * Hosts a map or a drawing canvas under two hidden editors, a single-line field and a multi-line
 * area, and can also carry a WebView. showPage sends each page host either to loadWebView or to
 * showInput; showInput sets up and places one editor from the PageAttrs and opens the soft
 * keyboard, and hideInput later reports the text back to the host and hides the editor.
 * onSizeChanged watches window sizes to tell keyboard show/hide from real resizes: it resizes
 * canvases and page elements and keeps the static fullHeight and keyboardOffset. resetInput
 * returns everything to full height. GaeaManager.keyboardShown is shared by all of these paths.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.engine.PageAttrs;
import com.welmerex.gaea.client.core.dispatch.TextEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.Iterator;

public class ScreenView extends AbsoluteLayout {
	/**
	 * Copied from PageAttrs by showPage and passed to setPasswordType for whichever editor
	 * showInput configures.
	 */
	private int inputType;
    private boolean passwordMode;
    private Handler uiHandler;
    /**
     * Keyboard height from the last shrink, or -1 when none is recorded; static, so every instance
     * shares it. onSizeChanged sets it and resetInput puts it back to -1.
     */
    public static int keyboardOffset = -1;
    WebView webView;
    private final int viewId; 
    public boolean singleLine; 
    /**
     * Set only on showPage's input path; showInput reads it without a null check, so showPage must
     * run before onInputUpdate can reach showInput.
     */
    private PageAttrs pageInfo;
    /**
     * Taken from the canvas's readonlyMode in the canvas constructor and left false by the map
     * constructors; it picks the short branch of onSizeChanged.
     */
    private boolean canvasMode;
    public boolean inputActive;
    public boolean editing; 
    public boolean webViewLoaded;
    /**
     * showPage sets it false for a web view host and true for an input host, and onInputUpdate
     * uses it to choose between pausing the engine and moving the editor.
     */
    private boolean webViewVisible;
    /**
     * Null until the first web view host; showPage creates it before loadWebView reads it.
     */
    private Rect2 webViewRect;

    /**
     * One watcher serves both editors; showInput removes it before adding it, so repeated calls
     * never attach it twice.
     */
    private TextWatcher textWatcher;
    /**
     * Adds the map first so the editors added after it draw above it; both editors start hidden.
     */
    private ScreenView(Context context, View map, MapView baiduMap) {
        super(context);
        
        uiHandler = new Handler();
        inputActive=false;
        elementType = -1;
        viewId = 100010;
        textWatcher= new ScreenTextWatcher(this);
        text = "";
        inputPosition = new Rect2();
        editing = false;
        webViewLoaded = false;
        webViewVisible = true;
        singleLine = false; 
        passwordMode = false; 
        pageInfo=null;
        addView(map);
        initInputField();
        initTextArea();
        initLayout();
    }

    /**
     * Same setup as createMapScreen but through the constructor that keeps the second map view for
     * later hiding and layout.
     */
    public static View createGmapScreen(Context context, View map, com.amap.mapapi.map.MapView gmapView) {
        return new ScreenView(context, map, gmapView);
    } 
  
    public static ScreenView createMapScreen(Context context, View map, MapView baiduMap) {
    	
        return new ScreenView(context, map, baiduMap);
    }
    public static ScreenView createCanvasScreen(Context context, GaeaCanvas canvas) {
    	
        return new ScreenView(context, canvas);
    }

    /**
     * Unlike the map constructors, this one copies the canvas's readonlyMode into canvasMode,
     * which switches onSizeChanged to its canvas branch.
     */
    public ScreenView(Context context, GaeaCanvas canvas) {
        super(context);
        uiHandler = new Handler();
        inputActive=false;
        elementType = -1;
        viewId = 100010;
        textWatcher= new ScreenTextWatcher(this);
        text = "";
        inputPosition = new Rect2();
        editing = false;
        webViewLoaded = false;
        webViewVisible = true;
        singleLine = false; 
        passwordMode = false; 
        pageInfo=null;
        canvasMode = canvas.readonlyMode; 
        addView(canvas);
        initInputField();
        initTextArea();
        initLayout();
    }

    /**
     * Keeps gmapView so that gmapViewLayout and hideGmapView can act on it.
     */
    private ScreenView(Context context, View map,com.amap.mapapi.map.MapView gmapView) {
        super(context);
        uiHandler = new Handler();
        inputActive=false;
        elementType = -1;
        viewId = 100010;
        textWatcher= new ScreenTextWatcher(this);
        text = "";
        inputPosition = new Rect2();
        editing = false;
        webViewVisible = true;
        singleLine = false; 
        passwordMode = false; 
        webViewLoaded = false;
        pageInfo=null;
        this.gmapView=gmapView;
        addView(map);
        initInputField();
        initTextArea();
        initLayout();
        
    }
    
    /**
     * A single instance reused by showInput for the text area and changed in place on each call.
     */
    public LayoutParams layoutParams =new LayoutParams(0, 0, 0, 0);
    /**
     * Read and cleared in resetInput; when true it forces the LoadEvent dispatch even on a compact
     * phone.
     */
    boolean pendingReset;
    /**
     * Takes height first, then width, as onSizeChanged passes (h, w). It pushes the size to
     * GaeaManager, AppConfig, the main canvas and any switch canvas, lays out the current page
     * root again at that size, and posts a ScreenRefreshTask.
     */
    private void applyCanvasSize(int sizeY, int sizeX) {

        GaeaManager.getInstance().updateScreenSize(sizeY);
        AppConfig.getConfig().setCanvasHeight(sizeY);
        GaeaManager.getInstance().getCanvasFor((HtmlPage)null).setCanvasSize(sizeY);
        if (GaeaManager.getSwitchCanvas() != null) {
            GaeaManager.getSwitchCanvas().setCanvasSize(sizeY);
        }

        AppConfig.getConfig().setCanvasWidth(sizeX);
        GaeaManager.getInstance().getCanvasFor((HtmlPage)null).setCanvasWidth(sizeX);
        if (GaeaManager.getSwitchCanvas() != null) {
            GaeaManager.getSwitchCanvas().setCanvasWidth(sizeX);
        }
        PageManager pageMgr = (PageManager) EventDispatcher.getInstance().getPageManager(0);

        // With no page manager, no current stack or no root element, only the stored sizes change
        // and the refresh is still posted.
        if ((pageMgr != null) && (pageMgr.currentStack() != null)) {
            HtmlPage htmlPage = pageMgr.currentStack().getPage();

            if ((htmlPage != null) && (htmlPage.rootElement != null)) {
                htmlPage.rootElement.layoutAt(sizeX, sizeY, -1,-1,GaeaManager.getAppContext());

                htmlPage.rootElement.applySize(new Size(sizeX, sizeY), GaeaManager.getAppContext());
                
            }
        }

        // Posted rather than run directly, so the refresh comes on a later handler turn after the
        // new layout is set.
        uiHandler.post(new ScreenRefreshTask(this));
    }

    /**
     * Starts at -1; chooses the root child that getFocusRect, getInputRect, resetInput and
     * onSizeChanged act on, and the value 32 makes them search inside type-3 children.
     */
    public int elementType; 
    /**
     * Codes without a case leave the typeface as it is, so a style set for an earlier field stays
     * in place.
     */
    private void setFontStyle(int textStyle,EditText textEdit){
    	switch(textStyle){
    	case 24:
    		textEdit.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
    		break;
    	case 56:
    	case 48:
    			textEdit.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
    		break;
    	case 32:
    	case 40:
    		textEdit.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
    		break;
    	}
    }
    /**
     * With singleLine it sets up inputField, otherwise textArea. When resizeOnly is true (the
     * onInputUpdate path) only the position, the callback, the keyboard and the watcher are
     * touched. The editor sits 1dp above dim and 7dp taller; for example dim (10,200,300,40) with
     * 1dp = 2px gives y 198 and height 54.
     */
    private void showInput(PageNode host, Rect2 dim, boolean resizeOnly) {
        int inputX;
        int inputY;

        // The text takes pageInfo.text whenever that is non-null and the current text is empty or
        // different; a null pageInfo.text keeps the current text.
        if (((this.text == null) || (this.text.length() <= 0)
                || !this.text.equals(pageInfo.text)) && (pageInfo.text != null)
                ) {
            this.text = pageInfo.text;
        }

        this.inputCallback = host;
        if (singleLine) {
            
        	if (this.getChildCount() > 0 && inputField != null) {
            }
            
        	// Remembers the last placed rectangle; resetInput clears it.
        	inputPosition.set(dim);

            if (resizeOnly == false) {
                setInputTextSize(true);

                // A zero or negative maxLength clears the limit an earlier field set.
                if (pageInfo.maxLength > 0) {
                    inputField.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(pageInfo.maxLength)
                        });
                } else {
                    inputField.setFilters(new InputFilter[0]);
                }

                setFontStyle(pageInfo.style.fontStyle, inputField);
                inputField.setTextColor(pageInfo.textColor);
                inputField.setPadding(1, 0, 0, 0);
                inputField.setBackgroundDrawable(null);
                inputField.setVisibility(View.VISIBLE);
                this.setFocusable(true);
                // The text is set before the selection below, which reads its length.
                inputField.setText(text);
                inputField.setSingleLine();
                inputField.setWidth(dim.width);
                inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                inputField.setImeOptions(getImeAction(pageInfo.imeAction));
            }
            // This local cast shadows the field for the rest of the branch.
            InputTextField inputField = (InputTextField)this.inputField;
            if (host != null) {
                inputField.setCallBack(inputCallback);
            }

            inputX = dim.x;
            inputY = dim.y - StringUtil.dipToPx(1);

            int width = dim.width;
            int height = dim.height + StringUtil.dipToPx(7);
            AbsoluteLayout.LayoutParams inputParams = new AbsoluteLayout.LayoutParams(
            		width,
            		height, 
            		inputX, 
            		inputY);

            this.inputField.setLayoutParams(inputParams);

            if (resizeOnly == false) {
                // The password and input type are applied after the text is in place, on full
                // setups only.
                setPasswordType(passwordMode, inputField, inputType);

                // The cursor goes to the end only when the field holds at least the whole text; a
                // length filter may have cut it shorter, and a selection past the end would throw.
                if ((text != null)
                        && (inputField.getText().length() >= text.length())) {
                    inputField.setSelection(text.length());
                }
            }
            // toggleSoftInput toggles, so it is called only while the keyboard is marked as
            // hidden. Only compact phones mark it shown here; elsewhere onSizeChanged marks it
            // when the window shrinks.
            if (GaeaManager.keyboardShown == false) {
            	if(AppConfig.getConfig().compact && AppConfig.getConfig().getDeviceType().equals("phone"))
    				GaeaManager.keyboardShown=true;
            	
            	InputMethodManager mgr=(InputMethodManager) (GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE));  
                mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            }

            inputField.requestFocus();
            
            inputField.removeTextChangedListener(textWatcher);
            inputField.addTextChangedListener(textWatcher);
        } else {
        	if (this.getChildCount() > 0 && textArea != null) {
            }
            inputPosition.set(dim);

            if (resizeOnly == false) {
                setInputTextSize(false);
                setFontStyle(pageInfo.style.fontStyle, textArea);
                textArea.setTextColor(pageInfo.textColor);
                textArea.setPadding(1, 0, 0, 0);
                textArea.setBackgroundDrawable(null);
                textArea.setVisibility(View.VISIBLE);
                // The text area always uses the Done action and ignores pageInfo.imeAction.
                textArea.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.setFocusable(true);
                textArea.setText(text);
                textArea.setSingleLine(false);
                textArea.setWidth(dim.width);
                textArea.setGravity(Gravity.LEFT | Gravity.TOP);
                textArea.setLines(pageInfo.lines);
            }

            TextArea textArea = (TextArea)this.textArea;
            if (host != null) {
                textArea.setCallBack(inputCallback);
            }
            LayoutParams inputParams;
            inputX = dim.x;
            inputY = dim.y - StringUtil.dipToPx(1);
            int width = dim.width;
            int height = dim.height + StringUtil.dipToPx(7);

            // The shared layoutParams object is changed in place, so the text area's position
            // follows every later call.
            inputParams = layoutParams;
            inputParams.x = inputX;
            inputParams.y = inputY;
            inputParams.width = width;
            inputParams.height = height;
            textArea.setLayoutParams(inputParams);

            if (resizeOnly == false) {
                // The text area never takes password mode.
                setPasswordType(false, textArea, inputType);
                // setInputType can switch a TextView to one line when the type has no multi-line
                // flag, so the multi-line settings are applied again after it.
                textArea.setSingleLine(false);
                textArea.setLines(pageInfo.lines);

                if ((text != null)
                        && (textArea.getText().length() >= text.length())) {
                    textArea.setSelection(text.length());
                }
            }
            if (GaeaManager.keyboardShown == false) {
            	
            	if(AppConfig.getConfig().compact && AppConfig.getConfig().getDeviceType().equals("phone"))
    				GaeaManager.keyboardShown=true;
            	InputMethodManager mgr=(InputMethodManager) (GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE));  
                mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            }
            textArea.requestFocus();
            
            textArea.removeTextChangedListener(textWatcher);
            textArea.addTextChangedListener(textWatcher);
        }
    }

    /**
     * If a view with id 90011 exists, its request is not ready and the new bounds contain the last
     * web rectangle, it only redraws that view. Otherwise it tags this.webView with a
     * ScreenViewState holding the current flags (showPage has just set both to false), records the
     * bounds and posts a ViewLayoutTask to lay the view out.
     */
    private void loadWebView(PageNode host, PageAttrs pageInfo) {
        
        WebView webView = (WebView)this.findViewById(90011);
        if (((webView != null) && (pageInfo.requestInfo.ready == false)) && pageInfo.bounds.contains(webViewRect)) {
            
        	webView.invalidate();
        }
        else{
              ScreenViewState state = new ScreenViewState(this);
              state.visibleFlag = webViewVisible;
              state.readyFlag = webViewLoaded;
              this.webView.setTag(state);
              webViewRect.set(pageInfo.bounds);
              StringUtil.mainHandler.post(new ViewLayoutTask(this,this, pageInfo));
        }
       
       
    }

    /**
     * Sizes are in pixels from pageInfo.style.textSize; edit picks inputField, otherwise textArea.
     */
    private void setInputTextSize(boolean edit) {

        if ((textArea == null) && (inputField == null)) {
            return;
        }

        if (edit) {
                this.inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageInfo.style.textSize);
        } else {
                this.textArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, pageInfo.style.textSize);
        }
    }

    // Height of the first root child whose element type is 15.
    private int findInputOffset(HtmlPage htmlPage) {
        // Stays 0 when there is no root element or no child of type 15; onSizeChanged subtracts it
        // from the keyboard offset.
        int offset = 0;

        if (htmlPage.rootElement != null) {
            ContainerElement root = (ContainerElement)htmlPage.rootElement;
            int childSize = root.children.size();

            for (int i = 0; i < childSize; i++) {
                if (root.children.get(i).getElementType() == 15) {
                    // Uses the size the root reports for that child slot, not the child's own size
                    // field.
                    offset = root.getChildSize(i).height;

                    break;
                }
            }
        }

        return offset;
    }

    /**
     * Built on GaeaManager.appContext, not the constructor's context; InputSubmitListener handles
     * the keyboard action key.
     */
    private void initInputField() {
        inputField = new InputTextField(GaeaManager.appContext);
        this.addView(inputField);
        inputField.setVisibility(View.GONE);
        inputField.setOnEditorActionListener(new InputSubmitListener(this));
    }

    /**
     * Same pattern as the field, with SearchKeyListener handling the action key.
     */
    private void initTextArea() {
        textArea = new TextArea(GaeaManager.appContext);
        this.addView(textArea);
        textArea.setVisibility(View.GONE);
        textArea.setOnEditorActionListener(new SearchKeyListener(this));
    }

    private void initLayout() {
    }

    /**
     * Static, so one flag serves all instances; set by setGmapViewHide and hideGmapView.
     */
    static boolean gmapViewHidden = false;

    public static void setGmapViewHide(boolean hide) {
        gmapViewHidden = hide;
    }

    /**
     * Host of the edit now running; showInput sets it and hideInput clears it after reporting.
     */
    public PageNode inputCallback;
    /**
     * The edited text; hideInput sends it to the host and then resets it to "".
     */
    public String text; 
    public Rect2 inputPosition;
    public EditText inputField;
    public EditText textArea;
    public MapView mapView;
    com.amap.mapapi.map.MapView gmapView;
    public HtmlPage htmlPage;
    /**
     * Cleared on every non-canvas size change and set when a shrink from fullHeight opens the
     * keyboard.
     */
    boolean softKeyboardOpen;

    /**
     * Matching is exact and case-sensitive, and trim only serves the blank test: "search" gives
     * IME_ACTION_SEARCH, while "Go", " go" and unknown words fall back to IME_ACTION_DONE, as do
     * null, blank and "default".
     */
    int getImeAction(String action) {
        if ((action == null) || (action.trim().length() == 0)
                || action.equals("default")) {
            return EditorInfo.IME_ACTION_DONE;
        }

        if (action.equals("go")) {
            return EditorInfo.IME_ACTION_GO;
        }

        if (action.equals("search")) {
            return EditorInfo.IME_ACTION_SEARCH;
        }

        if (action.equals("next")) {
            return EditorInfo.IME_ACTION_NEXT;
        }

        if (action.equals("send")) {
            return EditorInfo.IME_ACTION_SEND;
        }

        return EditorInfo.IME_ACTION_DONE;
    }

    /**
     * Returns the matched element's own size object, so callers that change its height change the
     * element. With elementType 32 it goes through type-3 children, steps into the first child
     * when that child is a FormField, and returns the first active BlockView. With no match it
     * returns a new detached Size, and writes to it are lost.
     */
    public Size getFocusRect(HtmlPage htmlPage) {
        if (htmlPage.rootElement != null) {
            ContainerElement root = (ContainerElement)htmlPage.rootElement;
            int childCount = root.children.size();

            if (elementType != 32) {
                for (int i = 0; i < childCount; i++) {
                    PageView pageView = root.children.get(i);

                    if (pageView.getElementType() == elementType) {
                        return ((ContainerElement)pageView).size;
                    }
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    PageView pageView = root.children.get(i);

                    if (pageView.getElementType() == 3) {
                        ContainerElement form = (ContainerElement)pageView;

                        if (form.children.size() <= 0) {
                            continue;
                        }

                        if (form.getChild(0) instanceof FormField) {
                            form = (ContainerElement)form.getChild(0);
                        }

                        int formChildCount = form.children.size();

                        for (int k = 0; k < formChildCount; k++) {
                            if (((BlockView)form.getChild(k)).isActive()) {
                                return ((BlockView)form.getChild(k)).size;
                            }
                        }
                    }
                }
            }
        }

        return new Size();
    }

    /**
     * Same search as getFocusRect, but it returns the size the container reports for the slot
     * (getChildSize) rather than the element's size field.
     */
    public Size getInputRect(HtmlPage htmlPage) {
        if (htmlPage.rootElement != null) {
            ContainerElement root = (ContainerElement)htmlPage.rootElement;
            int childCount = root.children.size();

            if (elementType != 32) {
                for (int i = 0; i < childCount; i++) {
                    PageView pageView = root.children.get(i);

                    if (pageView.getElementType() == elementType) {
                        return root.getChildSize(i);
                    }
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    PageView pageView = root.children.get(i);

                    if (pageView.getElementType() == 3) {
                        ContainerElement form = (ContainerElement)pageView;

                        if (form.children.size() <= 0) {
                            continue;
                        }

                        if (form.getChild(0) instanceof FormField) {
                            form = (ContainerElement)form.getChild(0);
                        }

                        int formChildCount = form.children.size();

                        for (int k = 0; k < formChildCount; k++) {
                            if (((BlockView)form.getChild(k)).isActive()) {
                                return form.getChildSize(k);
                            }
                        }
                    }
                }
            }
        }

        return new Size();
    }

    /** Draws the screen again: the page on its canvas and the views over it. */
    public void refresh() {
        // Renders the page with no given page and then uses postInvalidate, which may be called
        // from any thread.
        GaeaManager.getInstance().renderPage(null, false);
        postInvalidate();
    }

    /**
     * Checks the field first, so one call closes at most one editor. In order it sends a
     * TextEvent, clears editing, hides the view, calls onInputDone with the cursor position,
     * deactivates a type-100 host and drops the callback. Any exception is printed and swallowed.
     */
    public void hideInput() {
        try {
            if ((inputField != null) && (this.inputField.getVisibility() != View.GONE)) {
            	
            	PageNode reportTarget = inputCallback;

                if (reportTarget != null) {
                	TextEvent editEvent = new TextEvent();
                	editEvent.text = text;
                	inputCallback.sendEvent(editEvent);
                }
                this.editing = false;

                this.inputField.setVisibility(View.GONE);

                if (reportTarget != null) {
                    inputCallback.onInputDone(text, null, this.inputField.getSelectionStart());
                }
                
                // Hosts of type 100 are PageViews and are set inactive when their edit ends.
                if (inputCallback != null && inputCallback.getType() == 100) {
                    ((PageView)inputCallback).setActive(false);
                }
                inputCallback = null;
            }
            else if ((textArea != null) && ( this.textArea.getVisibility() != View.GONE)) {

            	PageNode reportTarget = inputCallback;
                if (reportTarget != null) {
                	TextEvent editEvent = new TextEvent();
                	editEvent.text = text;
                	inputCallback.sendEvent(editEvent);
                }

                this.editing = false;

                this.textArea.setVisibility(View.GONE);

                if (reportTarget != null) {
                    inputCallback.onInputDone(text, null, this.textArea.getSelectionStart());
                }

                if (inputCallback != null && inputCallback.getType() == 100) {
                    ((PageView)inputCallback).setActive(false);
                }

                inputCallback = null;
            }
            
            
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Runs even when no editor was visible or an exception was caught, so the pending text is
        // always dropped.
        this.text = "";
        
    }

    /**
     * The layout change is posted to the UI handler; with no gmapView it only logs an error.
     */
    public void gmapViewLayout(com.amap.mapapi.map.MapView.LayoutParams params) {
        if (gmapView == null) {
            Log.e("ScreenView", "setGmapView(): GmapView is not ready to use!");
        } else {
            StringUtil.getUiHandler().post(new MapViewUpdateTask(this,params));
        }
    }

    /**
     * Checks the Baidu mapView, despite its name, and posts a MapViewLayoutTask with the given
     * params and map.
     */
    public void setGmapView(MapView.LayoutParams baiduParams, MapView map) {
        if (mapView == null) {
            Log.e("ScreenView", "setGmapView(): GmapView is not ready to use!");
        } else {
            StringUtil.getUiHandler().post(new MapViewLayoutTask(this,baiduParams,map));
        }
    }
    
    public void showPage(PageNode host, PageAttrs pageInfo) {
        // host type 103 hosts a web view instead of a text input
        if (host.getType() == 103) {
            if (this.webViewRect == null) {
                this.webViewRect = new Rect2();
            }

            // Both flags are cleared before loadWebView, which copies them into the view's tag.
            this.webViewVisible = false;
            this.webViewLoaded = false;
            this.webView = pageInfo.requestInfo.webView;
            loadWebView(host, pageInfo);
        } else {
        	// These fields are copied before showInput, which reads them and pageInfo.
        	editing = true;
        	webViewVisible =true;
        	singleLine=pageInfo.singleLine;
        	passwordMode=pageInfo.passwordMode;
        	inputType=pageInfo.inputType;
        	this.pageInfo = pageInfo;
            showInput(host, pageInfo.bounds,false);
        }
    }
    
    /**
     * Moves the open editor to pos without setting it up again; when webViewVisible is false it
     * pauses the engine instead.
     */
    public void onInputUpdate(Rect2 pos) {
        if (!webViewVisible) {
        	GaeaManager.getInstance().setPaused(true);
        } else {
        	showInput(this.inputCallback, pos, true);
        }
    }
    
	    /**
	     * Checks the Baidu view first, so one call hides at most one map. With clear, the view is
	     * removed, any active map is closed and the reference is dropped; without it the view only
	     * turns GONE.
	     */
	    public void hideGmapView(boolean clear) {

	        if (mapView != null) {
	            mapView.setVisibility(View.GONE);
	            gmapViewHidden = true;

	            if (clear) {
	                this.removeView(mapView);
	                GaeaManager.getInstance().closeMapIfActive();
	                mapView = null;
	            }
	        }else if(gmapView!=null){
	            gmapView.setVisibility(View.GONE);
	            gmapViewHidden = true;

	            if (clear) {
	                this.removeView(gmapView);
	                GaeaManager.getInstance().closeMapIfActive();
	                gmapView = null;
	            }
	        	
	        }
	    }

    /**
     * Removes the tracked web view, or, when none is tracked, every WebView child, scanning
     * backwards so removals don't shift the indices still to be visited.
     */
    public void clearWebView() {

        if (this.webView != null) {
            this.removeView(webView);
        } else {
            int childCount = this.getChildCount();

            for (int i = childCount - 1; i >= 0; i--) {
                View child = this.getChildAt(i);

                if (child instanceof WebView) {
                	this.removeView(child);
                }
            }
        }

        webViewLoaded = false;
        webView = null;
    }
    
    /**
     * Removes every child, editors and map included, and resets the editing and web flags; the
     * editor fields keep their references.
     */
    public void clearViews() {
      if (this.getChildCount() > 0) {
    	  removeAllViews();
      }
      
      editing = false;
      webViewLoaded = false;
    }
    
    public boolean isEditing() {
        return editing;
    }
    
    public WebView getWebView() {
        return this.webView;
    }
    
    /**
     * Runs after the keyboard closes. It restores canvas height to fullHeight, pauses the engine,
     * dispatches a LoadEvent when needed, gives element heights back, closes the editor and posts
     * a PageLoadTask.
     */
    public void resetInput() {
      
      PageView.lastEventType = 0;
      GaeaManager.lastBackTime = System.currentTimeMillis();
      GaeaManager.keyboardShown = false;
      AppConfig.getConfig().setCanvasHeight(fullHeight);
      GaeaManager.getInstance().getCanvasFor((HtmlPage)null).setCanvasSize(fullHeight);

      if (GaeaManager.getSwitchCanvas() != null) {
          GaeaManager.getSwitchCanvas().setCanvasSize(fullHeight);
      }

      GaeaManager.getInstance().setPaused(true);

      // Skips the reload only on a compact device that isn't a pad and has no pending reset.
      if (pendingReset || (!AppConfig.getConfig().compact) || AppConfig.getConfig()
          .getDeviceType().equals("pad")) {
    	  
          pendingReset = false;

          inputPosition.clear();
          
          LoadEvent event = new LoadEvent();
          event.elementType = this.elementType;
          EventDispatcher.getInstance().dispatch((short) 0, event, GaeaManager.appContext);
      }

    
      if (htmlPage != null && htmlPage.rootElement!=null) {
          ContainerElement root = (ContainerElement) htmlPage.rootElement;

          int offset = 0;
          PageView pv;
          ContainerElement form = null;

          // Stops at the first child of elementType and takes its offset; form holds the last
          // type-3 child seen before that point.
          for (Iterator it = root.children.iterator(); it.hasNext();) {
              pv = (PageView) it.next();

              if (pv.getElementType() == elementType) {
                  offset = ((ContainerElement) pv).offset;

                  break;
              }
              
              form = (pv.getElementType() == 3) ? ((ContainerElement) pv) : form;
          }

          // Falls back to the form's offset when no child matched or the matched offset isn't
          // positive.
          if ((offset <= 0) && (form != null)) {
              offset = form.offset;
          }
          
          root.size.height = AppConfig.getConfig().getContentHeight();
          
          // For type 32, each active BlockView subtracts the margins of its container; with
          // margins top 8 and bottom 8 and one active block, an offset of 400 becomes 384.
          if (elementType == 32 && form!=null) {
              int childCount = form.children.size();

              if (childCount > 0) {
                  PageView tmp = form.getChild(0);
                  ContainerElement sub = form ;
                  if (tmp instanceof FormField && ((FormField)tmp).getCount()>0) {
                      if(((FormField)tmp).getChild(0) instanceof BlockView )
                     sub = (ContainerElement) sub.getChild(0);
                  }

                  for (int i = 0; i < sub.children.size(); i++) {

                      if ((sub.getChild(i) instanceof BlockView) && ((BlockView) sub.getChild(i)).isActive()) {
                    	ContainerElement s = sub;  
                        if(sub instanceof FormField){
                      	   s = (ContainerElement) sub.getContainer();
                        }
                          offset -= s.margin.top
                                  + s.margin.bottom;
                      }
                  }
              }
          }
          // Only these four types have their focus and input heights written; since getFocusRect
          // returns the live size, that write lasts unless no match was found.
          if (elementType == 32 || elementType == 3||elementType == 22||elementType == 23) {
        	  getFocusRect(htmlPage).height = offset;
              getInputRect(htmlPage).height = offset;
          }
      }
      
      hideInput();    
      // Cleared so that the next keyboard shrink measures the offset afresh.
      keyboardOffset = -1;
      uiHandler.post(new PageLoadTask(this));
    }
    public boolean isWebViewVisible() {
        return webViewVisible;
    }
    
    /**
     * Height with no keyboard open; -1 until first measured, static and shared.
     */
    public static int fullHeight =-1;
    /**
     * Tells keyboard show/hide apart from real resizes by comparing sizes with fullHeight, the
     * threshold size and the width limit, then resizes canvases and page elements and posts the
     * matching follow-up task.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        
        // Canvas mode only resizes the switch canvas and stored height, and posts a menu redraw
        // unless the keyboard is shown on a pad or on a non-compact device.
        if(canvasMode) {
        	if(GaeaManager.getSwitchCanvas()!=null) {
        		GaeaManager.getSwitchCanvas().setCanvasSize(h);
            	AppConfig.getConfig().setCanvasHeight(h);	
        	}
        	if (!GaeaManager.keyboardShown || AppConfig.getConfig().compact && !AppConfig.getConfig().getDeviceType().equals("pad")) {
        		uiHandler.post(new MenuRedrawTask(this));
        	}
        } 
        else {
	        // An unchanged width clears any pending size update.
	        if (w==oldw)AppConfig.getConfig().pendingSizeUpdate =false;
	        
	        softKeyboardOpen = false;
	
	        // Measured once, from the y offset of this view's global visible rectangle.
	        if (AppConfig.getConfig().visibleBottom <= 0.0f) {
	        	Point offset = new Point();
	        	Rect rect = new Rect();
	        	if(this.getGlobalVisibleRect(rect,offset))
	            AppConfig.getConfig().visibleBottom = offset.y;
	        }
	
	        int thresholdSize = AppConfig.getConfig().getThresholdSize();
	        
	        // Heights at or above the threshold go through here. fullHeight comes from
	        // screenHeight minus visibleBottom minus headerHeight.
	        if (((AppConfig.getConfig().pendingSizeUpdate ==false) && ((h >= thresholdSize) || (oldh >= thresholdSize)))
	                && (AppConfig.getConfig().visibleBottom > 0)) {
	            if (fullHeight == -1) {
	                fullHeight = (AppConfig.getConfig().screenHeight - (int)AppConfig.getConfig().visibleBottom)
	                    - AppConfig.headerHeight;
	            }
	            
	            // Re-lays the page when the window grows to at least the threshold, or shrinks
	            // while no keyboard is marked shown.
	            if (((h>=thresholdSize)&&(h > oldh)) || (h<oldh && !GaeaManager.keyboardShown )) {
	                applyCanvasSize(h, w);
	            }
	        } else {
	            int widthLimit = AppConfig.getConfig().getWidthLimit();
	            // A width change from a non-zero old width re-lays the page, and so does any
	            // growth past the width limit. A first layout has oldw 0, so it takes the first
	            // part only, and its height becomes the full height if nothing set one.
	            if (((AppConfig.getConfig().pendingSizeUpdate ==false)&&(((w > oldw) && (w > widthLimit)) || ((w != oldw) && (oldw != 0))))) {
	            	if (fullHeight == -1) fullHeight = h;
	                applyCanvasSize(h, w);
	            } else {
		            // A very first measurement, with both old sizes 0, fixes fullHeight if nothing
		            // set it.
		            if ((fullHeight == -1) && (oldh == 0) && (oldw == 0)) {
		                fullHeight = h;
		            }
		            // A pending update takes the new height without a re-layout, then clears the
		            // flag.
		            if (AppConfig.getConfig().pendingSizeUpdate ) {
		                GaeaManager.getInstance().updateScreenSize(h);
		                AppConfig.getConfig().setCanvasHeight(h);
		                GaeaManager.getInstance().getCanvasFor((HtmlPage)null).setCanvasSize(h);
		
		                if (GaeaManager.getSwitchCanvas() != null) {
		                    GaeaManager.getSwitchCanvas().setCanvasSize(h);
		                }
		
		                AppConfig.getConfig().pendingSizeUpdate = false;
		                
		                if (GaeaManager.keyboardShown) {
		                	StringUtil.refreshScreen();  
		                } else {
		                	uiHandler.post(new MenuRefreshTask(this));
		                }
		            } else if ((oldh == fullHeight) || (h == fullHeight)
		                    || GaeaManager.keyboardShown) {
		                // Same width and a height change of 5 px or less is ignored; 1200 to 1197
		                // returns here.
		                if ((oldw == w) 
		                		&& (Math.abs(h - oldh) <= 5)) {
		                    return;
		                }
		                // Types 14 and 15 only act when not compact: a shrink hides the map and
		                // marks the keyboard shown, and a return to fullHeight closes the editor.
		                if ((14 == this.elementType)||(15==this.elementType)) {
		                    if ((oldh != 0) && (!AppConfig.getConfig().pendingSizeUpdate 
		                    		 && !AppConfig.getConfig().compact)) {
		                    	//软键盘弹出
		                        if (h < oldh) {
		                        	if(GaeaManager.getInstance().mapView!=null)
		                        	     GaeaManager.getInstance().mapView.setVisibility(View.GONE);
		                        	GaeaManager.keyboardShown =true;
		                            HtmlPage htmlPage = StringUtil.getCurrentHtmlPage();

		                            if (htmlPage != null) {
		                                this.htmlPage = htmlPage;
		                            }
		                        }
		                        //软键盘消失
		                        else if (h== fullHeight) {
		                            GaeaManager.lastBackTime = System.currentTimeMillis();
		                            GaeaManager.keyboardShown = false;
		                            this.hideInput();	                                
		                        }
		                        uiHandler.post(new RequestRefreshTask(this));
		                    }
		                } else {
		                    // Other types have the main canvas follow the new height at once.
		                    AppConfig.getConfig().setCanvasHeight(h);
		                    GaeaManager.getInstance().getCanvasFor((HtmlPage)null)
		                               .setCanvasSize(h);
		
		                    if ((oldh != 0) && (!AppConfig.getConfig().pendingSizeUpdate)) {
		                        if (h < oldh) {
		                            HtmlPage htmlPage = StringUtil.getCurrentHtmlPage();
		
		                            // When an offset is already recorded it becomes oldh - h; 1200
		                            // to 700 gives 500.
		                            if (GaeaManager.keyboardShown 
		                            		&& (keyboardOffset != -1)) {
		                            	keyboardOffset = oldh - h;
		                            } else if (oldh == fullHeight) {
		                            	//键盘弹出，重置键盘高度数据
		                            	softKeyboardOpen = true;
		                            	
		                            	if ((inputField != null && inputField.getVisibility() == View.VISIBLE)
		                            			|| textArea != null &&textArea.getVisibility() == View.VISIBLE) {
		                            		GaeaManager.keyboardShown = true;
		                            	}
		                            	
		                            	if(GaeaManager.getInstance().mapView!=null)
		                            	    GaeaManager.getInstance().mapView.setVisibility(View.GONE);
		                            	// A first shrink from fullHeight takes the drop minus the
		                            	// type-15 child height; for 1200 to 700 with 100 that is
		                            	// 400, and a custom screen rect with y 100 and height 1000
		                            	// takes off 1200-100-1000 = 100 more, giving 300.
		                            	keyboardOffset = (oldh - h)
		                                    						- (htmlPage != null ? findInputOffset(htmlPage) : 0);
		
		                                if ((htmlPage != null) && htmlPage.hasCustomRect) {
		                                    keyboardOffset -= ((oldh
		                                    - htmlPage.screenRect.y) - htmlPage.screenRect.height);
		                                }
		                            }
		
		                            if ((htmlPage != null) && (htmlPage.rootElement != null)) {
		                                ContainerElement root = (ContainerElement) htmlPage.rootElement;
		                                // Focus and input heights shrink by the offset and the
		                                // root takes the new height.
		                                getFocusRect(htmlPage).height -=keyboardOffset;
		                                getInputRect(htmlPage).height -=keyboardOffset;
		                                root.size.height = h;
		                                
		                                if (32 == this.elementType) {
		                                }
		                                this.htmlPage = htmlPage;
		                            }
		                        } else {
		                            // Growing back to fullHeight closes the keyboard and calls
		                            // resetInput, then returns without posting the scroll task.
		                            if (h == fullHeight) {

		                                InputMethodManager mgr=(InputMethodManager) (GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE));
		                                mgr.hideSoftInputFromWindow(GaeaManager.getInstance().mainView.getWindowToken(),2);
		                                resetInput();
		                                return;
		                                	                                   
		                            } else {
		                                if ((htmlPage != null)
		                                        && (htmlPage.rootElement != null)) {
		
		                                    // Partial growth makes keyboardOffset positive, h -
		                                    // oldh; 700 to 800 adds 100 to the first PagerView of
		                                    // elementType and to the input height.
		                                    keyboardOffset = h - oldh;
		
		                                    ContainerElement root = (ContainerElement) htmlPage.rootElement;
		
		                                    for (PageView child:root.children) {
		                                        if ((child.getElementType() == elementType) && (child instanceof PagerView)) {
		                                            ((PagerView) child).size.height += keyboardOffset;
		                                            break;
		                                        }
		                                    }
		
		                                    root.size.height = h;	                                
		                                    getInputRect(htmlPage).height += keyboardOffset;
		                                }
		                            }
		                        }
		                    }
		
		                    // Posted with both heights, for every change on this path that doesn't
		                    // return early.
		                    uiHandler.post(new ScrollStateTask(this, oldh, h)); 
		                }
		            }
	            }
	        }
        }
    }

    /**
     * In password mode it sets the password transformation before the input type; otherwise it
     * only sets the input type.
     */
    public void setPasswordType(boolean isPassword, EditText textView,int editType) {
        if (isPassword) {
            textView
                .setTransformationMethod(PasswordTransformationMethod.getInstance());
            textView.setInputType(editType);
        } else {
            textView.setInputType(editType);
        }
    }
    
    /**
     * Stores the argument as is into webViewVisible; onInputUpdate moves the editor when it is
     * true and pauses the engine when false.
     */
    public void setWebViewHiden(boolean hiden) {
    	webViewVisible =hiden;
    }
}
