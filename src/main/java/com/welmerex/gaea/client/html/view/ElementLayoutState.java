/*
 * Holds one element's layout and display state in public fields: four string values, CSS text,
 * class and style, up to three images, three rectangles and an ExtraInfo. The constructor gives
 * the value strings, the rectangles and the extras non-null starting values. release drops those
 * references, so the object must not be used after it.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

public class ElementLayoutState {

    public BlockView layer;

    public short flags;
    public boolean visibleState;
    public boolean enabledState;
    public String id;
    public String valueA;
    public String valueB;
    public String valueC;
    public String valueD;

    public String cssText;
    public String cssClass;
    public String cssStyle;

    public ImageInfo firstImage;
    public ImageInfo secondImage;
    public ImageInfo thirdImage;

    public Rect2 bounds;
    public Rect2 clipBounds;
    public Rect2 tempBounds;

    public ExtraInfo extras;


    /**
     * id, the CSS strings, flags and both booleans keep their Java defaults (null, 0, false).
     */
    public ElementLayoutState() {
        this.valueA = "";
        this.valueB = "";
        this.valueC = "";
        this.valueD = "";
        this.firstImage = null;
        this.secondImage = null;
        this.thirdImage = null;

        this.bounds = new Rect2();
        this.clipBounds = new Rect2();
        this.tempBounds = new Rect2();
        this.extras = new ExtraInfo();
    }

    /**
     * Each non-null image is recycled before its field is cleared; the string and CSS fields are
     * left as they are.
     */
    public void release() {
        this.layer = null;
        this.bounds = null;
        this.clipBounds = null;
        this.tempBounds = null;

        if (this.firstImage != null) {
            this.firstImage.recycle();
            this.firstImage = null;
        }
        if (this.secondImage != null) {
            this.secondImage.recycle();
            this.secondImage = null;
        }
        if (this.thirdImage != null) {
            this.thirdImage.recycle();
            this.thirdImage = null;
        }
        this.extras = null;
    }
}
