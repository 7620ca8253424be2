/*
 * Attribute tables for the two color pickers: each array lists R$attr ids, and each int constant
 * is the position of one attribute within its array.
 */
package com.github.caltavik.simpledroidcolorpicker;

public final class R$styleable {
    public static final int ColorPicker_handleStrokeColor = 0;
    public static final int ColorPicker_hue = 1;
    public static final int ColorPicker_saturation = 2;
    public static final int ColorPicker_value = 3;
    public static final int[] ColorPicker;
    public static final int RingColorPicker_gapWidth = 0;
    public static final int RingColorPicker_ringWidth = 1;
    public static final int[] RingColorPicker;

    static {
        // The arrays are filled so that each entry's position matches the index constant declared
        // above, e.g. ColorPicker_hue is 1 and ColorPicker[1] is R$attr.hue.
        int[] colorPickerAttrs = new int[4];
        colorPickerAttrs[0] = R$attr.handleStrokeColor;
        colorPickerAttrs[1] = R$attr.hue;
        colorPickerAttrs[2] = R$attr.saturation;
        colorPickerAttrs[3] = R$attr.value;
        ColorPicker = colorPickerAttrs;
        int[] ringColorPickerAttrs = new int[2];
        ringColorPickerAttrs[0] = R$attr.gapWidth;
        ringColorPickerAttrs[1] = R$attr.ringWidth;
        RingColorPicker = ringColorPickerAttrs;
    }
}
