package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.File;

/**
 * An image a control shows: where it comes from, an alternative and a default source, the
 * drawable once loaded and its size. setPath keeps the fields that name the same source in step.
 */
public class ImageInfo {

	/** Resolved path of the image; url names the same source. */
	public String path;
	public String url;
	/** Alternative source, used instead of path when hasAlternate (useAltUrl) is set. */
	public String alternatePath;
	public String altUrl;
	public boolean hasAlternate;
	public boolean useAltUrl;
	/** Source used when the image itself cannot be had. */
	public String defaultPath;
	public boolean useDefault;
	/** Whether a source is known (valid) and its file was found (exists, loaded). */
	public boolean valid;
	public boolean exists;
	public boolean loaded;
	/** Set when the drawable was put in beforehand, so it is not loaded again. */
	public boolean preloaded;
	/** Set when no load is to be tried for this image. */
	public boolean skipLoad;
	public Drawable drawable;
	public int width;
	public int height;

	public void setPath(String path) {
		this.path = path;
		this.url = path;
		this.valid = path != null && path.length() > 0;
		this.exists = this.valid && (path.indexOf(':') > 1 || new File(path).exists());
		this.loaded = this.exists;
	}

	/** The source to load: the alternative when set, else the path, else the default. */
	public String getUrl() {
		if (hasAlternate && alternatePath != null) {
			return alternatePath;
		}
		if (valid) {
			return path;
		}
		return useDefault ? defaultPath : path;
	}

	public String getFullPath() {
		return getUrl();
	}

	/** Loads the drawable if needed and takes its size. */
	public void measure() {
		if (drawable == null && !skipLoad && getUrl() != null) {
			drawable = DrawableLoader.getInstance().load(getUrl(), HtmlPage.getCounter());
		}
		if (drawable != null) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		} else {
			width = 0;
			height = 0;
		}
	}

	/** Drops the drawable; it is loaded again when needed. */
	public void recycle() {
		drawable = null;
		preloaded = false;
	}

	public void release() {
		recycle();
		path = null;
		url = null;
		valid = false;
		exists = false;
		loaded = false;
	}
}
