package com.welmerex.gaea.client.view;

public class ViewEventHandler {
}
