/*
 * Draws a menu button that expands to show its child items along a vertical line, a horizontal
 * line or a circular arc, and opens the link of a tapped item. initStyle reads the layout and
 * direction from the node's attributes when the view is built. initItems builds one HandSignSlot
 * per child node and loads its icons. The first drawContent loads the CSS style and runs
 * layoutItems, which places the button and items in absolute coordinates. onTouchMove toggles the
 * menu when the button is pressed, and onClick later handles taps on open items; both read the
 * shared expanded, hideLabels and bounds fields.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

/**
 * 动画展开导航菜单, 子项按圆形、纵向或横向排列 (circle|linev|lineh),
 * 方向为 up|down|left|right; 圆形布局使用 startangle / endangle。
 */
public class AnimationMenuView extends PageView{
   
    /**
     * Chosen once in initStyle; loadStyle reads it to pick the default radius.
     */
    public LayoutType layoutType;
    /**
     * Set only for the linev and lineh layouts; it stays null for circle, where the start and end
     * angles decide placement.
     */
    public Direction direction;
    public Drawable menuDrawable;
    public Drawable overlayDrawable;
    /**
     * Length of the line the items spread over; taken from the style width, or scale(280) when the
     * style gives none.
     */
    public int menuSize;
    /**
     * For circle this is the arc radius; for linev it is the distance between the items and the
     * button. Defaults are scale(120) for circle and scale(65) for linev.
     */
    public int radius;

    /**
     * Screen position of the last touch-down; onClick compares against it to tell a tap from a
     * drag, then resets it to 0,0.
     */
    Point3 touchPoint = new Point3();

    /**
     * Holds HandSignSlot entries in child-node order; every read casts the entry back.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * True while the items are shown open; only the end of toggleAnimation or an item tap in
     * onClick changes it.
     */
    public boolean expanded;

    /**
     * Label colors for unselected and selected items; drawContent refreshes them from the style on
     * every draw.
     */
    public int normalColor;
    public int selectedColor;
    /**
     * Both are -1 until loadStyle runs; a parsed start outside 0..360 becomes 0, and an end
     * outside 1..360 becomes 180.
     */
    public int startAngle = -1;
    public int endAngle = -1;
    public boolean mixIcon;
    /**
     * Set true while a toggle animation runs, so drawContent draws the items even when the menu is
     * not expanded, while drawItems leaves out their labels.
     */
    public boolean hideLabels;

    /**展开时旋转菜单图标*/
    private boolean rotateOverlay = true;
    /**
     * Menu icon rendered once, turned by -45 degrees, and drawn in place of the plain icon while
     * the menu is expanded.
     */
    public Bitmap rotatedBitmap;

    /**子项的label字体信息*/
    CellMetrics labelFont;
    /**
     * itemSize is the square menu button, itemBox is each item's square, and iconSize is the icon
     * drawn inside a box; layoutChildren replaces all three from the style.
     */
    public int defaultItemSize = StringUtil.scale(56);
    private int defaultItemBox = StringUtil.scale(40);
    private int defaultIconSize = StringUtil.scale(24);
    
    /**替代默认参数的值*/
    public int itemSize = defaultItemSize;
    private int iconSize = defaultIconSize;
    private int itemBox = defaultItemBox;
    /**
     * Centers the icon in its box: a box of 40 with an icon of 24 gives (40-24)/2 = 8 on each
     * axis.
     */
    private int iconOffset = (itemBox - iconSize) / 2;

    /**外框结构 绘制menu图标*/ 
    private Rect2 menuBounds = new Rect2();
    final int labelWidth = 50;
	final int labelPadding = 5;
	
	/**
	 * The label sits just under the item box and reaches 5 scaled units past it on each side. If
	 * scale returned its input, an item at (100,200) with a box of 40 gets a label rect at
	 * (95,244) that is 50 wide and 14 high.
	 */
	private Rect2 computeLabelRect(Rect2 itemRect) {
	        Rect2 rect = new Rect2();
	        rect.x = itemRect.x - StringUtil.scale(5);
	        rect.width = itemBox + StringUtil.scale(5)*2;
	        rect.height = StringUtil.scale(14);
	        rect.y = itemRect.y + itemBox + StringUtil.scale(4);
	
	        return rect;
	}
	
