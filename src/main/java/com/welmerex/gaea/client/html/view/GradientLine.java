/*
 * Draws a horizontal line through the vertical middle of its rect, optionally shaded by a gradient
 * that is faint at both ends and opaque in the centre. Color, thickness and the gradient flag are
 * resolved in layers. The constructor reads a style config chosen by the node's class attribute.
 * attach then lets node attributes override those values, falling back to the view style and
 * finally to built-in defaults. computeGradient places the gradient span within the screen width
 * from the style width and alignment, and measure runs it again. The Paint is set up only on the
 * first draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.style.CssStyle;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

public class GradientLine extends PageView {

	public int lineWidth;

	public boolean gradient;

	public int lineColor;

	public int gradientStartX;
	public int gradientEndX;
	public int maxWidth;

	private Paint paint;

	private int configColor;
	private int configWidth;

	public GradientLine(DomNode node) {
		super(node);
		lineWidth = -1;
		configWidth = -1;
		lineColor = 0;
		configColor = 0;
		preferredSize = new Size(-1, -1);
		gradientStartX = 0;
		gradientEndX = AppConfig.getInstance().getScreenWidth();
		maxWidth = AppConfig.getInstance().getScreenWidth();
		gradient = false;
		paint = new Paint();
		// Loading the config here, before attach, makes configColor and configWidth ready as
		// fallbacks when attach runs.
		loadStyle();
	}

	private void loadStyle() {
		HtmlPage page = getPage();
		// The class string, empty if absent, picks the style config together with the page's
		// appId.
		String cls = getAttributes().getString(
				203, "");
		StyleConfig sc = ViewFactory.getInstance().getStyleConfig(
				53, page.appId, cls);
		// Without a config, configColor stays 0, configWidth -1 and gradient false, which attach
		// treats as unset.
		if(sc != null)
		{
			configColor = sc.style.getColor(0, false);
			configWidth = sc.style.getLineWidth(StringUtil.dipToPx(1));
			gradient = sc.style.isGradient(false);
		}
	}

	// align: 0 = left, 50 = center, 100 = right
	private void computeGradient() {
		// The end and the maximum return to the full screen width on each call before the
		// alignment cases narrow them.
		gradientEndX = AppConfig.getInstance().getScreenWidth();
		maxWidth = AppConfig.getInstance().getScreenWidth();

		if (style != null) {
			int gradientWidth = style.getWidth(maxWidth, -1);
			// align is an inherited field written here; the style's default is 50.
			align = style.getAlign(50);
			// Example with a 1080 px screen and a style width of 600: align 0 gives 0 to 600;
			// align 50 gives a start of (1080-600)/2 = 240 and an end of 840; align 100 gives 480
			// to 1080. A width of 0 or less, or of at least the screen width, leaves the
			// full-width end.
			if (align == 0
					&& gradientWidth > 0 && gradientWidth < maxWidth) {
				gradientEndX = gradientWidth;
			} else if (align == 50
					&& gradientWidth > 0 && gradientWidth < maxWidth) {
				gradientStartX = (maxWidth - gradientWidth) / 2;
				gradientEndX = maxWidth - gradientStartX;
			} else if (align == 100
					&& gradientWidth > 0 && gradientWidth < maxWidth) {
				gradientStartX = maxWidth - gradientWidth;
				gradientEndX = maxWidth;
			}
		}
	}

	@Override
	public int measure(int wOrH, Context context) {
		computeGradient();

		int result = 0;
		// The width is the style width if positive, otherwise one pixel less than the screen
		// width. The height equals the line thickness, which is still -1 until attach has run.
		if (wOrH == 0) {
			int width = style.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
			if (width > 0) {
				preferredSize.width = width;
			} else {
				preferredSize.width = AppConfig.getInstance().getScreenWidth() - 1;
			}
			result = preferredSize.width;
		} else {
			preferredSize.height = lineWidth;
			result = preferredSize.height;
		}
		return result;
	}

	@Override
	public void draw(Canvas2 renderer, Rect2 rect, Context context,
			DrawContext dc) {
		// The paint is configured once, so changes to lineColor, lineWidth or the span after the
		// first draw are not applied to it.
		if (!drawInitialized) {
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(lineColor);
			paint.setStrokeWidth(lineWidth);

			if (gradient) {
				// Forces full alpha on the color, then builds the edge color from the same RGB at
				// alpha 0x44. The three stops run faint, opaque, faint, spread evenly because
				// positions are null, and MIRROR repeats the pattern beyond the span.
				lineColor = lineColor | 0xFF000000;
				int minColor = 0x44000000 | (lineColor & 0xFFFFFF);
				LinearGradient linearGradient = new LinearGradient(
						gradientStartX, 0, gradientEndX, lineWidth, new int[] {
								minColor, lineColor, minColor }, null,
						Shader.TileMode.MIRROR);
				paint.setShader(linearGradient);
			}

			drawInitialized = true;
		}

		// The line spans the full width of the rect at its vertical centre; its thickness comes
		// from the stroke width.
		float dstY = rect.y + rect.height / 2.0f;
		renderer.canvas.drawLine(rect.x, dstY, rect.x + rect.width, dstY,
				paint);
	}

	@Override
	public void attach(PageView parent, Context context) {
		super.attach(parent, context);

		StyleAttributes sa = getAttributes();
		// Color precedence is the node attribute, then the view style with the config color as its
		// default, then ResUtil.defaultColor. Because 0 means unset at every step, a color value
		// of 0 can never be chosen.
		lineColor = sa.getColor(206, 0,
				true);
		if (lineColor == 0) {
			configColor = style.getColor(configColor, false);
			if (configColor != 0) {
				lineColor = configColor;
			} else {
				lineColor = ResUtil.defaultColor;
			}
		}

		// The length is parsed relative to the screen width; an empty value leaves lineWidth as it
		// was.
		String lineWidthStr = sa.getString(205, "");
		if (lineWidthStr != null && lineWidthStr.length() > 0) {
			lineWidth = CssStyle.parseLength(lineWidthStr,
					AppConfig.getInstance().getScreenWidth(), 0, false);
		}

		// A non-positive width falls back to the style width (defaulting to the config width),
		// then to 1 dp.
		if (lineWidth <= 0) {
			configWidth = style.getLineWidth(configWidth);
			if (configWidth <= 0) {
				lineWidth = StringUtil.dipToPx(1);
			} else {
				lineWidth = configWidth;
			}
		}

		String gradientStr = sa.getString(
				609, null);
		if (gradientStr != null) {
			// Any present value other than "false", ignoring case, turns the gradient on, so "no"
			// or "" enable it. Without the attribute, the style decides and defaults to the config
			// flag.
			if (gradientStr.equalsIgnoreCase("false")) {
				gradient = false;
			} else {
				gradient = true;
			}
		} else {
			gradient = style.isGradient(gradient);
		}

		// Recomputes the span now that the style is attached.
		computeGradient();
	}
}
