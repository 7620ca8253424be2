/*
 * Holds integer identifiers for the color pickers' custom attributes, and R$styleable builds its
 * attribute arrays from these constants.
 */
package com.github.caltavik.simpledroidcolorpicker;

public final class R$attr {
    public static final int gapWidth = 2130903297;
    public static final int handleStrokeColor = 2130903299;
    public static final int hue = 2130903316;
    public static final int ringWidth = 2130903424;
    public static final int saturation = 2130903426;
    public static final int value = 2130903573;
}
