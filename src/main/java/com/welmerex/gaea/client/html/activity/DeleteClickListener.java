package com.welmerex.gaea.client.html.activity;


final class DeleteClickListener implements android.view.View.OnClickListener {
}