	/*选中item标为true, 其他标为false*/
	private void selectItem(int index) {
        for (int i = 0; i < items.size(); i++) {
            HandSignSlot item = (HandSignSlot)items.get(i);
            if (i == index)
            {
                item.selected = true;
            }
            else
            {
                item.selected = false;
            }
        }
    }
     
	/*绘制子项*/
    private void drawItems(Canvas2 canvas2) {
        int size = items.size();

        for (int i = 0; i < size; i++) {
            HandSignSlot item = (HandSignSlot)items.get(i);

            // 绘制外框
            canvas2.drawDrawable(overlayDrawable, canvas2.getCanvas(), item.bounds, this);

            // 绘制图标
            Rect2 rect = new Rect2(item.bounds);
            rect.width = iconSize;
            rect.height = iconSize;
            rect.x += iconOffset;
            rect.y += iconOffset;

            if (item.selected) {
                if (item.pressedIcon != null) {
                    canvas2.drawDrawable(item.pressedIcon, canvas2.getCanvas(), rect, this);
                }
            } else {
                if (item.normalIcon != null) {
                    canvas2.drawDrawable(item.normalIcon, canvas2.getCanvas(), rect, this);
                }
            }

            // 绘制标签
            if (hideLabels == false && mixIcon && item.subText != null && item.subText.length() > 0) {
                Rect2 rect2 = computeLabelRect(item.bounds);
                if (item.selected) {
                    canvas2.drawText(item.subText, selectedColor, rect2, 50, 0, labelFont, -1);
                } else {
                    canvas2.drawText(item.subText, normalColor, rect2, 50, 0, labelFont, -1);
                }
            }
        }
    }

