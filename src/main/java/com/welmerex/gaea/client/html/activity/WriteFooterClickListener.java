package com.welmerex.gaea.client.html.activity;


final class WriteFooterClickListener implements android.view.View.OnClickListener {
}
