package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.welmerex.gaea.client.html.view.ViewStyleSizes;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The pen colours of the handwriting palette. The selection is kept as the writing view keeps
 * its colour: an index into colors in lineMode, a colour value otherwise.
 */
public class ColorGridAdapter extends BaseAdapter {
	public final int[] colors = { Color.BLACK, Color.GRAY, Color.RED, 0xFFFF8000, Color.YELLOW,
			Color.GREEN, Color.CYAN, 0xFF007FFF, 0xFF8000FF, 0xFFFF80C0 };
	final Context context;
	final HandwritingActivity owner;
	private int selectedColor = 0;

	public ColorGridAdapter(Context context, HandwritingActivity owner) {
		this.context = context;
		this.owner = owner;
	}

	public void setSelectedColor(int value) {
		this.selectedColor = value;
		notifyDataSetChanged();
	}

	/**
	 * The selection as a colour value, whichever way it is kept.
	 */
	int getSelectedColor() {
		if (isIndexed()) {
			return selectedColor >= 0 && selectedColor < colors.length ? colors[selectedColor] : colors[0];
		}
		return selectedColor;
	}

	/**
	 * The value setSelectedColor takes for the colour at position.
	 */
	int valueAt(int position) {
		return isIndexed() ? position : colors[position];
	}

	private boolean isIndexed() {
		return owner.writingView != null && owner.writingView.getMode() == ViewStyleSizes.lineMode;
	}

	public int getCount() {
		return colors.length;
	}

	public Object getItem(int position) {
		return Integer.valueOf(colors[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(
					StringUtil.getResourceId(context, "R.layout.exmobi_hand_color_item"), parent, false);
		}
		cell.findViewById(StringUtil.getResourceId(context, "R.id.exmobi_hand_ImageView")).setBackgroundColor(colors[position]);
		((CheckBox) cell.findViewById(StringUtil.getResourceId(context, "R.id.exmobi_hand_CheckBox")))
				.setChecked(valueAt(position) == selectedColor);
		return cell;
	}
}
