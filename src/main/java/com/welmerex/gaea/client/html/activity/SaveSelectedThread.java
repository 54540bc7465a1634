package com.welmerex.gaea.client.html.activity;


final class SaveSelectedThread extends Thread {
}
