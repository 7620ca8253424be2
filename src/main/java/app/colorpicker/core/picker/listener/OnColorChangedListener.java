package app.colorpicker.core.picker.listener;

/**
 * Hears each colour a picker settles on or passes through, as an ARGB int.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
