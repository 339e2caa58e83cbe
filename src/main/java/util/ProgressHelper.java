package util;

import android.app.Dialog;

/**
 * Ends a progress display once the work behind it is done.
 */
public abstract class ProgressHelper {
    /**
     * A null progress means nothing is shown, so there is nothing to end.
     */
    public static void finish(Dialog progress) {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
