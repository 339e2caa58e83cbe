/*
 * True for null or zero-length strings; whitespace counts as content.
 */
package common.base;

public abstract class EmptyStrings {
    public static boolean isNullOrEmpty(String string) {
        return (string == null) || (string.length() == 0);
    }
}
