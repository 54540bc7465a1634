package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;

import java.io.File;
import java.util.ArrayList;

/**
 * A container of photo cells, one per picture of a folder. The cells are built from the nodes
 * the subclass puts under the container's node (each a row holding a photo item) when the view is
 * refreshed. The view is registered under its id so that the camera and album results reach it.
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

	@Override
	public void onAddedTo(PageView parent, Context context) {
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
