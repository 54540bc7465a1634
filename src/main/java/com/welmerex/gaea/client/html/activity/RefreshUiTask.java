package com.welmerex.gaea.client.html.activity;


final class RefreshUiTask implements Runnable {
}
