/*
 * Checks UserEntries, ordered name/value pairs grouped by user parameter. add skips a pair the
 * parameter already holds, and minus removes only pairs found under the same parameter. Equality
 * and toString follow insertion order.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UserEntriesTest {

    @Test
    void addDropsDuplicatesAndMinusKeepsOrder() {
        UserEntries entries = new UserEntries();
        entries.add(LpexParameter.USER_ACTIONS, "b", "B");
        entries.add(LpexParameter.USER_ACTIONS, "a", "A");
        entries.add(LpexParameter.USER_ACTIONS, "b", "B");
        entries.add(LpexParameter.USER_KEY_ACTIONS, "c-x", "a");

        UserEntries other = new UserEntries();
        other.add(LpexParameter.USER_ACTIONS, "a", "A");
        other.add(LpexParameter.USER_COMMANDS, "b", "B");

        // Only "a A" under userActions is removed; other's "b B" sits under userCommands and so
        // does not match "b B" under userActions.
        UserEntries rest = entries.minus(other);
        assertEquals(Arrays.asList(new Pair("b", "B")), rest.get(LpexParameter.USER_ACTIONS));
        assertEquals(2, rest.size());
        // toString names each parameter by its LPEX setting name and leaves out userCommands,
        // which rest never had.
        assertEquals("[updateProfile.userActions=[b B], updateProfile.userKeyActions=[c-x a]]", rest.toString());
    }

    @Test
    void equalityCountsOrderAndOnlyUserParametersAreKeys() {
        UserEntries ab = new UserEntries();
        ab.add(LpexParameter.USER_COMMANDS, "a", "A");
        ab.add(LpexParameter.USER_COMMANDS, "b", "B");
        UserEntries ba = new UserEntries();
        ba.add(LpexParameter.USER_COMMANDS, "b", "B");
        ba.add(LpexParameter.USER_COMMANDS, "a", "A");

        // The same pairs added in another order make unequal entries.
        assertNotEquals(ab, ba);
        // Asking for a parameter that is not a user parameter must throw.
        try {
            ab.get(LpexParameter.POPUP);
            fail("POPUP is no user parameter");
        } catch (IllegalArgumentException expected) {
            // the only user parameters are the keys
        }
    }
}
