/*
 * Checks KeyNames. isSameKey must treat two key names as one key when they differ only in the
 * order of modifiers or contexts, in a default ".t" context or in a ".secondary" suffix.
 * isAssigned must find such a key among parsed key-action pairs.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KeyNamesTest {

    @Test
    void sameKeyIgnoresModifierAndContextOrderDefaultContextAndSecondary() {
        assertTrue(KeyNames.isSameKey("c-s-x.p.t", "s-c-x.t.p.secondary"));
        assertTrue(KeyNames.isSameKey("a-f1", "a-f1.t"));
        assertTrue(KeyNames.isSameKey("c-x,s-a-y.c", "c-x,a-s-y.c"));
        // A dash used as the key itself, after the "c-" modifier, must not be read as another
        // modifier separator.
        assertTrue(KeyNames.isSameKey("c--", "c--.t"));
    }

    @Test
    void otherModifiersContextsOrStrokesAreOtherKeys() {
        assertFalse(KeyNames.isSameKey("c-x", "a-x"));
        assertFalse(KeyNames.isSameKey("c-x.t", "c-x.p"));
        assertFalse(KeyNames.isSameKey("c-x.t", "c-x.t.p"));
        // Strokes are compared in order, so the same two strokes swapped make another key.
        assertFalse(KeyNames.isSameKey("c-x,c-y", "c-y,c-x"));
        assertFalse(KeyNames.isSameKey("c-x", null));
    }

    @Test
    void assignedWhenAnyKeyActionUsesTheKey() {
        assertTrue(KeyNames.isAssigned("s-c-k", PairList.parse("c-j a c-s-k.t b").getPairs()));
        assertFalse(KeyNames.isAssigned("c-k", PairList.parse("c-j a c-s-k b").getPairs()));
    }
}
