package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the selected pictures into the album's root folder, each scaled to pWidth when one is
 * set, then hands their paths to the album's handler.
 */
final class SaveSelectedThread extends Thread {
	final CameraAlbumActivity owner;

	SaveSelectedThread(CameraAlbumActivity owner) {
		this.owner = owner;
	}

	public void run() {
		ArrayList paths = new ArrayList();
		new File(owner.rootPath).mkdirs();
		for (int i = 0; i < owner.selectedList.size(); i++) {
			String source = ImageUtil.getImagePathById(owner, (String) owner.selectedList.get(i));
			if (source == null) {
				continue;
			}
			String target = new File(owner.rootPath, new File(source).getName()).getPath();
			if (owner.pWidth > 0) {
				target = ImageUtil.resizeImage(source, owner.pWidth, target);
			} else {
				FileUtil.copyFile(new File(source), new File(target));
			}
			if (target != null) {
				paths.add(target);
			}
		}
		owner.handler.sendMessage(owner.handler.obtainMessage(1000, paths));
	}
}
