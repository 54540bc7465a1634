package com.welmerex.gaea.client.html.activity;


final class TaskbarOkClickListener implements android.view.View.OnClickListener {
}
