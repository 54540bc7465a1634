/*
 * Shows a page element's text as an Android Toast. The constructor inflates the toast layout and
 * finds its ToastLinearView container. onAttach takes the text from attribute 233, or else from
 * the first child's attribute 201, then calls layoutToast and show. layoutToast runs loadStyle
 * before applyStyle, because applyStyle uses each value loadStyle set as its default, then
 * measures a TextView and adds it to the container. show builds a fresh Toast on each call with
 * the inflated view, placed according to centered and offset.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ToastLinearView;
import com.welmerex.gaea.client.view.ViewFactory;

public class ToastView extends PageView {
	public int duration = 3000;
	public String caption = "";
	String message = "";
	int padding;
	private Toast toast;

	private Context context;

	private View toastView;
	private TextView textView;
	private ToastLinearView toastLayout;

	/**
	 * Top-left offset in pixels, used only when centered is false.
	 */
	public Point3 offset = new Point3();
	public boolean centered = true;
	private int defaultTextSize;
	private int textSize;
	private int textColor;
	/**
	 * Width ratio handed to the container, taken from the element style or else from maxWidth.
	 */
	public double widthRatio;
	/**
	 * 最大宽度占屏幕的百分比
	 */
	private float maxWidth;

	public ToastView(DomNode e, Context context) {
		super(e);
		// Without a context, the top activity is used for inflating, measuring and the Toast.
		if (context != null) {
			this.context = context;
		} else {
			this.context = GaeaManager.getTopActivity();
		}
		initDefaultTextSize(this.context);
		// Margins of 8 on each side, used as raw pixels when the text view is added.
		margin = new Padding(8, 8, 8, 8);

		// This string is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		textView = new TextView(this.context);
		toastView = inflater.inflate(StringUtil.getResourceId(this.context, "R.layout.exmobi_toast_view"), null);
		toastLayout = (ToastLinearView) toastView.findViewById(StringUtil.getResourceId(this.context, "R.id.exmobi_toastlinear"));
		centered = true;

	}

	/**
	 * 
	 * @Title: initDefaultTextSize
	 * @Description:获取默认字体大小
	 * @param context
	 */
	private void initDefaultTextSize(Context context) {
		// A throwaway TextView gives the platform's default text size, rounded by adding 0.5 and
		// truncating (22.6 becomes 23) before normalizing.
		TextView test = new TextView(context);
		test.setText("Exmobi");
		double size = test.getTextSize() + 0.5;
		defaultTextSize = (int) size;
		defaultTextSize = StringUtil.normalizeTextSize(defaultTextSize);
	}

	private void applyGravity() {
		// Called by show after the Toast exists; a centered toast ignores offset.
		if (!centered) {
			toast.setGravity(Gravity.TOP | Gravity.LEFT, offset.x, offset.y);
		} else {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 
	 * @Title: loadStyle
	 * @Description:获取样式文件
	 */
	// 加载样式
	private void loadStyle() {

		// Manager 0 is cast to PageManager; the app of its current window stack picks the style.
		PageManager itm = (PageManager) EventDispatcher.getInstance().getManager(0);

		WindowManager2 label2 = itm.currentStack();

		// Without a current window stack these fields keep their earlier values; an app without a
		// rule for toasts gets the defaults given here.
		if (label2 != null) {
			StyleAttributes attrs = this.getAttributes();
			String style = attrs.getString(203, "");
			// The app's rule for style id 706, narrowed by attribute 203, gives the defaults.
			StyleConfig sc = ViewFactory.getInstance().createView(706, label2.appId, style);
			if (sc != null) {
				maxWidth = sc.style.getWidthRatio(0.7f);
				borderWidth = sc.style.getBorderWidth(StringUtil.dipToPx(4));
				padding = sc.style.getPadding(StringUtil.dipToPx(1));

				fillColor = sc.style.getBackgroundColor(ResUtil.toastBackground, true);
				strokeColor = sc.style.getBorderColor(ResUtil.borderColor, false);
				textColor = sc.style.getColor(ColorConst.textColor, false);
				textSize = sc.style.getTextSize(defaultTextSize, defaultTextSize);

				String align = (String) sc.style.properties.get("location");
				if (align != null && align.trim().length() > 0) {
					Point3 pt = new Point3();
					// When parseLocation returns false, pt holds an offset, scaled here with
					// scaleX and scaleY, and the toast goes to the top-left plus that offset; true
					// centers it.
					boolean ret = StringUtil.parseLocation("location:" + align, pt);
					if (!ret) {
						this.centered = false;
						this.offset.x = StringUtil.scaleX(pt.x);
						this.offset.y = StringUtil.scaleY(pt.y);
					} else {
						this.centered = true;
						this.offset.set(0, 0);
					}
				}
			}
		}

	}

	// 样式适配
	public void applyStyle() {
		// Each value falls back to what loadStyle set, so the element style overrides the app
		// style.
		fillColor = styleAttrs.getBackgroundColor(fillColor, true);
		strokeColor = styleAttrs.getBorderColor(strokeColor, false);
		textColor = styleAttrs.getColor(textColor, false);
		widthRatio = styleAttrs.getWidthRatio(maxWidth);
		borderWidth = styleAttrs.getBorderWidth(borderWidth);
		padding = styleAttrs.getPadding(padding);
		textColor = styleAttrs.getColor(textColor, false);
		textSize = styleAttrs.getTextSize(textSize, defaultTextSize);
		String align = (String) styleAttrs.properties.get("location");
		if (align != null && align.trim().length() > 0) {
			Point3 pt = new Point3();
			boolean ret = StringUtil.parseLocation("location:" + align, pt);
			if (!ret) {
				this.centered = false;
				// Here the offset is converted with dipToPx rather than scaleX and scaleY.
				this.offset.x = StringUtil.dipToPx(pt.x);
				this.offset.y = StringUtil.dipToPx(pt.y);
			} else {
				this.centered = true;
				this.offset.set(0, 0);
			}
		}
		textView.setTextColor(textColor);
		// The size is given in raw pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	public int getDimension(int axis, int dimension) {
		// Passes 0 whatever dimension is asked for.
		return super.getDimension(axis, 0);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setText(String caption) {

		// Takes effect at the next layoutToast.
		this.message = caption;
	}

	public void show() {
		// layoutToast must have run first so that toastView holds the text.
		toast = new Toast(this.context);
		applyGravity();
		toast.setView(toastView);
		toast.show();
	}

	/** The page shows its toast once the toast is in it: its caption, else the text it holds. */
	@Override
	public void onAttach(PageView parent, Context context) {
		super.onAttach(parent, context);
		String text = getAttributes().getString(233, "");
		if (text.length() == 0 && node.getChildCount() > 0) {
			text = node.getChild(0).getAttributes().getString(201, "");
		}
		setText(text);
		layoutToast();
		show();
	}

	public void layoutToast() {
		// Removing first lets layoutToast run again, since adding a TextView that still has a
		// parent throws IllegalStateException.
		if (toastLayout.getChildCount() > 0)
			toastLayout.removeAllViews();

		this.loadStyle();
		this.applyStyle();

		// This local maxWidth is in pixels, not a ratio: if dipToPx(8) is 24, a 1080 px screen
		// gives 1056.
		int maxWidth = AppConfig.getInstance().getScreenWidth() - StringUtil.dipToPx(8);
		int marginLeft = margin.left;
		int marginTop = margin.top;
		int marginRight = margin.right;
		int marginBottom = margin.bottom;

		textView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
		Paint pt = new Paint();
		pt.setTextSize(textSize);
		Paint.FontMetrics fm = pt.getFontMetrics();
		// Descent minus ascent is positive, so the negated value is never above 0 and max makes it
		// exactly 0, adding no extra line spacing.
		float lineSpacing = Math.max(0, 0 - (float) Math.ceil((fm.descent - fm.ascent)));
		textView.setLineSpacing(lineSpacing, 1.0F);
		textView.setText(this.message);
		textView.setGravity(Gravity.CENTER);

		// Adding the size to AT_MOST builds an at-most measure spec, as makeMeasureSpec does for a
		// size in range: 1056 − 16 gives 1040 px.
		int widthMeasureSpec = View.MeasureSpec.AT_MOST + maxWidth - marginLeft - marginRight;
		int heightMeasureSpec = View.MeasureSpec.UNSPECIFIED;
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		int spaceWidth = marginLeft + marginRight;
		// The width includes the margins and is clamped to maxWidth less the margins, so a
		// measured 500 gives 516; padding is then added on each side, so padding 3 makes it 522.
		int viewWidth = textView.getMeasuredWidth() + spaceWidth;
		int viewHeight = textView.getMeasuredHeight();
		int maxviewWidth = maxWidth - marginLeft - marginRight;
		if (viewWidth > maxviewWidth)
			viewWidth = maxviewWidth;

		viewWidth += padding * 2;
		viewHeight += padding * 2;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		para.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		toastLayout.addView(textView, para);
		toastLayout.setAttribute(fillColor, widthRatio, borderWidth, padding, strokeColor);
	}

	@Override
	public void release() {
	}

}
