package com.welmerex.gaea.client.html.activity;


final class ColorFooterClickListener implements android.view.View.OnClickListener {
}
