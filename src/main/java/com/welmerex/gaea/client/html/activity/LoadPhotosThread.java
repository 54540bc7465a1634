package com.welmerex.gaea.client.html.activity;


final class LoadPhotosThread extends Thread {
}
