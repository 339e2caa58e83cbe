package app.sync;

import com.google.android.gms.tasks.Task;

/*
 * Interface to get Task
 */
public interface TaskProvider {
    /**
     * Returns a raw Task, so callers must cast its result themselves.
     */
    Task getId();
}
