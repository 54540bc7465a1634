package com.welmerex.gaea.client.html.activity;


final class PageLoadThread extends Thread {
}
