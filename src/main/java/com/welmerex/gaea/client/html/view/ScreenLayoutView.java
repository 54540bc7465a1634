/*
 * Container element that serves as a page's screen-level root. Its screen size comes from the
 * page's fixed size when both dimensions are positive, and otherwise from the page's content size.
 * Layout clears the left, right and bottom padding, measures every child against the given size or
 * the page content size, and lays the children out in rows. For element type 3 with children, it
 * then copies the resulting frame size back into the page's content size. Pointer and touch-down
 * events go to the superclass but are always reported as handled, while move events are declined.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

public class ScreenLayoutView extends ContainerElement {

    public boolean loadingFlag;
    /**
     * Stays -1 until setSelectedIndex is called; this class only stores and returns it.
     */
    private int selectedIndex = -1;
    
    public ScreenLayoutView(DomNode nodeDefine) {
        super(nodeDefine);
        // Sets bit 0 of the inherited flags before init runs.
        flags = flags | 1;
        initLayout();
    }

    private void initLayout() {
        init();
    }

    /**
     * Type 0 asks for the width and any other type for the height. A fixed size of 320x0 is
     * ignored because its height is not positive, so the content size is returned instead.
     */
    @Override
    public int getScreenSize(int type, Context hostContext) {
        HtmlPage page = getPage();
        if (page.fixedSize.width > 0 && page.fixedSize.height > 0) {
            if (type == 0) {
                return page.fixedSize.width;
            } else {
                return page.fixedSize.height;
            }
        } else {
            if (type == 0) {
                return page.contentSize.width;
            } else {
                return page.contentSize.height;
            }
        }
    }

    @Override
    public void layout(int nWidth, int nHeight, int autoWidth, int autoHeight,
            Context hostContext) {
        // the top padding is left as it is
        padding.left = padding.right = padding.bottom = 0;
        int childCount = getChildCount();     
        for (int i = 0; i < childCount; i++) {
            PageView child = getChild(i);
            // Children of type 129 get a height attribute taken from this view's measuredHeight
            // from the previous layout, scaled by StringUtil.scale, before they are measured.
            if (child.getElementType() == 129) {
            	child.heightAttr.setValue(StringUtil.scale(measuredHeight)+"");
            }
            // Both dimensions must be positive to measure against them; otherwise the page content
            // size minus padding is the bound. Only the top padding can be non-zero here, so for
            // 480x800 with top padding 40 a child is measured at 480x760.
            if (nWidth > 0 && nHeight > 0) {
                    child.measure(new Size(nWidth, nHeight-this.padding.top - this.padding.bottom), hostContext);
            } else {
                HtmlPage page = getPage();
                child.measure(new Size(page.contentSize.width - this.padding.left - this.padding.right, 
                        page.contentSize.height - this.padding.top
                                - this.padding.bottom), hostContext);
            }
       
        }
        // The width is fixed before layoutChildren so the rows use the full width less padding;
        // frameSize.height is read only after layoutChildren and setContentHeight have run.
        frameSize.width = nWidth;
        int nContentWidth = Math.max(nWidth - this.padding.left - this.padding.right, 0);
        // Old rows are dropped so that each layout starts from an empty line list.
        lines.clear();
        layoutChildren(nContentWidth, hostContext);
        // With nHeight zero or negative, no explicit content height is set.
        if (nHeight > 0) {
            setContentHeight(Math.max(nHeight - this.padding.top
                    - this.padding.bottom, 0));
        }
        measuredWidth = frameSize.width;
        measuredHeight = frameSize.height;
        // Only a type 3 element with at least one child writes its size into the page, so later
        // getScreenSize calls without a fixed size see this layout's size.
        if (getChildCount() != 0 && getElementType() == 3) {
            HtmlPage page = getPage();
            page.contentSize.width = frameSize.width;
            page.contentSize.height = frameSize.height;
        }
    }

    @Override
    public void draw(Canvas2 canvas, Rect2 clip, Context hostCtx,
            DrawContext drawContext) {
        super.draw(canvas, clip, hostCtx, drawContext);

    }

    @Override
    public boolean onPointer(PointerEvent clickEvent) {
        // The superclass result is ignored; returning true marks the pointer event as consumed.
        super.onPointer(clickEvent);
        return true;
    }

    @Override
    public boolean onMove(MoveEvent moveEvent) {
        // Move events are never handled here and are left to other handlers.
        return false;
    }

    @Override
    public boolean onTouchDown(TouchDownEvent pressEvent) {
        super.onTouchDown(pressEvent);
        return true;
    }

    @Override
    public boolean onKey(KeyEvent2 keyEvent, Context hostContext) {
        return super.onKey(keyEvent, hostContext);
    }

    @Override
    public boolean isScreenContainer() {
        return true;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public boolean setFocus(boolean value) {
        return super.setFocus(value);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onShow() {
        super.onShow();
    }
    
    @Override
    public void onHide() {
        super.onHide();
    }
}
