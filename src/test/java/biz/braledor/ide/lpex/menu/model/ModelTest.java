/*
 * Checks the model classes for user actions, commands, key actions and mouse actions. toString
 * must give the two-token form used in the LPEX settings, and each class must sort by its first
 * field alone.
 */
package biz.braledor.ide.lpex.menu.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelTest {

    @Test
    void textFormIsThePairOfLpex() {
        assertEquals("sort com.ext.Sort", new UserAction("sort", "com.ext.Sort").toString());
        assertEquals("find com.ext.Find", new UserCommand("find", "com.ext.Find").toString());
        assertEquals("c-k sort", new UserKeyAction("c-k", "sort").toString());
        assertEquals("button1-pressed sort", new UserMouseAction("button1-pressed", "sort").toString());
    }

    @Test
    void orderByNameKeyOrMouseEvent() {
        List<UserAction> actions = Arrays.asList(new UserAction("b", "A"), new UserAction("a", "B"));
        // The second fields are in the opposite order, so the result shows the sort goes by the
        // action id only.
        Collections.sort(actions);
        assertEquals("a", actions.get(0).getActionId());

        List<UserCommand> commands = Arrays.asList(new UserCommand("b", "A"), new UserCommand("a", "B"));
        Collections.sort(commands);
        assertEquals("a", commands.get(0).getCommandName());

        List<UserKeyAction> keys = Arrays.asList(new UserKeyAction("c-b", "a"), new UserKeyAction("c-a", "b"));
        Collections.sort(keys);
        assertEquals("c-a", keys.get(0).getKeyStrokes());

        List<UserMouseAction> mice = Arrays.asList(new UserMouseAction("b2", "a"), new UserMouseAction("b1", "b"));
        Collections.sort(mice);
        assertEquals("b1", mice.get(0).getMouseEvent());

        // A set value sorts after a null object and after a null key, so nulls come first.
        assertTrue(new UserAction("a", "A").compareTo(null) > 0);
        assertTrue(new UserKeyAction("c-a", "a").compareTo(new UserKeyAction(null, "a")) > 0);
    }
}
