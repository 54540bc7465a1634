package com.welmerex.gaea.client.html.activity;


final class PreloadTask implements Runnable {
}
