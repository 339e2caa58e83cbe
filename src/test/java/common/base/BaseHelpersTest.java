/*
 * Plain JUnit checks of the helpers in common.base: null-or-empty strings, null-tolerant equality,
 * formatted precondition messages, and Throwables.propagate.
 */
package common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class BaseHelpersTest {

    @Test
    public void emptyAndEqualityChecks() {
        assertTrue(EmptyStrings.isNullOrEmpty(null));
        assertTrue(EmptyStrings.isNullOrEmpty(""));
        // A lone space counts as not empty, so the check does not trim.
        assertFalse(EmptyStrings.isNullOrEmpty(" "));
        assertTrue(ObjectEquality.equal(null, null));
        assertFalse(ObjectEquality.equal("a", null));
        assertTrue(ObjectEquality.equal(new String("a"), "a"));
    }

    @Test
    public void formattedMessagesFillPlaceholdersAndListExtraArguments() {
        try {
            // One argument for two %s: the first placeholder is filled and the second stays
            // literal, giving "a 1 b %s".
            Preconditions.checkArgumentFormatted(false, "a %s b %s", 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("a 1 b %s", e.getMessage());
        }
        try {
            // Three arguments for one %s: 1 fills it and the rest are appended in brackets, giving
            // "x 1 [2, 3]".
            Preconditions.checkNotNullFormatted(null, "x %s", 1, 2, 3);
            fail();
        } catch (NullPointerException e) {
            assertEquals("x 1 [2, 3]", e.getMessage());
        }
        Preconditions.checkStateFormatted(true, "never %s", 1);
    }

    @Test
    public void propagateRethrowsUncheckedAndWrapsChecked() {
        IllegalStateException unchecked = new IllegalStateException();
        try {
            // An unchecked exception is thrown by propagate as the very same object. A checked one
            // comes back wrapped as the cause of a RuntimeException.
            throw Throwables.propagate(unchecked);
        } catch (IllegalStateException e) {
            assertSame(unchecked, e);
        }
        IOException checked = new IOException();
        try {
            throw Throwables.propagate(checked);
        } catch (RuntimeException e) {
            assertSame(checked, e.getCause());
        }
    }
}
