package com.welmerex.gaea.client.html.js;

public class JSDocumentValue {
}
