package app.dict;

/**
 * How many times the app had started before this start; 0 on the very first one.
 */
public class LaunchState {
    public static int launchCount = 0;
}
