/*
 * Callback that receives a single int value in one notification.
 */
package app.ui.listener;

public interface IntCallback {
    void onIndexChanged(int pos);
}
