package com.github.caltavik.simpledroidcolorpicker;

/**
 * Integer identifier of the app_name string resource.
 */
public final class R$string {
    public static final int app_name = 2131623975;
}
