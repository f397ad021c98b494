/*
 * Builds, finds, inserts and removes a marked block of menu tokens inside a popup menu string
 * whose tokens are separated by whitespace, and compares two menus while ignoring whitespace
 * differences. createBlock joins tokens with single spaces between the start and end markers.
 * containsBlock and removeBlocks find markers through indexOfToken, which matches only whole
 * whitespace-bounded tokens. insertBlock calls containsBlock first, so a menu never receives a
 * second block.
 */
package biz.braledor.ide.lpex.menu.logic;

import biz.braledor.ide.lpex.menu.model.MenuMarkers;

import java.util.List;

public class PopupMenuEditor {

    public static final int TOP = 1;
    public static final int BOTTOM = 2;

    private static final String BEGIN_SUB_MENU = "beginSubmenu";
    private static final String END_SUB_MENU = "endSubmenu";
    private static final String SEPARATOR = "separator";
    private static final String DOUBLE_QUOTES = "\"";
    private static final String DELIMITER = " ";

    private final MenuMarkers markers;

    public PopupMenuEditor(MenuMarkers markers) {
        this.markers = markers;
    }

    /**
     * The start marker is trimmed before the search, so surrounding whitespace in the marker does
     * not affect matching; a null menu counts as having no block.
     */
    public boolean containsBlock(String popupMenu) {

        if (popupMenu == null) {
            return false;
        }

        if (indexOfToken(popupMenu, markers.getStart().trim(), 0) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * With actions ["A", null, "B"] the inner tokens are "A separator B": a null action becomes a
     * separator. A new submenu is followed by a separator before the end marker, while an existing
     * menu gets the separator first.
     */
    public String createBlock(String menuName, List<String> menuActions, boolean intoExistingMenu) {

        StringBuilder block = new StringBuilder();

        append(block, markers.getStart());

        if (intoExistingMenu) {

            append(block, SEPARATOR);
            appendMenuItems(block, menuActions);

        } else {

            append(block, BEGIN_SUB_MENU);
            append(block, DOUBLE_QUOTES + menuName + DOUBLE_QUOTES);
            appendMenuItems(block, menuActions);
            append(block, END_SUB_MENU);
            append(block, SEPARATOR);
        }

        append(block, markers.getEnd());

        return block.toString();
    }

    /**
     * A location of zero or more is a character index and takes priority over position. A negative
     * location falls back to position: TOP prepends the block and any other value appends it.
     */
    public String insertBlock(String popupMenu, String block, int location, int position) {

        if (popupMenu == null || popupMenu.trim().length() == 0) {
            return block;
        }

        if (containsBlock(popupMenu)) {
            return popupMenu;
        }

        if (location >= 0) {
            // For menu "a b", location 0 points at 'a', so " BLOCK " goes in front and gives "
            // BLOCK a b"; location 1 points at the space and gives "a BLOCK b".
            int index = Math.min(location, popupMenu.length());
            StringBuilder newPopupMenu = new StringBuilder(popupMenu);
            // A delimiter goes before the block, and after it when a token follows directly. A
            // location past the end is clamped, so the block is appended.
            boolean tokenFollows = index < popupMenu.length() && !Character.isWhitespace(popupMenu.charAt(index));
            newPopupMenu.insert(index, DELIMITER + block + (tokenFollows ? DELIMITER : ""));
            return newPopupMenu.toString();
        }

        if (position == PopupMenuEditor.TOP) {
            return block + DELIMITER + popupMenu;
        }

        return popupMenu + DELIMITER + block;
    }

    /**
     * Static, so the markers are passed in. Each start marker is paired with the next end marker
     * after it, and the whitespace around the removed span collapses to one space: "a S x E b"
     * becomes "a b". An unmatched start adds a warning and returns the text with only the earlier
     * blocks removed.
     */
    public static String removeBlocks(String popupMenu, MenuMarkers markers, List<String> warnings) {

        if (popupMenu == null) {
            return null;
        }

        String startMarker = markers.getStart().trim();
        String endMarker = markers.getEnd().trim();
        String result = popupMenu;
        int from = 0;

        while (true) {

            int start = indexOfToken(result, startMarker, from);
            if (start < 0) {
                return result;
            }

            int end = indexOfToken(result, endMarker, start + startMarker.length());
            if (end < 0) {
                warnings.add("End marker of menu block not found: " + endMarker);
                return result;
            }

            String before = trimRight(result.substring(0, start));
            String after = trimLeft(result.substring(end + endMarker.length()));
            if (before.length() > 0 && after.length() > 0) {
                result = before + DELIMITER + after;
            } else {
                result = before + after;
            }
            // The search resumes at the join point, because the text before it has already been
            // searched.
            from = before.length();
        }
    }

    /**
     * Two nulls are equal and one null is not; otherwise " a\t b " equals "a b".
     */
    public static boolean isSameMenu(String menu1, String menu2) {

        if (menu1 == null || menu2 == null) {
            if (menu1 == menu2) {
                return true;
            }
            return false;
        }

        return normalize(menu1).equals(normalize(menu2));
    }

    private void appendMenuItems(StringBuilder block, List<String> menuActions) {

        if (menuActions == null) {
            return;
        }

        for (String action : menuActions) {

            if (action == null) {
                append(block, SEPARATOR);
            } else {
                append(block, action);
            }
        }
    }

    private void append(StringBuilder buffer, String token) {
        if (buffer.length() > 0) {
            buffer.append(DELIMITER);
        }
        buffer.append(token);
    }

    /**
     * After a match inside a longer word, the search moves on by one character. In "xS S", looking
     * for "S" skips index 1 (preceded by 'x') and returns 3.
     */
    private static int indexOfToken(String text, String token, int from) {
        int index = text.indexOf(token, from);
        while (index >= 0) {
            int end = index + token.length();
            boolean startsToken = index == 0 || Character.isWhitespace(text.charAt(index - 1));
            boolean endsToken = end == text.length() || Character.isWhitespace(text.charAt(end));
            if (startsToken && endsToken) {
                return index;
            }
            index = text.indexOf(token, index + 1);
        }

        return -1;
    }

    private static String normalize(String menu) {
        return menu.trim().replaceAll("\\s+", " ");
    }

    /**
     * Uses Character.isWhitespace, so the set of characters stripped differs from String.trim.
     */
    private static String trimLeft(String text) {
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return text.substring(i);
    }

    private static String trimRight(String text) {
        int i = text.length();
        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        return text.substring(0, i);
    }
}
