package studio.editor.core.filter;

/**
 * The photo filters the editor offers, named after Android's media effects; ZhangView computes
 * each on the photo.
 */
public enum FilterEffect {
    NONE, AUTO_FIX, BRIGHTNESS, CONTRAST, DOCUMENTARY, DUE_TONE, FILL_LIGHT, FISH_EYE, GRAIN,
    GRAY_SCALE, LOMISH, NEGATIVE, POSTERIZE, SATURATE, SEPIA, SHARPEN, TEMPERATURE, TINT,
    VIGNETTE, CROSS_PROCESS, BLACK_WHITE, FLIP_HORIZONTAL, FLIP_VERTICAL, ROTATE
}
