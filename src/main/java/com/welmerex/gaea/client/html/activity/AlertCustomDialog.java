/*
 * Shows a modal alert with a title, a message, and either one OK button or OK and Cancel, sized
 * and styled from app-wide settings and a named style. onCreate inflates the layout and calls
 * layout(). layout() resolves the style name, loads colours and sizes through loadStyle, and
 * computes the dialog, title, message, button and hit rectangles in pixels relative to the
 * dialog's top-left corner; onCreate then sizes the content view to the result. draw paints from
 * those rectangles. Touches go through dispatchTouchEvent to handleTouchDown and handleTouchUp,
 * which set the pressed flags that drawButtons reads. The static showing and shownMessage fields
 * let show() skip a dialog whose message is already on screen.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.engine.MarginInfo;
import com.welmerex.gaea.client.core.engine.PaddingInfo;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;
import com.welmerex.gaea.client.view.AlertCustomDialogLinearView;

public class AlertCustomDialog extends AlertDialog{
	
	private MarginInfo margin ;
	/**
	 * Colours, x offsets, corner radius and text sizes, all filled by loadStyle; layout gives the
	 * two text sizes fallbacks of 20 and 22 when they come out zero or below.
	 */
	private int titleX,messageX,buttonX,titleBgColor,buttonAreaBg,buttonBg,dividerColor,dialogBg,cornerRadius,titleTextSize,messageTextSize;
	
	public int dividerWidth;
	
	public PaddingInfo padding ;
	
	/**
	 * Built in layout: buttonFont takes titleTextSize and is used for both the title and the
	 * button labels, while messageFont is used for the body text.
	 */
	CellMetrics buttonFont,messageFont; 
	
	/**
	 * Screen size recorded at the last layout run from draw; both start at 0, so the first draw on
	 * a screen with a nonzero size redoes layout.
	 */
	protected int screenWidth,screenHeight;
	
	/**
	 * 方法描述：标题区域
	 */
	private void drawTitleBar(Canvas2 canvas2,Context context)
	{
		// The whole dialog background is filled first, so the title bar, filled next in its own
		// colour, sits on top of it.
		canvas2.fillRoundRect(new Rect2(dialogRect), dialogBg, cornerRadius, 0, Paint.Style.FILL);
		canvas2.fillRoundRectWithAlpha(titleRect, cornerRadius, 0, titleBgColor, Canvas2.DEFAULT_ALPHA, Paint.Style.FILL);
	}
	
	/**
	 * 方法描述：按钮区域
	 */
	
	private void drawButtons(Canvas2 canvas2,Context context )
	{
		int left = buttonRect.x;
		int right = buttonRect.x + buttonRect.width;
		int top = buttonRect.y;

		// Button row background, then a divider along its top edge that separates the row from the
		// message.
		canvas2.fillRoundRectWithAlpha(buttonRect, cornerRadius, 0, buttonAreaBg, Canvas2.DEFAULT_ALPHA, Paint.Style.FILL);
		canvas2.drawLine(left, top, right, top, dividerColor, dividerWidth);//画分隔线
		
		// 确定、取消两个按钮
		if (type == AlertType.ALERT_ASK) {
			
			int center = buttonRect.x + buttonRect.width/2;
			int bottom = buttonRect.y + buttonRect.height;

			int shade;
			// Pressed OK gets the dark shade, or the light one when the style's opacity is not
			// 100; pressed Cancel uses the opposite choice, so the two buttons never share a
			// shade.
			if( this.okPressed ) {
				shade = Canvas2.DARK_SHADE;
				if ( this.opacity != 100 )
					shade = Canvas2.LIGHT_SHADE;
				
				
				canvas2.fillShadedRoundRect(okRect, cornerRadius, 0, buttonBg, Canvas2.DEFAULT_ALPHA, 
						shade, Paint.Style.FILL) ;
			}
			if( this.cancelPressed ) {
				shade = Canvas2.LIGHT_SHADE;
				
				if ( this.opacity != 100 )
					shade = Canvas2.DARK_SHADE;
					
				
				canvas2.fillShadedRoundRect(cancelRect, cornerRadius, 0, buttonBg, Canvas2.DEFAULT_ALPHA, 
						shade, Paint.Style.FILL) ;
			}
			
			
			//ok,cancel间的分隔线
			canvas2.drawLine(center, buttonRect.y, center, bottom, dividerColor, dividerWidth);
			// Labels come from string resources looked up by name and are drawn in white inside
			// each button's own rectangle.
			canvas2.drawText(ResUtil.getString("exmobi_ok",context), buttonX, okRect, 50, 50, buttonFont, Color.WHITE);
			canvas2.drawText(ResUtil.getString("exmobi_cancel",context), buttonX, cancelRect, 50, 50, buttonFont, Color.WHITE);

		} else {  //只有确定一个按钮
			// Single-button dialogs only tint the pressed button with a plain fill, without the
			// shading used in the two-button case.
			if( this.okPressed ) {
				canvas2.fillRoundRectWithAlpha(okRect, cornerRadius, 0, buttonBg, Canvas2.DEFAULT_ALPHA, Paint.Style.FILL) ;
			}
			canvas2.drawText(ResUtil.getString("exmobi_ok",context), buttonX, okRect, 50, 50, buttonFont, Color.WHITE);
		}
	}
	/**
	 * 方法描述：弹出框的内间距
	 */
	private void initPadding() {
		
		// A new object is made on each loadStyle call, so any earlier padding values are dropped.
		padding = new PaddingInfo();
		
		padding.top = StringUtil.dp(8);//上内间距
		padding.left = StringUtil.dp(8);//左内间距
		padding.bottom = StringUtil.dp(8);//下内间距
		padding.right = StringUtil.dp(8);//右内间距
	}
	
	/**
	 * 方法描述：弹出框的外边距
	 */
	private void initMargin() {
		// Rebuilt on each loadStyle call; layout reads only left and right, to cap the dialog
		// width.
		margin = new MarginInfo();
		margin.top = StringUtil.dp(16); //上外边距
		margin.bottom = StringUtil.dp(16); //下外边距
		margin.left = StringUtil.dp(16); //左外边距
		margin.right = StringUtil.dp(16); //右外边距
	}
	
	/**
	 * Computes every rectangle the dialog draws and hit-tests; until it runs, all of them are
	 * empty. When styleName is null or empty, the name is taken in order from the global default
	 * style, then the fixed fallback name, then the current page title. It also sets the fonts and
	 * displayMessage, and may fill the global screen metrics.
	 */
	public void layout() {
		
		//styleName为空时查找样式
		if(styleName==null || styleName.length()<=0) {
			
			//全局样式
			if ( AppConfig.getInstance().defaultStyleName != null 
					&& AppConfig.getInstance().defaultStyleName.length() > 0)
				styleName = AppConfig.getInstance().defaultStyleName ;
			else if (AppConfig.fallbackStyleName != null 
					&& AppConfig.fallbackStyleName.length() > 0)
				styleName = AppConfig.fallbackStyleName ;
			else {
				//通过page name 获取样式
				PageManager pm = (PageManager)(EventDispatcher.getInstance().getStack(0));
				// Last resort: the page title is used only when the first stack has a current
				// page; otherwise styleName keeps its old value.
				if ( pm != null && pm.currentStack() != null )
				{
					styleName = pm.currentStack().pageTitle ;
				}
			}
		}
		
		// loadStyle also rebuilds margin, which the width cap below reads, so it has to run before
		// that line.
		loadStyle();
		
		// This Canvas2 wraps no Android canvas; it is used here only to measure text.
		Canvas2 canvas2 = new Canvas2(this.context, 
				AppConfig.getInstance().getWidth(), AppConfig.getInstance().getHeight(), null);
		
		if (messageTextSize <= 0) {
			messageTextSize = 20;
		}
		if (titleTextSize <= 0) {
			titleTextSize = 22;
		}
		// Both fonts use style 8 as given; the button font takes the title size because the title
		// is measured and drawn with it.
		messageFont = ResUtil.getInstance().getFont(8, messageTextSize);
		buttonFont = ResUtil.getInstance().getFont(8, titleTextSize);

		// With no width in the app config yet, the metrics are copied from the display. The
		// diagonal is pixels over dpi: for 1080 by 1920 at 480 dpi, sqrt(1080² + 1920²) ≈ 2202.9,
		// and 2202.9 / 480 ≈ 4.59.
		if(AppConfig.getInstance().getWidth() <= 0){
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			AppConfig.getInstance().screenWidth = dm.widthPixels;
			AppConfig.getInstance().screenHeight = dm.heightPixels;
			AppConfig.getInstance().realHeight = dm.heightPixels;
			AppConfig.getInstance().density = dm.density;
			AppConfig.getInstance().densityDpi = dm.densityDpi ;
			AppConfig.getInstance().xdpi = dm.xdpi;
			AppConfig.getInstance().ydpi = dm.ydpi;
			AppConfig.getInstance().diagonalInches = Math.sqrt(
					AppConfig.getInstance().screenWidth * AppConfig.getInstance().screenWidth + 
					AppConfig.getInstance().realHeight * AppConfig.getInstance().realHeight) / AppConfig.getInstance().densityDpi ;
		}
		
		
		
		// Upper bounds: screen width less the left and right margins, and available height less
		// the title bar and dp(32).
		int dialogMaxWidth = AppConfig.getInstance().getWidth() - margin.right - margin.left;
		int dialogMaxHeight = AppConfig.getInstance().getAvailableHeight() - AppConfig.getInstance().titleBarHeight - StringUtil.dp(32) ;
		
		int dialogDesiredWidth = 0 ;

		if ( !AppConfig.getInstance().isTablet )
			dialogDesiredWidth = StringUtil.dp(380) ;
		else
			dialogDesiredWidth = StringUtil.dp(500) ;
		// The width is the smaller of the cap and a target of dp(380) on phones or dp(500) on
		// tablets, so narrow screens get the cap. The height set here is only the maximum and is
		// replaced once the content height is known.
		int dialogWidth = Math.min(dialogMaxWidth, dialogDesiredWidth) ;
		
		// 弹出框基本框架
		dialogRect = new Rect2(0, 0,
				dialogWidth, dialogMaxHeight);
		
		//标题
		titleBounds.x = StringUtil.dp(16+36);//标题X轴坐标，预留左边空间画图标
		titleBounds.y = 0;//标题左上角y轴坐标
		// The title starts at dp(52) from the left, and its width is the title measured in
		// buttonFont.
		titleBounds.width = canvas2.measureTextWidth(buttonFont, title);//标题宽
		
		
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		StringUtil.setTextPaint(buttonFont.style, buttonFont.size, font, textPaint);
		
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// fm.top is negative, so descent minus top is the full line height; for example, top -30.2
		// and descent 7.8 give 38 + 0.5, rounded up to 39. The title bar is then at least dp(42)
		// tall.
		int textHeight = (int) Math.ceil(fm.descent-fm.top + 0.5);
		titleBounds.height = Math.max(StringUtil.dp(42), textHeight);//标题区域高
		
		// The title bar starts at dp(24) and spans the title width plus dp(28) on each side, at
		// the same height as the title bounds.
		titleRect = new Rect2(StringUtil.dp(24), 0, 
				titleBounds.width+StringUtil.dp(28)*2, Math.max(StringUtil.dp(42), textHeight)) ;//标题区域的坐标
		
		//消息内容
		int maxTextWidth = dialogRect.width - StringUtil.dp(24)*2;
		
		// Height of the message when wrapped to the dialog width less dp(24) on each side.
		int messageHeight = canvas2.measureTextHeight(messageFont, message, maxTextWidth, -1, null) ;//messageheight
		
		// Room left for the message inside the maximum height, after the title bar and two fixed
		// allowances of dp(48).
		int dialogMaxTextHeight = dialogRect.height - titleRect.height - StringUtil.dp(16+32) - StringUtil.dp(16*3);//消息内容区的最大值
		
		messageRect = new Rect2(StringUtil.dp(24), titleRect.bottom()+StringUtil.dp(24),
				maxTextWidth, dialogRect.height );
		
		// displayMessage is also what onCreate hands to the content view; show() compares the full
		// message instead.
		displayMessage = message;
		//消息内容显示不全
		if ( messageHeight > dialogMaxTextHeight )
		{
			// The drawn text is the "..." version, so draw shows the
			// shortened text while message keeps the full text.
			displayMessage = canvas2.ellipsize(message, "...", messageFont, 3, dialogMaxTextHeight, null);
			// A clipped message takes all the room it is allowed, so the button row lands just
			// below that limit.
			messageRect.height = dialogMaxTextHeight;
		} else {
			messageRect.height = messageHeight;
		}
	
		//按钮
		buttonRect = new Rect2(0,messageRect.bottom()+StringUtil.dp(24),
				dialogRect.width, StringUtil.dp(48));

		// Two buttons split the row in half with integer division; for example, a width of 901
		// gives two halves of 450. Other types make OK the whole row and give Cancel an empty
		// rectangle.
		if (type == AlertType.ALERT_ASK) {
			
			okRect = new Rect2(buttonRect);
			okRect.width = buttonRect.width/2;
			cancelRect = new Rect2(buttonRect);
			cancelRect.x = okRect.right();
			cancelRect.width = buttonRect.width/2;
		} else {
			okRect = new Rect2(buttonRect);
			cancelRect = new Rect2();
		}
		
		//整个对话框的高
		int dialogHeight = buttonRect.height + messageRect.height + titleRect.height + StringUtil.dp(24)*2;
		
		// The final height is the title, message and button heights plus the two dp(24) gaps
		// between them, since the title starts at y 0.
		dialogRect.x = 0;
		dialogRect.y = 0;
		dialogRect.width = dialogRect.width;
		dialogRect.height = dialogHeight;
		
		//标题
		titleBounds.y += dialogRect.y;
		// Each child rectangle is shifted by the dialog origin; with the origin fixed at 0,0
		// above, they stay relative to the dialog's top-left corner.
		titleBounds.x += dialogRect.x;
		
		titleRect.y += dialogRect.y;
		titleRect.x += dialogRect.x;
		
		//消息内容
		messageRect.y += dialogRect.y;
		messageRect.x +=  dialogRect.x;
		
		//按钮区域
		buttonRect.y += dialogRect.y;
		buttonRect.x += dialogRect.x;
		
		//ok按钮
		okRect.y += dialogRect.y;
		okRect.x += dialogRect.x;
		
		//取消按钮
		cancelRect.y += dialogRect.y;
		cancelRect.x += dialogRect.x;
	}

	/**
	 * Paints the dialog from the rectangles computed by layout. Layout is redone only when both
	 * the screen width and the screen height differ from the last recorded pair, as a rotation
	 * produces; the new pair is saved after layout.
	 */
	public void draw(Canvas canvas) {
		
			int width = StringUtil.getScreenWidth();
			int height = StringUtil.getScreenHeight();
			//当横竖屏转换的时候
			if(screenWidth != width && screenHeight != height){
				layout();
				
				screenWidth = width;
				screenHeight = height;
				
			}
			
			
			Canvas2 canvas2= new Canvas2(this.context, AppConfig.getInstance().getWidth(), 
					AppConfig.getInstance().getHeight(), canvas);
			
			// 标题
			drawTitleBar(canvas2,context);
			// The title is drawn at titleX inside titleBounds, and the message is wrapped inside a
			// copy of messageRect using displayMessage, so a clipped message shows its shortened
			// form.
			canvas2.drawText(title, titleX, titleBounds, 50, 50, buttonFont, Color.WHITE);
			
			//消息内容
			
			Rect2 messageBounds = new Rect2(messageRect);
			canvas2.drawWrappedText(displayMessage, messageX, messageBounds, 
					0, 50, messageFont, Color.WHITE, null);
			
			// 按钮提示
			drawButtons(canvas2,context);
			
	}
	
	/**
	 * Only stores the arguments and zeroes state; sizes and styles are computed later by layout
	 * from onCreate. Pressed flags start false, opacity starts at 100 and selectedIndex at -1.
	 */
	public AlertCustomDialog(Context context,AlertType type,String message,String title,String styleName) {
		super(context);
		this.context = context;
		this.title = title;
		this.message = message;
		this.styleName = styleName;
		okPressed = false;
		cancelPressed = false;
		dismissable = false;
		this.type = type;

		dialogRect = new Rect2(0, 0, 0, 0);
		buttonRect = new Rect2(0, 0, 0, 0);
		titleRect = new Rect2(0, 0, 0, 0);
		messageRect = new Rect2(0, 0, 0, 0);
		okRect = new Rect2(0, 0, 0, 0);
		cancelRect = new Rect2(0, 0, 0, 0);
		titleBounds = new Rect2();
		scratchRect = new Rect2();

		initialized = false;
		dirty = false;

		selectedIndex = -1;

		hint = "";

		// Placeholders until loadStyle replaces both with filled-in objects.
		margin = new MarginInfo();
		padding = new PaddingInfo();

		opacity = 100;

	}
	
	public int selectedIndex;
	public String hint;
	public Rect2 scratchRect;
	private Rect2 dialogRect, buttonRect, titleRect, messageRect, okRect, cancelRect, titleBounds;
	public boolean okPressed, cancelPressed;	// 按下确定、取消按钮的标志
	public AlertType type;
	public String tag = "";
	public String sourceText = "";
	public boolean dismissable = false;
	public boolean modal = false;
	/** A dialog that a touch closes; PageManager shows it again after a newer alert. */
	public boolean closeOnTouch;
	public int opacity;
	public String styleName = "";
	public String message;
	private String displayMessage;
	public String title;
	public Context context;
	public String subtext = "";
	public boolean initialized;
	public boolean dirty;
	View.OnClickListener clickListener;

	
	/**
	 * Static, so shared by every dialog of this class: while it is true, show() skips any dialog
	 * whose message equals shownMessage.
	 */
	static boolean showing = false; //用来标识AlertDialog 是否已显示
	static String shownMessage =""; //用来标识正在显示的AlertDialog的消息内容
	private AlertCustomDialogLinearView dialogView;
    /**
     * The listener is attached to the content view only when a touch goes down on the OK button.
     */
    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
	}
    public  void setSubtext(String text){
    	subtext=text;
    }
    public void setDismissable(boolean bvalue)
	{
		dismissable = bvalue;
	}
    /**
     * 事件处理（触屏）
     *
     * @param event
     *            触屏事件
     * @return 无论怎样都返回true
     */
    public boolean handleTouchUp(PointerEvent event)
    {
    	// Any release clears both pressed flags. Alarm, info and OK releases take no further
    	// action here. A release inside Cancel on an ask dialog cancels it and removes it from the
    	// page manager's dialog list, which cancel() also does.
    	okPressed = false;
		cancelPressed=false;
        if (AlertType.ALERT_ALARM == type || AlertType.ALERT_INFO == type) {
           
        	
        } else if ( AlertType.ALERT_ASK == type && cancelRect.contains(event.x, event.y)) {
        	this.cancel();
        	PageManager pm = (PageManager)(EventDispatcher.getInstance().getStack(0));
            if ( pm != null && pm.dialogs != null && pm.dialogs.contains(this) )
        	{
            	pm.dialogs.remove(this);
        	}
        	
        } else if( okRect.contains(event.x, event.y)) {
        }
        
        return true;
    }
    /**
	 * 事件处理（触屏）
	 * 
	 * @param event
	 *            触屏事件
	 * @return 无论怎样都返回true
	 */
	public boolean handleTouchDown(TouchDownEvent event) {
		// 在按钮上按下的处理
		if ( AlertType.ALERT_ASK == type && cancelRect.contains(event.x, event.y)) {
			// 取消
			GaeaManager.getInstance().refreshCurrent();
			
			// A press inside Cancel on an ask dialog first refreshes the current page through the
			// manager, then marks Cancel as pressed.
			cancelPressed = true;
			okPressed = false;
			
		} else if (okRect.contains(event.x, event.y)) {
			
			cancelPressed = false;
			// Both branches attach the same click listener; dialogView is assigned in onCreate, so
			// touches are handled only after the dialog is created.
			okPressed = true;
			if(AlertType.ALERT_ASK == type)
			{
				dialogView.setOnClickListener(this.clickListener);
			}
			else 
			{
				dialogView.setOnClickListener(this.clickListener);
			} 
		}
		// A redraw is requested even for presses outside both buttons, so the pressed look always
		// matches the flags.
		dialogView.postInvalidate();
		return true;
	}
	/**
	 * Sets every style value to the app defaults, then overrides them from style 705 for styleName
	 * when that style exists. Opacity is set, to the style's value or 100, only in that case;
	 * otherwise it keeps its earlier value. Finally it rebuilds padding and margin.
	 */
	public void loadStyle() {
		
		titleTextSize = ResUtil.getInstance().getScaledSize(StringUtil.dp(16+6));
		messageTextSize = ResUtil.getInstance().getScaledSize(StringUtil.dp(16+4));
		
		messageX = ResUtil.messageMarginX;
		titleX = ResUtil.titleMarginX;
		buttonX = ResUtil.titleMarginX;
		
		//默认背景颜色
		titleBgColor = ResUtil.titleBackgroundColor;
		dividerColor = ResUtil.dividerColor;
		buttonAreaBg = ResUtil.buttonAreaBackground;
		buttonBg = ResUtil.buttonBackground;
		dialogBg = ResUtil.dialogBackground;
		
		cornerRadius = StringUtil.dp(4);//
		dividerWidth = StringUtil.dp(1);//ok,cancel按钮间的分隔线宽
		
		StyleConfig msgStyle = ViewFactory.getInstance().getStyle(705, styleName,
				null);
		if (msgStyle != null) {
			titleBgColor = msgStyle.attributes.getTitleBackgroundColor(titleBgColor, true);//			
			titleTextSize = msgStyle.attributes.getTitleFontSize(titleTextSize, true);
			titleX = msgStyle.attributes.getTitleX( titleX, false );
			
				
			messageTextSize = msgStyle.attributes.getMessageFontSize(messageTextSize, true);
			dividerWidth = msgStyle.attributes.getDividerWidth(dividerWidth);
			messageX = msgStyle.attributes.getMessageX(messageX, false);
			
			dialogBg = msgStyle.attributes.getDialogBackgroundColor(dialogBg, true);
			cornerRadius = msgStyle.attributes.getCornerRadius(cornerRadius);
			dividerColor = msgStyle.attributes.getDividerColor(dividerColor, false);
			buttonAreaBg = msgStyle.attributes.getButtonAreaBackgroundColor(buttonAreaBg, true);
			buttonX = msgStyle.attributes.getButtonX(buttonX, false);
			buttonBg = msgStyle.attributes.getButtonBackgroundColor(buttonBg, true);
			
			opacity = msgStyle.attributes.getOpacity(100);
		}
		
		initPadding();
		initMargin();
	}

	/**
	 * Besides the base cancel, removes this dialog from the page manager's list and clears the
	 * shared showing state, so a dialog with the same message can appear again.
	 */
	public void cancel() {
		super.cancel();
		PageManager pm = (PageManager)(EventDispatcher.getInstance().getStack(0));
        if ( pm != null && pm.dialogs != null && pm.dialogs.contains(this) )
    	{
        	pm.dialogs.remove(this);
    	}
        showing = false;
    	shownMessage = "";
    	
	}

	/**
	 * Clears the shared showing state but, unlike cancel, leaves the page manager's dialog list
	 * untouched.
	 */
	public void dismiss() {
		super.dismiss();
		
		showing = false;
    	shownMessage = "";
    	
	}

	/**
	 * Up coordinates are clamped to 0 when negative, but down coordinates are not; the handlers'
	 * results are ignored, and the event always goes on to the base dispatch.
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		 switch(ev.getAction()&MotionEvent.ACTION_MASK)
         {
                 case MotionEvent.ACTION_UP:
                          PointerEvent event = new PointerEvent();
                          event.x = (int)ev.getX() < 0 ? 0 : (int)ev.getX();
                          event.y = (int)ev.getY() >= 0 ? (int)ev.getY() : 0;
                          handleTouchUp(event);
                          break;
                 case MotionEvent.ACTION_DOWN:
                          TouchDownEvent dn = new TouchDownEvent();
                          dn.x = (int)ev.getX();
                          dn.y = (int)ev.getY();
                          handleTouchDown(dn);
                         
                          break;
         }
		 
		return super.dispatchTouchEvent(ev);
	};

	public void hide() {
		super.hide();
	};

	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		// Layout has to run before the view is sized, because the view's layout params take
		// dialogRect's width and height; the layout and view ids are looked up by resource name.
		this.setContentView(StringUtil.getResourceId(context, "R.layout.exmobi_alert_custom_dialog"));
		//设置弹出框属性
		layout();
		
		this.setCanceledOnTouchOutside(false);
		
		
		dialogView = (AlertCustomDialogLinearView)this.findViewById(StringUtil.getResourceId(context, "R.id.exmobi_alert_customlinear"));
		dialogView.setAttribute(type,title , displayMessage, this);
		
		FrameLayout.LayoutParams lp ;
		lp = (FrameLayout.LayoutParams)dialogView.getLayoutParams();
		lp.width = dialogRect.width;
		lp.height = dialogRect.height;
		dialogView.setLayoutParams(lp);
	
	}
	
	/**
	 * The back key is consumed on both down and up, so it never closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	            return true;
	        }   
             else {
	           
	            return super.onKeyUp(keyCode, event);
	        }
	}

	/**
	 * Showing is skipped when a dialog with the same non-empty message is already up. For example,
	 * of two alerts both saying X, only the first appears until it is cancelled or dismissed.
	 */
	public void show() {
		
		if (showing == true && shownMessage != null && shownMessage.length()>0 && message.equals(shownMessage)) {
		}else {
			super.show();
			showing = true;
			shownMessage = message;
		}
		
	}
}
