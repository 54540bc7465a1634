package com.welmerex.gaea.client.html.js;

public class JSPushTypeInfoValue {
}
