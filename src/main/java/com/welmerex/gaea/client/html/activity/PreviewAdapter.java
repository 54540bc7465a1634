package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.StringUtil;

/**
 * Pages of the preview gallery: each picture fills the screen; one not loaded yet shows the
 * loading image.
 */
class PreviewAdapter extends BaseAdapter {
	final CameraPreviewActivity owner;

	PreviewAdapter(CameraPreviewActivity owner) {
		this.owner = owner;
	}

	public int getCount() {
		return owner.loadedItems.size();
	}

	public Object getItem(int position) {
		return owner.loadedItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(owner);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Bitmap bitmap = ((PhotoInfo) owner.loadedItems.get(position)).getThumbnail();
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(StringUtil.getResourceId(owner, "R.drawable.exmobi_camera_loading"));
		}
		return image;
	}
}
