/*
 * Callback with no arguments or result, signalling only that some work has finished.
 */
package app.ui;

@FunctionalInterface
public interface Completion {
    void onCompleted();
}
