package com.welmerex.gaea.client.html.activity;


final class PaintSliderTouchListener implements android.view.View.OnTouchListener {
}
