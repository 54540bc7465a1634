package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The one media player behind the script audio players: plays a file, pauses, resumes and stops
 * it, and tells its status.
 */
public class JSAudioPlayerHolder {

	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;
	public static final int MEDIA_STOPPED = 3;

	private MediaPlayer player;
	private int status = MEDIA_NONE;

	public JSAudioPlayerHolder() {
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Plays the file from its start, dropping whatever was playing. Returns false when the file
	 * cannot be played.
	 */
	public boolean play(String path, boolean loop) {
		release();
		try {
			player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (!mp.isLooping()) {
						status = MEDIA_STOPPED;
					}
				}
			});
			player.setDataSource(path);
			player.setLooping(loop);
			player.prepare();
			player.start();
			status = MEDIA_RUNNING;
			return true;
		} catch (Exception e) {
			Log.e("JSAudioPlayerHolder", "play(): " + e.getMessage());
			release();
			return false;
		}
	}

	public void pause() {
		if (player != null && status == MEDIA_RUNNING) {
			player.pause();
			status = MEDIA_PAUSED;
		}
	}

	public void resume() {
		if (player != null && status == MEDIA_PAUSED) {
			player.start();
			status = MEDIA_RUNNING;
		}
	}

	public void stop() {
		if (player != null && (status == MEDIA_RUNNING || status == MEDIA_PAUSED)) {
			player.stop();
			status = MEDIA_STOPPED;
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		status = MEDIA_NONE;
	}
}