    /**
     * The default label colors are set before initStyle runs; loadStyle and drawContent later let
     * style colors replace them.
     */
    public AnimationMenuView(DomNode node) {
    	super(node);
    	normalColor = Color.parseColor("#bababa");
    	selectedColor = Color.parseColor("#ff8400") ;
    	initStyle();
    }
    /**
     * Reads node attributes only; the values that come from CSS (sizes, angles, colors) wait for
     * loadStyle.
     */
    public void initStyle(){
    	// 字体信息
        int fontSize = ResUtil.getInstance().getFontSize(16);
        labelFont = new CellMetrics(8, fontSize);
        //样式
        StyleAttributes attrs = getStyleAttributes();
        // Decides whether the expanded menu icon is drawn rotated; the default is true.
        rotateOverlay = attrs.getBoolean(718, true);
  
       //icon 和 mix 替换，根据icon是否存在文字显示
        String iconStr =  attrs.getString(663, "icon");
        // Any value other than "mix" keeps the items icon-only.
        if (iconStr.equalsIgnoreCase("mix")) { 
           mixIcon = true;//显示文字
        }
        String layoutStr = attrs.getString(666, "lineh");  
        String def = null;
        // The menu icon comes from the node's URL attribute when it loads, otherwise from the
        // bundled drawable resource.
        String url = attrs.getString(258, "");
        if (url != null && url.length() > 0) {
            url = resolveUrl(url, "");
            menuDrawable = GaeaManager.viewManager.loadDrawable(url, HtmlPage.getCounter());
        }
        if (menuDrawable== null){
        	menuDrawable =GaeaManager.getAppContext().getResources().getDrawable(StringUtil.getResourceId(GaeaManager.getAppContext(), "R.drawable.exmobi_animationmenu_menu"));
        }
        // An unknown layout string falls back to lineh. Circle leaves def null, so no direction is
        // read for it.
        if (layoutStr.equalsIgnoreCase("circle")) {
            	layoutType = LayoutType.circle;
            } else if (layoutStr.equalsIgnoreCase("linev")) {
            	layoutType = LayoutType.linev;
            	
            	def = "up";
            } else {
            	layoutType = LayoutType.lineh;
            	def = "right";

            }
            if (def != null) {
                String dir = attrs.getString(303, def);
                switch (layoutType) {
                // For linev the default direction is up, and any unknown value also maps to up.
                case linev:
                    if (dir.equalsIgnoreCase("down")) {
                        direction = Direction.down;
                    } else if (dir.equalsIgnoreCase("left")) {
                        direction = Direction.left;
                    } else if (dir.equalsIgnoreCase("right")) {
                        direction = Direction.right;
                    } else {
                        direction = Direction.up;
                    }
                    break;
                // For lineh the default direction is right, and any unknown value also maps to
                // right.
                case lineh:
                    if (dir.equalsIgnoreCase("left")) {
                        direction = Direction.left;
                    } else if (dir.equalsIgnoreCase("down")) {
                        direction = Direction.down;
                    } else if (dir.equalsIgnoreCase("up")) {
                        direction = Direction.up;
                    } else {
                        direction = Direction.right;
                    }
                    break;
                default:
                    break;
                }
            }
	}
    /**
     * Moves the items in four steps, each shifting every item by a fifth of its offset and posting
     * an animationStep event so the view redraws. layoutItems then puts the items back at their
     * final positions. Offsets are taken from the current item and button bounds, so layoutItems
     * must have run first. Callers set hideLabels true before calling, so the items are drawn
     * while they move.
     */
    private void toggleAnimation() {
    	int s = items.size();
        int ox[] = new int[s];
        int oy[] = new int[s];
       
        for (int i = 0; i < s; i++) {
            HandSignSlot item = (HandSignSlot)items.get(i);
            // Offset of each item box's corner from the button's corner, measured from the
            // laid-out positions.
            ox[i] = item.bounds.x + itemBox - (menuBounds.x + itemSize);
            oy[i] = item.bounds.y + itemBox - (menuBounds.y + itemSize);

            // For lineh the offset across the line is cleared, so the items slide only along it.
            if (layoutType == LayoutType.lineh) {
                if (direction == Direction.up || direction == Direction.down) {
                    ox[i] = 0;
                } else if (direction == Direction.right || direction == Direction.left) {
                    oy[i] = 0;
                }
            }

        }
        if (expanded) {
            // 收起
            for(int s2=0;s2<4;s2++){

            // Collapsing: the items start at their laid-out places and move toward the button;
            // ceil rounds each step up.
            for (int i = 0; i < s; i++) {
                HandSignSlot item = (HandSignSlot)items.get(i);
                item.bounds.x -= (int) Math.ceil(1.0 * ox[i] / 5) ;
                item.bounds.y -= (int) Math.ceil(1.0 * oy[i] / 5) ;
            }
            NavigationEvent event=new NavigationEvent();
			event.source = null;
			event.page=getPage();
			event.animationStep=true;
			GaeaManager.getInstance().switchPage(event);
            }

        } else {
            // 展开
        	 for (int i = 0; i < s; i++) {
                 HandSignSlot item = (HandSignSlot)items.get(i);
                 item.bounds.x =  menuBounds.x + (itemSize - itemBox) / 2;
                 item.bounds.y =  menuBounds.y + (itemSize - itemBox) / 2;
             }
        	 for(int s2=0;s2<4;s2++){

            for (int i = 0; i < s; i++) {
            	
                HandSignSlot item = (HandSignSlot)items.get(i);
               
                item.bounds.x +=(int) Math.round(1.0 * ox[i] / 5) ;
                item.bounds.y +=(int) Math.round(1.0 * oy[i] / 5) ;
            }
            NavigationEvent event=new NavigationEvent();
			event.source = null;
			event.page=getPage();
			event.animationStep=true;
			GaeaManager.getInstance().switchPage(event);
            }
        }
        
        // The order matters: labels come back on, positions return to the full layout, the state
        // flips, and a plain event without animationStep asks for the final redraw.
        hideLabels = false;
        layoutItems(viewRect.x, viewRect.y);
        expanded = !expanded;
        NavigationEvent evt=new NavigationEvent();
    	evt.source = null;
    	evt.page=getPage();
    	GaeaManager.getInstance().switchPage(evt);
    	
    }

