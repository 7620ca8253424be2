/*
 * Integer identifiers for the views named hue, sat and val.
 */
package com.github.caltavik.simpledroidcolorpicker;

public final class R$id {
    public static final int hue = 2131230922;
    public static final int sat = 2131231019;
    public static final int val = 2131231115;
}
