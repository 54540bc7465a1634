/*
 * A container element whose settings come from numbered attributes read at construction, with
 * separate position-mode keys for landscape and portrait. layout lays out the children inside the
 * padded width and takes the height from the style when the style gives one. For element type 3
 * with children, layout also copies its size to the page. applyPosition and applyAlignment turn
 * the position modes into style alignment. applyPosition also computes offsetBox from sizeBox (set
 * by setSize) and contentSize, so setSize and layout should run before it. getContentHtml rebuilds
 * inner HTML from the child nodes when it holds a table cell.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;

public class PageLayout extends ContainerElement {	
    public int viewWidth;
    public int viewHeight;	
    public int minWidth;
    public int minHeight;	
    public int scrollPos;
    public String defaultText;
    public int defaultSize;
    public int posModeX;
    public int posModeY;
    public Point2 contentBox;
    public Size sizeBox;
    public Point2 offsetBox;
    
	public PageLayout(DomNode node) {
		super(node);
		
		initFields();
		
		contentBox = new Point2();
		offsetBox = new Point2();
		sizeBox = new Size();
	}
	
	private void initFields(){
		readCommonAttributes();
		
		defaultText = DownloadView.getStringAttribute(335, "");
		defaultSize = DownloadView.getIntAttribute(336, 0);
		minWidth = DownloadView.getIntAttribute(207, 1);
	    // A stored 0 is raised to 1; any other value, negatives included, is kept.
	    if( minWidth == 0 ){
	    	minWidth = 1;
	    }
	    minHeight = DownloadView.getIntAttribute(208, 1);
	    if( minHeight == 0 ){
	    	minHeight = 1;
	    }
	    // The orientation is checked only here, at construction. A value of -1 marks a mode as
	    // unset, and applyPosition or applyAlignment fill it in later.
	    if ( AppConfig.getInstance().isLandscape ) {
	    	posModeX = DownloadView.getIntAttribute(337, -1);
	    	posModeY = DownloadView.getIntAttribute(338, -1);
	    } else {
	    	posModeX = DownloadView.getIntAttribute(339, -1);
	    	posModeY = DownloadView.getIntAttribute(340, -1);
	    }	    
	}		
	
	@Override
	public int getFrameSize( int which, Context context ){
		// which is 0 for width and 1 for height; any other value returns 0.
		int i = 0;
		switch ( which ) {
		case 0: // width
			i = contentSize.width;
			break;
		case 1: // height
			i = contentSize.height;
			break;
		}
		return i;
	}

	public void setDisplayMode( int mode ){
		// The display mode is stored in minWidth, and getDisplayMode reads it back, so the two
		// share one field.
		minWidth = mode;
	}

	@Override
	public void layout( int width, int height, int posX,
			int posY, Context context ){
    	contentSize.width = width;
		// For example, width 320 with left and right padding of 10 gives innerWidth 300; a
		// negative result is clamped to 0.
		int innerWidth = width - padding.left - padding.right;
		innerWidth = Math.max(innerWidth, 0);
	    // Old lines are dropped so layoutChildren starts empty.
	    lines.clear();
	    layoutChildren( innerWidth, context );
	    
	    // When height is 0 or less, the content height stays as the child layout left it.
	    if ( height > 0 ) {
	    	int innerHeight = height - padding.top - padding.bottom;
	    	innerHeight = Math.max(innerHeight, 0);
	    	setContentHeight(innerHeight);
	    }
		
	    frameSize.width = contentSize.width;
	    
    	Size localSize1 = new Size();
    	Size localSize2 = new Size();
    	
    	localSize1.height = getAvailableHeight(false);

    	int i = style.getHeight(localSize1.height, -1);

    	// A style height of 0 or more overrides both frame and content height; the default of -1
    	// means the style gives none.
    	if (i >= 0) {
    		frameSize.height = i;
    		contentSize.height = i;
    	} else {
    		frameSize.height = contentSize.height;
    	}

    	// For element type 3 with children, the page's content size follows this element's size.
    	if (getChildCount() != 0 && getElementType() == 3) {
    		HtmlPage page = getPage();
    		page.contentSize.width = contentSize.width;
    		page.contentSize.height = contentSize.height;
    	}
	}

	public void setPosition( Point2 point ){
		contentBox.x = point.x;
		contentBox.y = point.y;
	}

	public void setSize( Size size ){
		sizeBox.width = size.width;
		sizeBox.height = size.height;
	}

	@Override
	public void layoutView( PageView pageView, Context context ){
		super.layoutView( pageView, context );
	}

	public void setViewWidth( int width ){
		viewWidth = width;
	}

	public void setDefaultText( String s ){
	    // Null becomes an empty string, and attribute 228 is kept equal to text.
	    text = s == null ? new String() : s;
	    getAttributes().put( Integer.valueOf(228), text );
	}

	public void setViewHeight( int height ) {
		viewHeight = height;
	}

	public void applyPosition(){
		if ( posModeX < 0 ){
	    	posModeX = style.getTextAlign(0);
		}
	    if ( posModeY < 0 ) {            
	    	posModeY = style.getVerticalAlign(50);
	    }
	    style.setTextAlign( posModeX );
	    style.setVerticalAlign( posModeY );	    
	    Rect2 localRect2 = new Rect2();
	    localRect2.width = sizeBox.width;
	    localRect2.height = sizeBox.height;
	    
	    // 50 centers, 100 aligns to the far edge
	    if ( posModeX == 50 ){
	    	localRect2.x = ((localRect2.width - contentSize.width) / 2);
	    } else if ( posModeX == 100 ) {
	    	localRect2.x = (localRect2.width - contentSize.width);
	    }
	    
	    if ( posModeY == 50 ) {
	    	localRect2.y = ((localRect2.height - contentSize.height) / 2);
	    } else if ( posModeY == 100 ) {
	    	localRect2.y = (localRect2.height - contentSize.height);
	    }
	    
	    offsetBox.x = localRect2.x;
	    offsetBox.y = localRect2.y;
	}	
	
	@Override
	public String getContentText() {
		return this.text;
	}
	
	/**
	 * Passes the orientation to the view's style and fills unset modes with defaults.
	 */
	public void applyAlignment(){
		boolean bool = !AppConfig.getInstance().isLandscape;
	    // Text alignment is used only in portrait.
	    style.setUseTextAlign(bool);
	    if (posModeX >= 0) {
	    	style.setTextAlign(posModeX);
	    } else {
	    	// An unset mode takes the style's current value, while the style itself is set to 0.
	    	posModeX = style.getTextAlign(0);
	    	style.setTextAlign(0);
	    }
	    if (posModeY >= 0){
	    	style.setVerticalAlign(posModeY);
	    } else {
	    	posModeY = style.getVerticalAlign(50);
	    	style.setVerticalAlign(0);
	    }	    
	}
	
	public int getDisplayMode(){
		return this.minWidth;
	  }
	  
	  public int getMinHeight(){
	    return this.minHeight;
	  }	  
	
	@Override
	public void onRefresh(){		
		super.onRefresh();
	  }	  
	  
	  public int getViewWidth(){
	    return this.viewWidth;
	  }
	  
	  public int getViewHeight(){
	    return this.viewHeight;
	  }
	  
	  public Point2 getPosition(){
		  return contentBox;
	  }
	  
	  public Size getSize(){
	    return sizeBox;
	  }
	  
	  @Override
	  public String getContentHtml(){
		  String content = "";
		  // Null or empty inner HTML yields an empty string.
		  if (domNode != null && domNode.innerHtml != null
					&& domNode.innerHtml.length() > 0){
			  
			  // When "<td" appears, innerHtml is replaced by the children's concatenated toHtml
			  // output and stored back on the node, so later calls return that result.
			  if (domNode.innerHtml.indexOf("<td") >= 0) {
				  StringBuffer buffer = new StringBuffer();
				  for (int i = 0; i < domNode.children.size(); ++i) {
					  DomNode node = domNode.children
							  .get(i);
					  buffer.append(node.toHtml());
				  }
				  domNode.innerHtml = buffer.toString();
			  }
			  content = domNode.innerHtml;
		  }		  
		  return content;		  
	  }
}
