/*
 * Callback that receives two float values together in one notification.
 */
package app.ui.listener;

public interface FloatPairCallback {
    void onValuesChanged(float percentWidth, float percentHeight);
}
