package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cells of the album grid: the picture's thumbnail with a mark over it when it is selected.
 * Items are the maps of ImageUtil.getAllImages, keyed by "image_id" and "path".
 */
class AlbumAdapter extends BaseAdapter {
	final CameraAlbumActivity owner;
	final Context context;
	final ArrayList photoList;

	AlbumAdapter(CameraAlbumActivity owner, Context context, ArrayList photoList) {
		this.owner = owner;
		this.context = context;
		this.photoList = photoList;
		// Thumbnails are about a third of the screen wide.
		owner.imageLoader = new AlbumImageLoader(context.getResources().getDisplayMetrics().widthPixels / 3);
	}

	public int getCount() {
		return photoList.size();
	}

	public Object getItem(int position) {
		return photoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(
					StringUtil.getResourceId(context, "R.layout.exmobi_camera_album_item"), parent, false);
		}
		HashMap photo = (HashMap) photoList.get(position);
		ImageView image = (ImageView) cell.findViewById(StringUtil.getResourceId(context, "R.id.exmobi_photoImageView"));
		owner.imageLoader.load((String) photo.get("path"), image);
		ImageView mark = (ImageView) cell.findViewById(StringUtil.getResourceId(context, "R.id.exmobi_photoCheckBox"));
		mark.setImageResource(StringUtil.getResourceId(context,
				owner.selectedList.contains(photo.get("image_id")) ? "R.drawable.exmobi_photo_album_selected"
						: "R.drawable.exmobi_photo_album_noselect"));
		return cell;
	}
}
