/*
 * Table indexed by LayoutType ordinal that maps linev to 1, lineh to 2 and circle to 3 for a
 * switch on these cases; every other ordinal stays 0. Each entry sits in its own try, so a
 * constant missing from LayoutType at run time leaves its slot 0 instead of failing class
 * initialization.
 */
package com.welmerex.gaea.client.html.view;

class ShapeTypeSwitchMap {
    static final int[] $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType = new int[LayoutType.values().length];

    static {
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[LayoutType.linev.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[LayoutType.lineh.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[LayoutType.circle.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
