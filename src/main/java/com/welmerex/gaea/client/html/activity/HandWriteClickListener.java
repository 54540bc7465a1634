package com.welmerex.gaea.client.html.activity;


final class HandWriteClickListener implements android.view.View.OnClickListener {
}
