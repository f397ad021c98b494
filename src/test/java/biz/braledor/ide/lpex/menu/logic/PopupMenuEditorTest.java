/*
 * Checks PopupMenuEditor: it builds a popup menu block framed by start and end marker tokens and
 * inserts it into a menu string at most once. It also finds and removes such blocks, and compares
 * menus token by token.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.braledor.ide.lpex.menu.model.MenuMarkers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PopupMenuEditorTest {

    private static final MenuMarkers MARKERS = new MenuMarkers("S", "E");

    private final PopupMenuEditor editor = new PopupMenuEditor(MARKERS);

    @Test
    void createBlockAsSubmenuOrIntoTheExistingMenu() {
        // A null item becomes a separator. Without the flag the items go into a named submenu
        // followed by a separator; with it, only a leading separator comes before them.
        assertEquals("S beginSubmenu \"Tools\" a separator b endSubmenu separator E",
            editor.createBlock("Tools", Arrays.asList("a", null, "b"), false));
        assertEquals("S separator a E", editor.createBlock("Tools", Arrays.asList("a"), true));
    }

    @Test
    void insertBlockAtLocationTopOrBottomAndNeverTwice() {
        // The location counts whole menu tokens: 1 puts the block after x, and 99, past the end,
        // appends it.
        assertEquals("x S E y", editor.insertBlock("x y", "S E", 1, PopupMenuEditor.TOP));
        assertEquals("x y S E", editor.insertBlock("x y", "S E", 99, PopupMenuEditor.TOP));
        // For locations 0 and 2 only the token order is checked through isSameMenu, not the
        // spacing.
        assertTrue(PopupMenuEditor.isSameMenu("S E x y", editor.insertBlock("x y", "S E", 0, PopupMenuEditor.TOP)));
        assertTrue(PopupMenuEditor.isSameMenu("x S E y", editor.insertBlock("x y", "S E", 2, PopupMenuEditor.TOP)));
        // A negative location falls back to the top-or-bottom choice, and the value 0 for that
        // choice places the block at the end.
        assertEquals("S E x y", editor.insertBlock("x y", "S E", -1, PopupMenuEditor.TOP));
        assertEquals("x y S E", editor.insertBlock("x y", "S E", -1, 0));
        // A blank menu leaves just the block.
        assertEquals("S E", editor.insertBlock(" ", "S E", -1, PopupMenuEditor.TOP));
        // A menu that already holds a block comes back unchanged, even when asked for the bottom.
        assertEquals("x S E y", editor.insertBlock("x S E y", "S E", -1, PopupMenuEditor.BOTTOM));
    }

    @Test
    void containsBlockMatchesWholeTokensOnly() {
        assertTrue(editor.containsBlock("a S b"));
        // Markers joined to other text, as in aS or Sb, are not markers.
        assertFalse(editor.containsBlock("aS Sb"));
        assertFalse(editor.containsBlock(null));
    }

    @Test
    void removeBlocksTakesOutEveryBlockAndWarnsOnMissingEnd() {
        List<String> warnings = new ArrayList<String>();

        assertEquals("a b c", PopupMenuEditor.removeBlocks("S x E a S y E b S z E c", MARKERS, warnings));
        assertTrue(warnings.isEmpty());

        // The complete block S y E goes; the start marker with no end is kept with what follows it
        // and adds one warning.
        assertEquals("a S x", PopupMenuEditor.removeBlocks("a S y E S x", MARKERS, warnings));
        assertEquals(1, warnings.size());
    }

    @Test
    void sameMenuIgnoresWhitespaceOnly() {
        assertTrue(PopupMenuEditor.isSameMenu(" a  b ", "a b"));
        assertFalse(PopupMenuEditor.isSameMenu("a b", "b a"));
        assertFalse(PopupMenuEditor.isSameMenu("a", null));
        assertTrue(PopupMenuEditor.isSameMenu(null, null));
    }
}
