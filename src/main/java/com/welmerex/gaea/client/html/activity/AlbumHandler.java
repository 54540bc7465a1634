package com.welmerex.gaea.client.html.activity;


final class AlbumHandler extends android.os.Handler {
}
