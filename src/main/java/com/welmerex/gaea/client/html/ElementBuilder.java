package com.welmerex.gaea.client.html;

public class ElementBuilder {
}
