/*
 * Callback for a lookup that ends in either an error message or a share code and link.
 */
package app.ui;

public interface ResultCallback2 {
    void onError(String message);

    void onResult(String shareCode, String url);
}
