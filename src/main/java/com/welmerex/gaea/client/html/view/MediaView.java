package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A sound or video of the page (src): a click plays or pauses it. With mode "autoplay" it starts
 * when the page starts; the page pauses it when it stops and resumes it when it starts again.
 */
public class MediaView extends PageView {

	private MediaPlayer player;
	private boolean playing;

	public MediaView(DomNode node) {
		super(node);
		flags |= 1;
	}

	public boolean isAutoPlay() {
		return attributes != null && attributes.getString(663, "").equalsIgnoreCase("autoplay");
	}

	private boolean prepare() {
		if (player != null) {
			return true;
		}
		String src = attributes != null ? attributes.getString(253, "") : "";
		if (src.length() == 0) {
			return false;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(resolvePath(src));
			player.prepare();
			return true;
		} catch (Exception e) {
			Log.e("MediaView", "cannot play " + src + ": " + e.getMessage());
			if (player != null) {
				player.release();
			}
			player = null;
			return false;
		}
	}

	public void play() {
		if (prepare()) {
			player.start();
			playing = true;
			repaint();
		}
	}

	public void pause() {
		if (player != null && playing) {
			player.pause();
		}
		playing = false;
		repaint();
	}

	/** Plays on from where the media was paused. */
	public void resume() {
		if (!playing) {
			play();
		}
	}

	@Override
	public boolean handleClickEvent() {
		if (playing) {
			pause();
		} else {
			play();
		}
		return true;
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		canvas.drawText(playing ? "||" : ">", 0xFF333333, rect, 50, 50, font, 1);
	}

	@Override
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = false;
		super.release();
	}
}
