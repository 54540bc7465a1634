package com.welmerex.gaea.client.html.activity;


final class PreviewHandler extends android.os.Handler {
}
