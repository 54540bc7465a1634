package com.welmerex.gaea.client.html.activity;


final class HandWrite2ClickListener implements android.view.View.OnClickListener {
}
