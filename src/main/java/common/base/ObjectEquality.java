/*
 * Null-safe equality: two nulls match through ==, otherwise a.equals(b) decides.
 */
package common.base;

public abstract class ObjectEquality {
    public static boolean equal(Object a, Object b) {
        return (a == b) 
                || (a != null && a.equals(b));
    }
}