    /**
     * Reads the values that come from CSS. It is called from initItems and again on the first
     * draw, and the overlay is loaded only on the first call.
     */
    private void loadStyle() {
    	 if (overlayDrawable == null) {
               // The overlay URL comes from the icon-overlay style property, with the bundled
               // resource as fallback.
               String url = style.getProperty("icon-overlay");
               if (url != null && url.length() > 0) {
                   url = CssUtil.parseUrl(url);
                   url = resolveUrl(url, "");
                   overlayDrawable = GaeaManager.viewManager.loadDrawable(url, HtmlPage.getCounter());
               }
               if(overlayDrawable == null){
            	   overlayDrawable = GaeaManager.getAppContext().getResources().getDrawable(StringUtil.getResourceId(GaeaManager.getAppContext(), "R.drawable.exmobi_animationmenu_overlay"));
        	   		}

           }
        
        normalColor = style.getColor(normalColor, false);
        selectedColor = style.getSelectedColor(selectedColor, false);
        // The style width becomes menuSize; -1 means none was given, and scale(280) replaces it
        // below.
        menuSize = style.getWidth(AppConfig.getInstance().referenceSize, -1);
       
        // A missing or non-numeric value makes parseInt throw, which leaves the previous value in
        // place for the range check to correct: the initial -1 start becomes 0.
        String anglestr = (String)style.properties.get("startangle");
        try {
            startAngle = Integer.parseInt(anglestr);
        } catch (NumberFormatException e) {
        }
        if (startAngle > 360 || startAngle < 0) {
            startAngle = 0;
        }
        anglestr = (String)style.properties.get("endangle");
        try {
            endAngle = Integer.parseInt(anglestr);
        } catch (NumberFormatException e) {
        }
        // Example: with no endangle the value stays -1 and becomes 180, so the default arc runs
        // from 0 to 180 degrees.
        if (endAngle > 360 || endAngle <= 0) {
            endAngle = 180;
        }
        if (menuSize <= 0) {
        	menuSize = StringUtil.scale(280);
        }

        // The style height becomes radius; the lineh layout does not use it.
        radius = style.getHeight(AppConfig.getInstance().referenceSize, -1);
        
        if (LayoutType.circle == layoutType) {
        	layoutType = LayoutType.circle;
            if (radius <= 0) {
                radius = StringUtil.scale(120);
            }
        } else if (LayoutType.linev == layoutType) {
            if (radius <= 0) {
                radius = StringUtil.scale(65);
            }
            layoutType = LayoutType.linev;
        }
    }
    
    /**
     * Returns the size computed in layoutChildren: the width for index 0, the height for any other
     * index.
     */
    @Override
	public int measureSize(int dimension_index, Context context) {
    		return(0==dimension_index)?measuredWidth:measuredHeight;
	}

