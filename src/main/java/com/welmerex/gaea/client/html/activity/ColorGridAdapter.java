package com.welmerex.gaea.client.html.activity;


public class ColorGridAdapter extends android.widget.BaseAdapter {
}
