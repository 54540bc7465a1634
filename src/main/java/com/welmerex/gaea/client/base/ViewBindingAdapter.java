/*
 * A SimpleAdapter whose getView builds each row itself. A new row is inflated, the child views
 * named in toViewIds are looked up once and stored in the row's tag, and each child is then filled
 * from the row map using the matching key in fromKeys. Recycled rows reuse the stored child views.
 * Each value goes to the view binder when one is set, otherwise to a TextView as text or to an
 * ImageView as a Drawable.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class ViewBindingAdapter extends  SimpleAdapter{
	private int layoutResId;
    private String[] fromKeys;
    private int[] toViewIds;
    private LayoutInflater inflater;
    /**
     * Consulted first for every child view. A null binder, or one returning false, falls back to
     * the default binding.
     */
    private SimpleAdapter.ViewBinder viewBinder;
    /**
     * The row maps, indexed by position when binding.
     */
    private List data ;
	public ViewBindingAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
        this.layoutResId = resource;
        this.fromKeys = from;
        this.toViewIds = to;
        inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	private View obtainView(int position, View convertView, ViewGroup parent,  
            int resource) {  
        View v;  
        // A row passed back as convertView must come from this adapter, because its tag has to
        // hold the View array built here.
        if (convertView == null) {  
            v = inflater.inflate(resource, parent, false);  
  
            final int[] to = toViewIds;  
            final int count = to.length;  
            final View[] holder = new View[count];  
  
            for (int i = 0; i < count; i++) {  
                holder[i] = v.findViewById(to[i]);  
            }  
  
            v.setTag(holder);  
        } else {  
            v = convertView;  
        }  
  
        bindView(position, v);  
  
        return v;  
    }  
	@SuppressWarnings("unchecked")  
    private void bindView(int position, View view) {  
        // A null row map returns early, leaving a recycled row with its earlier contents.
        final Map dataSet = (Map) data.get(position);  
        if (dataSet == null) {  
            return;  
        }  
  
        final ViewBinder binder = viewBinder;  
        final View[] holder = (View[]) view.getTag();  
        final String[] from = fromKeys;  
        final int count = toViewIds.length;  
  
        for (int i = 0; i < count; i++) {  
            final View v = holder[i];  
            if (v != null) {  
                final Object data = dataSet.get(from[i]);  
                // A null value is bound as the empty string.
                String text = data == null ? "" : data.toString();  
                if (text == null) {  
                    text = "";  
                }  
  
                boolean bound = false;  
                if (binder != null) {  
                    bound = binder.setViewValue(v, data, text);  
  
                }  
  
                if (!bound) {  
                    if (v instanceof TextView) {  
                        setViewText((TextView) v, text);  
                    } else if (v instanceof ImageView) {  
                        // The value is cast to Drawable, so any other type throws
                        // ClassCastException. A null value clears the image.
                        bindImage((ImageView) v, (Drawable) data);  
                    } else {  
                        // Any child that is neither a TextView nor an ImageView, and is not
                        // handled by the binder, stops binding with an exception.
                        throw new IllegalStateException(v.getClass().getName() +  
                                " is not a view that can be bounds by this SimpleAdapter");  
                    }  
                }  
            }  
        }  
    }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return obtainView(position, convertView, parent, layoutResId);  

	}
	
	public void bindImage(ImageView iv, Drawable src) {
		iv.setImageDrawable(src);
	}

}
