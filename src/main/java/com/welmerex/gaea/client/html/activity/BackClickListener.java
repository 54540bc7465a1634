package com.welmerex.gaea.client.html.activity;


final class BackClickListener implements android.view.View.OnClickListener {
}
