package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * Selects the shown picture or takes it out of the selection. With maxNums set, the pictures
 * chosen before (selectNums) and the selected ones together may not pass it.
 */
final class SelectClickListener implements View.OnClickListener {
	final CameraPreviewActivity owner;

	SelectClickListener(CameraPreviewActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (owner.loadedItems.size() == 0) {
			return;
		}
		String title = ((PhotoInfo) owner.loadedItems.get(owner.currentPosition)).title;
		if (owner.selectedList.contains(title)) {
			owner.selectedList.remove(title);
			owner.selectView.setImageResource(StringUtil.getResourceId(owner, "R.drawable.exmobi_photo_preview_noselect"));
		} else if (owner.maxNums > 0 && owner.selectNums + owner.selectedList.size() >= owner.maxNums) {
			Toast.makeText(owner, ResUtil.getString("exmobi_cameraalbum_canselect", owner) + owner.maxNums,
					Toast.LENGTH_SHORT).show();
		} else {
			owner.selectedList.add(title);
			owner.selectView.setImageResource(StringUtil.getResourceId(owner, "R.drawable.exmobi_photo_preview_selected"));
		}
	}
}
