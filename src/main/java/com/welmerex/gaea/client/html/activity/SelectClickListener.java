package com.welmerex.gaea.client.html.activity;


final class SelectClickListener implements android.view.View.OnClickListener {
}