    @Override
	public void layoutChildren(int dimension_index, int startIndex,int startpos, int width,Context context) {
    	// 	根据样式设置itemSize， iconSize， itemBox
    		itemSize = style.getItemSize(defaultItemSize, dimension_index);
	        int ss = style.getIconWidth(-1, dimension_index);
	        iconSize = ss <= 0 ? defaultIconSize : ss;

	        itemBox = style.getItemBoxSize(dimension_index, defaultItemBox);
	        iconOffset = (itemBox - iconSize) / 2;
	        
	        int size = items.size();

	        // With no items, only the button is measured.
	        if (size <= 0)
	        {
	        	measuredWidth = itemSize;
	        	measuredHeight = itemSize;
	            return;
	        }

	        switch (layoutType) {
	        // For linev, one side is the line length and the other spans from the button to the
	        // items. With radius 65, itemSize 56 and box 40 that span is 65+28+20 = 113.
	        case linev:
	            if (direction == Direction.up || direction == Direction.down) {
	            	measuredWidth = menuSize;
	            	measuredHeight = radius + itemSize / 2 + itemBox / 2;
	            } else {
	               	measuredWidth = radius + itemSize / 2 + itemBox / 2;
	            	measuredHeight = menuSize;
	            }
	            break;
	        // For lineh the button and the items share one row or column, so its thickness is
	        // itemSize.
	        case lineh:
	            if (direction == Direction.up || direction == Direction.down) {
	               	measuredWidth = itemSize;
	            	measuredHeight = menuSize;
	            } else {
	               	measuredWidth = menuSize;
	            	measuredHeight = itemSize;
	            }
	            break;

	        // 圆形情况下的尺寸
	        case circle:
	            Point3 startPt = new Point3();
	            startPt.x = -(int)(radius * Math.cos(startAngle));
	            startPt.y = (int)(radius * Math.sin(startAngle));

	            Point3 endPt = new Point3();
	            endPt.x = -(int)(radius * Math.cos(endAngle));
	            endPt.y = (int)(radius * Math.sin(endAngle));

	            // 因为要考虑item的大小，简单计算为半径的两倍
	            measuredWidth = radius * 2 + itemBox;
	            measuredHeight = radius * 2 + itemBox;
	            break;
	        default:
	            break;
	        }
	        
	    }

