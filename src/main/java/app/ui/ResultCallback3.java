/*
 * Callback that receives a success flag and a message.
 */
package app.ui;

public interface ResultCallback3 {
    void onResult(boolean ok, String message);
}
