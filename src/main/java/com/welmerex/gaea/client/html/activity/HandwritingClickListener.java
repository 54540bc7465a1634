package com.welmerex.gaea.client.html.activity;


final class HandwritingClickListener implements android.view.View.OnClickListener {
}
