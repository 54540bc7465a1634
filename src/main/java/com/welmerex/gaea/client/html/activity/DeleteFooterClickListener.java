package com.welmerex.gaea.client.html.activity;


final class DeleteFooterClickListener implements android.view.View.OnClickListener {
}
