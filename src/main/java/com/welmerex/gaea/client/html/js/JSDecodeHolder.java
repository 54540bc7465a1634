package com.welmerex.gaea.client.html.js;

public class JSDecodeHolder {
}
