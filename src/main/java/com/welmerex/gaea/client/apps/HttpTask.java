package com.welmerex.gaea.client.apps;


public class HttpTask {
}
