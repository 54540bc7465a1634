package com.welmerex.gaea.client.html.activity;


class AlbumAdapter extends android.widget.BaseAdapter {
}
