package com.welmerex.gaea.client.html.activity;


class HandwritingHelper {
}
