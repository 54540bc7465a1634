package com.welmerex.gaea.client.html;

public class ChildPage extends HtmlPage {
}
