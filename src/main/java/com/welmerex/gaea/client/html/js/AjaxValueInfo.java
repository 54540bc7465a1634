package com.welmerex.gaea.client.html.js;

public class AjaxValueInfo {
}
