/*
 * Lets the user edit a page's handwriting element on a full-screen HandImage surface. onCreate
 * reads the element id from the intent and sizes the surface to the screen width and the screen
 * height less StringUtil.dpToPx(96). It also shares one ViewStyleSizes between the surface and the
 * paint slider. When the id resolves to a HandwritingView on the current window's page, that
 * view's size and colour seed the surface, slider and palette. The rest of onCreate wires the
 * footer icons, colour grid, two mode buttons, OK and back listeners, then sets the orientation
 * and highlights the button for the surface's mode.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.HandwritingView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.ViewStyleSizes;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * Full-screen editor for the HandwritingView whose id is "viewid" in the current page's views.
 * Its line width or font size and its colour seed the drawing surface, slider and palette.
 */
public class HandwritingActivity extends Activity {
    /**
     * First mode button; its background shows the click drawable while the surface is in
     * writeMode.
     */
    public TextView handWriteButton;
    /**
     * Second mode button; it shows the click drawable in any mode other than writeMode.
     */
    public TextView handWriteButtonAlt;
    public HandImage handImage;
    /**
     * One instance, handed to both handImage and paintSlider in onCreate, holding the line width
     * or font size copied from the view.
     */
    public ViewStyleSizes infoConstants;
    /**
     * Null when the id does not resolve to a HandwritingView; in that case no size or colour is
     * copied.
     */
    HandwritingView writingView;
    HandwritingHelper handHelper;
    private GridView colorGrid;
    /**
     * Read from the "viewid" extra and 0 when the intent has no extras; it keys both the HandImage
     * and the page element lookup.
     */
    private int viewId;
    PaintSliderView paintSlider;
    HandLinearLayout colorLayout;
    public ColorGridAdapter colorAdapter = null;
    View.OnClickListener clickListener = new HandwritingClickListener(this);

    private void updateOrientation() {
        if (AppConfig.getDisplayConfig().isLandscape) {
            // 0 and 1 are the platform's landscape and portrait orientation constants, chosen by
            // the display config's isLandscape flag.
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
    }

    /**
     * The slider and palette also give up their layout space.
     */
    public void hideControls() {
        // Both fields are assigned in onCreate, so this must only be called after onCreate has
        // run.
        this.paintSlider.setVisibility(View.GONE);
        this.colorLayout.setVisibility(View.GONE);
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupBase(this);
        ActivityHelper.setupWindow(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing.
            this.viewId = extras.getInt("viewid");
        }
        this.infoConstants = new ViewStyleSizes();
        this.colorAdapter = new ColorGridAdapter(this, this);
        setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_handwriting_layout"));
        // For a 1080x1920 display where StringUtil.dpToPx(96) gives 288, the HandImage bounds and
        // its layout params below both come to 1080x1632, so the surface and its slot agree.
        Rect2 rect2 = new Rect2(0, 0, AppConfig.getDisplayConfig().screenWidth, AppConfig.getDisplayConfig().screenHeight - StringUtil.dpToPx(96));
        this.handImage = new HandImage(this, rect2, this.infoConstants, this.viewId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppConfig.getDisplayConfig().screenWidth, AppConfig.getDisplayConfig().screenHeight - StringUtil.dpToPx(96));
        ((LinearLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwriting_scrollview"))).addView(this.handImage, layoutParams);
        this.paintSlider = (PaintSliderView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwriting_paintslider"));
        this.paintSlider.setInfoConstants(this.infoConstants);
        // The slider follows the mode the HandImage reports, so the two start in the same mode.
        this.paintSlider.setMode(this.handImage.getMode());
        // Looks up the element by viewId in the current window's page; a missing id or a different
        // element type skips the seeding below.
        PageView pageView = (PageView) ((PageManager) EventDispatcher.getInstance().getManager(0)).getCurrentWindow().getPage().elementsByKey.get(Integer.valueOf(this.viewId));
        if (pageView instanceof HandwritingView) {
            this.writingView = (HandwritingView) pageView;
            this.paintSlider.setWritingView(this.writingView);
            // In lineMode the view's colour is an index into colorAdapter.colors and
            // must be in range. In other modes it is passed on as a colour value. The palette
            // selection receives the raw value in both cases.
            if (this.writingView.getMode() == ViewStyleSizes.lineMode) {
                this.infoConstants.setLineWidth(this.writingView.getLineWidth());
                this.handImage.setColor(this.colorAdapter.colors[this.writingView.getColor()]);
            } else {
                this.infoConstants.setFontSize(this.writingView.getFontSize());
                this.handImage.setColor(this.writingView.getColor());
            }
            this.colorAdapter.setSelectedColor(this.writingView.getColor());
        }
        this.colorLayout = (HandLinearLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwriting_color"));
        this.paintSlider.setOnTouchListener(new PaintSliderTouchListener(this));
        ((ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handlewrit_footer_write"))).setOnClickListener(new WriteFooterClickListener(this));
        ((ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handlewrit_footer_delete"))).setOnClickListener(new DeleteFooterClickListener(this));
        ((ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handlewrit_footer_color"))).setOnClickListener(new ColorFooterClickListener(this));
        this.colorGrid = (GridView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwritting_gridView"));
        // A transparent ColorDrawable (colour 0) replaces the grid's selector, so a selected cell
        // shows no default highlight.
        this.colorGrid.setSelector(new ColorDrawable(0));
        this.colorGrid.setAdapter(this.colorAdapter);
        this.colorGrid.setOnItemClickListener(new ColorItemClickListener(this));
        this.handWriteButton = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_hand_write"));
        this.handWriteButton.setOnClickListener(new HandWriteClickListener(this));
        this.handWriteButtonAlt = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_hand_write2"));
        this.handWriteButtonAlt.setOnClickListener(new HandWrite2ClickListener(this));
        ((LinearLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwriting_taskbar_ok"))).setOnClickListener(new TaskbarOkClickListener(this));
        ((TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_handwriting_back"))).setOnClickListener(new BackClickListener(this));
        // Orientation is requested only after the content and all listeners are in place.
        updateOrientation();
        // The "click" drawable marks the active mode: the first button in writeMode, the
        // second otherwise.
        if (this.handImage.getMode() == ViewStyleSizes.writeMode) {
            this.handWriteButton.setBackgroundResource(StringUtil.getResourceId(this, "R.drawable.exmobi_titlebar_ok_click"));
            this.handWriteButtonAlt.setBackgroundResource(StringUtil.getResourceId(this, "R.drawable.exmobi_titlebar_ok"));
        } else {
            this.handWriteButton.setBackgroundResource(StringUtil.getResourceId(this, "R.drawable.exmobi_titlebar_ok"));
            this.handWriteButtonAlt.setBackgroundResource(StringUtil.getResourceId(this, "R.drawable.exmobi_titlebar_ok_click"));
        }
    }
}
