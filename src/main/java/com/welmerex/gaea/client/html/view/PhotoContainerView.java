package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A container of photo cells, one per picture of a folder. The cells are built from the nodes
 * the subclass puts under the container's node (each a row holding a photo item) when the view is
 * refreshed. The view is registered under its id so that the camera and album results reach it.
 * Below the cells it shows a button (the picture of getBackgroundRes, the pressed one while
 * pressed) whose tap offers the camera and the album.
 */
public class PhotoContainerView extends ContainerElement {

	/** Paths of the pictures shown, in display order. */
	public ArrayList<String> photoPaths;
	/** Whether the cells show photos (true) or plain content. */
	public boolean photoMode;
	/** Options passed to the camera and album screens. */
	public int photoOptions;
	/** Most pictures that may be selected at once. */
	public int selectLimit;
	/** Most pictures the container holds. */
	public int maxCount;
	public int activeResId;
	public int normalResId;
	/** Folder the pictures were last loaded from. */
	public String directory = "";
	private boolean registered;

	public PhotoContainerView(DomNode node) {
		super(node);
		photoPaths = new ArrayList<String>();
		maxCount = attributes != null ? attributes.getInt(249, 9) : 9;
		selectLimit = maxCount;
		activeResId = R.drawable.exmobi_photo_album_selected;
		normalResId = R.drawable.exmobi_photo_album_noselect;
		flags |= 1;
	}

	/** Registers view under id, so activity results with that request code reach it. */
	public void register(int id, PhotoUploadView view) {
		requestCode = id;
		HtmlPage p = getPage();
		if (p != null && p.elementsByKey != null) {
			p.elementsByKey.put(Integer.valueOf(id), view);
			registered = true;
		}
	}

	/** The cells are built from the row nodes the subclass made before the view was attached. */
	@Override
	public void onAddedTo(PageView parent, Context context) {
		if (children.isEmpty() && node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				insertChild(-1, new ScreenLayoutView(node.getChild(i)));
			}
		}
		super.onAddedTo(parent, context);
		if (!registered && this instanceof PhotoUploadView) {
			register(viewId, (PhotoUploadView) this);
		}
	}

	/** Shows the pictures of another folder, as after a camera or album result. */
	public void setDirectory(boolean refresh, String dir) {
		if (dir != null) {
			loadPhotos(refresh, dir);
		}
	}

	/**
	 * Reads the jpg and png files of directory into photoPaths; refresh false rebuilds the cells
	 * at once.
	 */
	public void loadPhotos(boolean refresh, String dir) {
		directory = dir;
		photoPaths = new ArrayList<String>();
		File folder = new File(dir);
		File[] files = folder.isDirectory() ? folder.listFiles() : null;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String path = files[i].getAbsolutePath();
				if (path.endsWith("jpg") || path.endsWith("png")) {
					photoPaths.add(path);
				}
			}
		}
		if (!refresh) {
			refresh();
		}
	}

	/** The background of a cell: state 1 is the selected one. */
	public int getBackgroundRes(int state, Context context) {
		return state == 1 ? activeResId : normalResId;
	}

	/** Offers the camera and the album; PhotoUploadView shows them as a menu. */
	public void showPhotoOptionsMenu() {
	}

	/**
	 * Shows the photos from the one at path in the preview's delete mode (its "path" extra, the
	 * photos' folder); when it deleted any it returns this intent, with that folder as dir, under
	 * the view's request code.
	 */
	public void showPreview(String path) {
		ArrayList photos = new ArrayList();
		for (int i = 0; i < photoPaths.size(); i++) {
			HashMap<String, String> photo = new HashMap<String, String>();
			photo.put("image_id", String.valueOf(i));
			photo.put("path", photoPaths.get(i));
			photos.add(photo);
		}
		String folder = new File(path).getParent();
		Activity activity = GaeaManager.getTopActivity();
		Intent intent = new Intent(activity, CameraPreviewActivity.class);
		intent.putExtra("path", folder);
		intent.putExtra("dir", folder);
		intent.putExtra("photolist", photos);
		intent.putExtra("position", photoPaths.indexOf(path));
		intent.putExtra("selectnums", photoPaths.size());
		activity.startActivityForResult(intent, requestCode);
	}

	/** Height of the button under the cells. */
	protected int getButtonHeight() {
		return StringUtil.dp(48);
	}

	/**
	 * Lays the cells out in rows of three squares, each given its size as ScreenLayoutView takes
	 * it (its layout gives the photo item the cell's height).
	 */
	@Override
	public void relayout(int innerWidth, Context context) {
		offsets.clear();
		sizes.clear();
		lines.clear();
		int side = innerWidth / 3;
		for (int i = 0; i < children.size(); i++) {
			PageView cell = children.get(i);
			Size s = new Size(side, side);
			cell.applySize(s, context);
			cell.layout(side, side, -1, -1, context);
			Point2 o = new Point2(i % 3 * side, i / 3 * side);
			offsets.add(o);
			sizes.add(s);
			cell.left = o.x;
			cell.top = o.y;
			lines.add(new Rect2(o.x, o.y, side, side));
		}
		contentSize.width = innerWidth;
		contentSize.height = (children.size() + 2) / 3 * side;
		frameSize.width = innerWidth + padding.left + padding.right;
		frameSize.height = contentSize.height + padding.top + padding.bottom;
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		int size = super.getDimension(axis, defaultValue);
		boolean styled = style != null && style.getHeight(0, -1) > 0;
		return axis == 1 && !styled ? size + getButtonHeight() : size;
	}

	/** Draws the button under the cells. */
	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		int h = getButtonHeight();
		Drawable d = context.getResources().getDrawable(getBackgroundRes(pressed ? 1 : 0, context));
		canvas.drawDrawable(d, canvas.getPaint(), new Rect2(rect.x, rect.y + rect.height - h, h, h), this);
	}

	/** A tap that no cell took: on the button, it offers the camera and the album. */
	@Override
	public boolean handleClickEvent() {
		if (disabled || downPoint.y < bounds.y + bounds.height - getButtonHeight()) {
			return false;
		}
		showPhotoOptionsMenu();
		return true;
	}

	/** Builds a cell for each row node, lays the container out again and repaints it. */
	@Override
	public void refresh() {
		clearChildren();
		if (node != null) {
			Context context = GaeaManager.getAppContext();
			for (int i = 0; i < node.getChildCount(); i++) {
				ScreenLayoutView cell = new ScreenLayoutView(node.getChild(i));
				cell.onAddedTo(this, context);
				insertChild(-1, cell);
			}
		}
		relayout(null, true, true);
	}

	@Override
	public void release() {
		super.release();
		HtmlPage p = page;
		if (registered && p != null && p.elementsByKey != null) {
			p.elementsByKey.remove(Integer.valueOf(requestCode));
		}
		registered = false;
	}
}
