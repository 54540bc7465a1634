package com.welmerex.gaea.client.core.event;

/**
 * Shows the preview page with this index: the option list's choice (type 16, OptionView) under the
 * name the page switch bar reads it by.
 */
public class PreviewNextEvent extends PageSelectEvent {
    public static final int TYPE = 16;
    public int pageIndex;
}
