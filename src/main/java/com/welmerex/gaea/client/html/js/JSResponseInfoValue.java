package com.welmerex.gaea.client.html.js;

public class JSResponseInfoValue {
}
