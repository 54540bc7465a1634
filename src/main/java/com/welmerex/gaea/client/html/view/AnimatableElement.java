package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * An animated picture (the gif tag): the frames of the picture at src are played by a
 * GifDrawThread, which puts each one in currentFrame and redraws the view.
 */
public class AnimatableElement extends PageView {

	public Frames gifDecoder;
	public Bitmap currentFrame;
	private GifDrawThread drawThread;

	public AnimatableElement(DomNode node) {
		super(node);
	}

	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		String src = attributes != null ? attributes.getString(253, "") : "";
		if (src.length() > 0) {
			gifDecoder = Frames.decode(resolvePath(src));
		}
		startAnimation();
	}

	public void startAnimation() {
		if (gifDecoder != null && drawThread == null) {
			drawThread = new GifDrawThread(this);
			drawThread.start();
		}
	}

	public void stopAnimation() {
		if (drawThread != null) {
			drawThread.interrupt();
			drawThread = null;
		}
	}

	/** Plays the picture again from its first frame. */
	public void resetAnimation() {
		stopAnimation();
		currentFrame = null;
		startAnimation();
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (gifDecoder != null && gifDecoder.movie != null) {
			int own = axis == 0 ? gifDecoder.movie.width() : gifDecoder.movie.height();
			int styled = super.getDimension(axis, own);
			return styled > 0 ? styled : own;
		}
		return super.getDimension(axis, defaultValue);
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		Bitmap frame = currentFrame;
		if (frame != null && !frame.isRecycled()) {
			canvas.drawBitmap(frame, rect);
		}
	}

	@Override
	public void release() {
		stopAnimation();
		super.release();
	}

	/**
	 * The frames of an animated picture, taken every 100 ms of its play time.
	 */
	public static class Frames {
		final Movie movie;
		private final int frameCount;

		Frames(Movie movie) {
			this.movie = movie;
			int duration = movie.duration();
			this.frameCount = duration > 0 ? Math.max(1, duration / 100) : 1;
		}

		/** The frames of the picture in the file at path; null when it cannot be read. */
		public static Frames decode(String path) {
			Movie movie = path != null ? Movie.decodeFile(path) : null;
			return movie != null && movie.width() > 0 ? new Frames(movie) : null;
		}

		/** Decoding happens at once, so the frames are always ready. */
		public boolean isFinished() {
			return true;
		}

		public int getFrameCount() {
			return frameCount;
		}

		public Bitmap getFrame(int index) {
			Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(index * 100);
			movie.draw(new Canvas(bitmap), 0, 0);
			return bitmap;
		}
	}
}
