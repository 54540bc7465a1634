package com.welmerex.gaea.client.html.activity;


class PreviewAdapter extends android.widget.BaseAdapter {
}
