/*
 * Callback with one no-argument method for completion and one for failure.
 */
package app.dict;

public interface SyncCallback {
    void onComplete();
    void onFailure();
}
