/*
 * Checks UserEntriesStore against an in-memory preferences node. replace writes each user
 * parameter under "lpexMenuExtension.", the store name and the parameter name, adds a version key,
 * and flushes only when a value changed. merge appends entries not yet stored after the stored
 * ones. A failing flush must come out as an IllegalStateException with the IOException as its
 * cause.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UserEntriesStoreTest {

    /** A node in memory that counts its flushes and fails them on request. */
    private static class Node implements IPreferencesNode {

        /**
         * Holds the keys as the store writes them, such as lpexMenuExtension.m.userActions.
         */
        private final Map<String, String> values = new HashMap<String, String>();
        /**
         * Counted so the tests can tell whether the store flushed.
         */
        private int flushes;
        /**
         * When set, flush throws an IOException instead of counting.
         */
        private boolean failing;

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }

        public void remove(String key) {
            values.remove(key);
        }

        public void flush() throws IOException {
            if (failing) {
                throw new IOException("disk full");
            }
            flushes++;
        }
    }

    private final Node node = new Node();
    /**
     * The name "m" becomes the middle part of every key.
     */
    private final UserEntriesStore store = new UserEntriesStore(node, "m");

    @Test
    void replaceWritesKeysAndVersionAndFlushesOnlyOnChange() {
        UserEntries entries = new UserEntries();
        entries.add(LpexParameter.USER_ACTIONS, "a", "A");
        entries.add(LpexParameter.USER_MOUSE_ACTIONS, "button1", "a");

        store.replace(entries);
        assertEquals("a A", node.get("lpexMenuExtension.m.userActions"));
        assertEquals("button1 a", node.get("lpexMenuExtension.m.userMouseActions"));
        assertEquals(UserEntriesStore.FORMAT_VERSION, node.get("lpexMenuExtension.m.version"));
        assertEquals(entries, store.load());
        assertEquals(1, node.flushes);

        // Writing the same entries again changes no value, so no second flush happens.
        store.replace(entries);
        assertEquals(1, node.flushes);

        // Empty entries remove every key, the version included, and that change flushes once more.
        store.replace(new UserEntries());
        assertEquals(2, node.flushes);
        assertNull(node.get("lpexMenuExtension.m.userActions"));
        assertNull(node.get("lpexMenuExtension.m.version"));
    }

    @Test
    void mergeAppendsNewEntriesAfterStoredOnes() {
        node.put("lpexMenuExtension.m.userCommands", "b B");
        UserEntries entries = new UserEntries();
        entries.add(LpexParameter.USER_COMMANDS, "a", "A");
        entries.add(LpexParameter.USER_COMMANDS, "b", "B");

        // The stored "b B" stays first and is not added again; the new "a A" follows.
        store.merge(entries);
        assertEquals("b B a A", node.get("lpexMenuExtension.m.userCommands"));

        // Merging nothing changes nothing, so the count stays at the single flush from the first
        // merge.
        store.merge(new UserEntries());
        assertEquals(1, node.flushes);
    }

    @Test
    void failingFlushThrows() {
        node.failing = true;
        UserEntries entries = new UserEntries();
        entries.add(LpexParameter.USER_KEY_ACTIONS, "c-x", "a");

        try {
            store.replace(entries);
            fail("a failing flush must be reported");
        } catch (IllegalStateException expected) {
            assertFalse(expected.getCause() == null);
        }
    }
}
