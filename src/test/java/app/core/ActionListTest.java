/*
 * Checks that runAll on a new, empty ActionList returns without throwing.
 */
package app.core;

import org.junit.Test;

public class ActionListTest {
    /** runAll starts at the last index, not one past it: an empty list runs nothing. */
    @Test
    public void runAllOnAnEmptyListRunsNothing() {
        new ActionList().runAll();
    }
}
