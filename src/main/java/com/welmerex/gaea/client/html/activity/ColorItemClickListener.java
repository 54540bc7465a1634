package com.welmerex.gaea.client.html.activity;


final class ColorItemClickListener implements android.widget.AdapterView.OnItemClickListener {
}