    /**
     * padding is the content rectangle and becomes viewRect, the origin used by the hit tests.
     * Style loading and layout happen only on the first draw.
     */
    @Override
	public void drawContent(Canvas2 canvas2,Rect2 padding,Context context,DrawContext drawcontext) {
    	normalColor = style.getColor(normalColor, false);
        selectedColor = style.getSelectedColor(selectedColor, false);
        viewRect.set(padding);
    	if (!styleLoaded) {
            loadStyle();
            layoutItems(padding.x, padding.y);
            styleLoaded = true;
        }
        // The rotated bitmap is built once, at the button size that applies at that time.
        if (rotateOverlay && rotatedBitmap == null) {
        	Matrix matrix = new Matrix();
            matrix.postRotate(-45, menuBounds.width / 2.0f, menuBounds.height / 2.0f);
            rotatedBitmap = Bitmap.createBitmap(menuBounds.width, menuBounds.height, Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(rotatedBitmap);
        	c.setMatrix(matrix);
        	Canvas2 cc = new Canvas2(context, menuBounds.width, menuBounds.height, c);
            cc.drawDrawable(menuDrawable, c, new Rect2(0, 0, menuBounds.width, menuBounds.height), this);
        }
        // Items are drawn before the button so the button stays on top. They show when the menu is
        // expanded, or while hideLabels marks a running animation.
        if (expanded) {
            drawItems(canvas2);
        } else {
            if (hideLabels) {
                drawItems(canvas2);
            }
        }

        if (expanded) {
            if (rotateOverlay && rotatedBitmap != null) {
                Rect rect = new Rect();
                rect.set(menuBounds.x, menuBounds.y, menuBounds.getRight(), menuBounds.getBottom());
        		canvas2.drawBitmap(rotatedBitmap, null, rect);
            } else if (menuDrawable != null) {
                canvas2.drawDrawable(menuDrawable, canvas2.getCanvas(), menuBounds, this);
            }
        } else {
            if (menuDrawable != null) {
                canvas2.drawDrawable(menuDrawable, canvas2.getCanvas(), menuBounds, this);
            }
        }
	}


    /**初始化动画菜单子项*/
    @Override
    public void initItems(PageView view, Context context) {
      
    	// The style is loaded before the items so that menuSize and radius are set; each child
    	// node becomes one HandSignSlot.
    	super.initItems(view, context);
        loadStyle();
    	DomNode node = domNode;
        final int size=node.getChildCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HandSignSlot item = new HandSignSlot(this);
                DomNode current = node.getChild(i);
                item.text = current.attributes.getString(228, "");
                item.subText = current.attributes.getString(251, "");
                item.hint = current.attributes.getString(216, "");
                // key is the link target and defaults to "_blank"; hint holds the URL that
                // openItemLink opens.
                item.key = current.attributes.getString(234, "_blank");
                String url = current.attributes.getString(258, "");
                if (url != null && url.length() > 0) {
                    url = resolveUrl(url, "");
                    item.normalIcon = GaeaManager.viewManager.loadDrawable(url, HtmlPage.getCounter());
                }
                url = current.attributes.getString(665, "");
                if (url != null && url.length() > 0) {
                    url = resolveUrl(url, "");
                    item.pressedIcon = GaeaManager.viewManager.loadDrawable(url, HtmlPage.getCounter());
                }
                // When there is no pressed icon, the normal icon also serves for the selected
                // state.
                if (item.pressedIcon == null) {
                    item.pressedIcon = item.normalIcon;
                }
                items.add(item);
            }
        }
    }
    
	/**
	 * Does nothing when the item has no hint. handleScriptUrl gets the first chance at the URL; if
	 * it declines, the URL becomes a PageLink whose target is parsed from key.
	 */
	void openItemLink(HandSignSlot slot) {
        if (slot.hint != null && slot.hint.length() > 0) {
            String url = resolveUrl(slot.hint, "");
            HtmlPage page = getPage();
            if (handleScriptUrl(url) == false) {
            				 	
		        	short l= StringUtil.parseTarget(slot.key);
		        
		        	PageLink link=new PageLink(
		        			url,
		        			l,
		        			page.appId
		        			);
		        
                if (link != null) {
                    page.handleUrl(link, this, false, GaeaManager.getAppContext());
                }
            }
        }
    }

    /**
     * A touch that drifted more than itemBox on either axis since touch-down counts as a drag and
     * is declined.
     */
    @Override
	public boolean onClick(PointerEvent e) {
        if (isClickBlocked(e.x, e.y)) {
            return true;
        }
        boolean moved = Math.abs(e.x - touchPoint.x) > itemBox
                || Math.abs(e.y - touchPoint.y) > itemBox;
        touchPoint.set(0, 0);
        if (moved) {
            return false;
        }
        
       
        final int x = e.x - viewRect.x;
        final int y = e.y - viewRect.y;
        // Bounds are shifted by viewRect to be view-relative, as the event's coordinates are made
        // above. A tap on the menu button is only consumed, because onTouchMove already toggled
        // the menu on touch-down.
        Rect2 rect = new Rect2(menuBounds);
        rect.x -= viewRect.x;
        rect.y -= viewRect.y;
        if (rect.contains(x, y)) {
        	return true;
        } else {
            for (int i = 0; i < items.size(); i++) {
                HandSignSlot item = (HandSignSlot)items.get(i);
                rect.set(item.bounds);
                rect.x -= viewRect.x;
                rect.y -= viewRect.y;
                // An item tap counts only while the menu is expanded: the menu closes, the item
                // becomes selected, a redraw is requested, and then the item's link opens.
                if (rect.contains(x, y)&&expanded ) {
                	expanded =false;//关闭菜单
                	selectItem(i);
                	NavigationEvent evt=new NavigationEvent();
                	evt.source = null;
                	evt.page=getPage();
                	GaeaManager.getInstance().switchPage(evt);
                	openItemLink(item);
                    return true;
                }
            }
        }
        return false;
       
    }

    @Override
	public boolean onScrollStart(MoveEvent e) {
        // Sets the scrolling flag and returns false, so the move still passes on.
        scrolling = true;
        return false;
    }

    /**
     * Stores the touch-down point for onClick. A press on the button toggles the menu at once,
     * with hideLabels set so the items are drawn during the animation. A press on an open item is
     * claimed here and acted on in onClick.
     */
    @Override
	public boolean onTouchMove(TouchDownEvent e) {
        scrolling = false;
        touchPoint.x = e.x;
        touchPoint.y = e.y;
        
        
        final int x = e.x - viewRect.x;
        final int y = e.y - viewRect.y;
        Rect2 rect = new Rect2(menuBounds);
        rect.x -= viewRect.x;
        rect.y -= viewRect.y;
        if (rect.contains(x, y)) {
        	hideLabels =true;
            toggleAnimation();
        	return true;
        } else {
            for (int i = 0; i < items.size(); i++) {
                HandSignSlot item = (HandSignSlot)items.get(i);
                rect.set(item.bounds);
                rect.x -= viewRect.x;
                rect.y -= viewRect.y;
                if (rect.contains(x, y)&&expanded ) {
                	//此处功能在点击时已经实现
                	return true;
                }
            }
        }
        return false;
    }

    /*按布局方向偏移坐标*/
    public Point2 computeHitPoint(int x, int y) {
        Point2 point = new Point2(x, y);
        int size = items.size();
        if (size == 0) {
            return point;
        }

        switch (layoutType) {
        case linev:
            if (direction == Direction.up) {
                point.x = x - (menuSize - itemSize) / 2;
                point.y = y - (radius + itemSize / 2 + itemBox / 2 - itemSize);
            } else if (direction == Direction.right) {
                point.y = y - (menuSize - itemSize) / 2;
            } else if (direction == Direction.down) {
                point.x = x - (menuSize - itemSize) / 2;
            } else if (direction == Direction.left) {
                point.x = x - (radius + itemSize / 2 + itemBox / 2 - itemSize);
                point.y = y - (menuSize - itemSize) / 2;
            }

            break;
        case lineh:
            if (direction == Direction.up) {
                point.y = y - (menuSize - itemSize);
            } else if (direction == Direction.left) {
                point.x = x - (menuSize - itemSize);
            }
            break;

        case circle:
            // 圆心
            point.x = x - (radius + itemBox / 2 - itemSize / 2);
            point.y = y - (radius + itemBox / 2 - itemSize / 2);
            break;
        default:
            break;
        }
        return point;
    }
    
    
    /*布局子项*/
    public void layoutItems(int x, int y) {
        menuBounds.width = itemSize;
        menuBounds.height = itemSize;

        // deltaI/2 centers a box across a row as thick as the button: (56-40)/2 = 8.
        int deltaI = (itemSize - itemBox);

        int size = items.size();
        if (size == 0) {
            menuBounds.x = x;
            menuBounds.y = y;
            return;
        }

        switch (layoutType) {
        case linev:
            // For linev the items spread evenly over menuSize, with the first and last at the two
            // ends. Example: 280 with three boxes of 40 gives a gap of (280-120)/2 = 80 and boxes
            // at 0, 120 and 240.
            int gap = size > 1 ? (menuSize - itemBox * size) / (size - 1) : 0;
            if (direction == Direction.up) {
                menuBounds.x = x + (menuSize - itemSize) / 2;
                menuBounds.y = radius + y + itemSize / 2 + itemBox / 2 - itemSize;

                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x = (itemBox * i + x + i * gap);
                    item.bounds.y = (y);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            } else if (direction == Direction.right) {
                menuBounds.x = x;
                menuBounds.y = y + (menuSize - itemSize) / 2;

                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x = (radius + x + itemSize / 2 + itemBox / 2 - itemBox);
                    item.bounds.y = (itemBox * i + y + i * gap);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            } else if (direction == Direction.down) {
                menuBounds.x = (x + (menuSize - itemSize) / 2);
                menuBounds.y = y;

                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x =  (itemBox * i + x + i * gap);
                    item.bounds.y = (radius + y + itemSize / 2 + itemBox / 2 - itemBox);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            } else if (direction == Direction.left) {
                menuBounds.x = (radius + x + itemSize / 2 + itemBox / 2 - itemSize);
                menuBounds.y = (y + (menuSize - itemSize) / 2);
                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x = (x);
                    item.bounds.y = (itemBox * i + y + i * gap);
                    item.bounds.width =(itemBox);
                    item.bounds.height =(itemBox);
                }
            }
            break;
        case lineh:
            // For lineh the button comes first, then each item is preceded by a gap. Example: 280
            // with three boxes and a button of 56 gives a gap of (280-120-56)/3 = 34 and boxes at
            // 90, 164 and 238.
            gap = (menuSize - itemBox * size - itemSize) / size;
            if (direction == Direction.up) {
                menuBounds.x = x;
                menuBounds.y = menuSize + y - itemSize;

                for (int i = 0; i < size; i++) {
                    // Up and left place the items in reverse list order, so the first item ends up
                    // nearest the button.
                    HandSignSlot item = (HandSignSlot)items.get(size - 1 - i);
                    item.bounds.x = (deltaI / 2 + x);
                    item.bounds.y = ((itemBox + gap) * i + y);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            } else if (direction == Direction.right) {
                menuBounds.x = x;
                menuBounds.y = y;

                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x = (itemSize + x + (i + 1) * gap + itemBox * i);
                    item.bounds.y = (deltaI / 2 + y);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            } else if (direction == Direction.down) {
                menuBounds.x = (x);
                menuBounds.y = (y);

                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(i);
                    item.bounds.x =(deltaI / 2 + x);
                    item.bounds.y =(itemSize + y + (i + 1) * gap + itemBox * i);
                    item.bounds.width =(itemBox);
                    item.bounds.height =(itemBox);
                }
            } else if (direction == Direction.left) {
                menuBounds.x = menuSize + x - itemSize;
                menuBounds.y = y;
                for (int i = 0; i < size; i++) {
                    HandSignSlot item = (HandSignSlot)items.get(size - 1 - i);
                    item.bounds.x = ((itemBox + gap) * i + x);
                    item.bounds.y = (deltaI / 2 + y);
                    item.bounds.width = (itemBox);
                    item.bounds.height = (itemBox);
                }
            }
            break;
        case circle:
            // Positions the button so its middle lies on the circle center, at radius + box/2 from
            // the origin.
            menuBounds.x = (radius + itemBox / 2 - itemSize / 2 + x);
            menuBounds.y = (radius + itemBox / 2 - itemSize / 2 + y);

            // Angles spread evenly from start to end, and 0.0174532925199 converts degrees to
            // radians. Example: radius 120, an arc from 0 to 180 and three items give boxes at
            // (0,120), (120,0) and (240,120) from the origin, an arc above the button.
            double step = size > 1 ? 1.0 * (endAngle - startAngle) / (size - 1) : 0;
            double angle = startAngle;

            for (int i = 0; i < size; i++) {
                angle = startAngle + i * step;
                int ox = (int)(radius * Math.cos(0.0174532925199 * angle));
                int oy = (int)(radius * Math.sin(0.0174532925199 * angle));

                HandSignSlot item = (HandSignSlot)items.get(i);
                item.bounds.x = (radius - ox + x);
                item.bounds.y = (radius - oy + y);
                item.bounds.width = (itemBox);
                item.bounds.height = (itemBox);
            }

            break;
        default:
            break;
        }
    }

    /**
     * Closes an open menu with the same animation a tap uses; does nothing when the menu is
     * already collapsed.
     */
    public void collapse() {
    	if(expanded){
            hideLabels =true;
            toggleAnimation();
    	}
    }


    /**
     * Releases both drawables, recycles the rotated bitmap, and clears the item list and sets it
     * to null.
     */
    @Override
	public void onDestroy() {
       super.onDestroy();
       menuDrawable=null;
       overlayDrawable=null;
       if(rotatedBitmap!=null){
    	   rotatedBitmap.recycle();
    	   rotatedBitmap=null;
       }
       if(items!=null){
    	   items.clear();
    	   items=null;
       }
    }
}
