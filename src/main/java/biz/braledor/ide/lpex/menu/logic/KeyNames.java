/*
 * Decides whether two LPEX key names mean the same key by mapping each to one normal form and
 * comparing the strings. normalize lowercases, drops ".secondary", gathers the contexts into a
 * sorted set with "t" as default, and sorts each stroke's modifiers, so "c-u" and "c-u.t" both
 * become "c-u.[t]". isAssigned applies isSameKey to the first part of each pair.
 */
package biz.braledor.ide.lpex.menu.logic;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Compares LPEX key names. A key name is one or more strokes joined by ",", each stroke being
 * modifiers ("c-", "s-", "a-" in any order) followed by the key, then the contexts ".t", ".p" and
 * ".c" (none given means ".t") and an optional ".secondary", which does not change the key.
 */
public final class KeyNames {

    private static final String SECONDARY = ".secondary"; //$NON-NLS-1$
    private static final String CONTEXTS = "tpc"; //$NON-NLS-1$
    private static final String MODIFIERS = "csa"; //$NON-NLS-1$
    private static final String TEXT_CONTEXT = "t"; //$NON-NLS-1$

    private KeyNames() {
    }

    /**
     * True when both names stand for the same strokes in the same contexts.
     */
    public static boolean isSameKey(String key1, String key2) {
        // Two nulls never count as the same key.
        if (key1 == null || key2 == null) {
            return false;
        }

        return normalize(key1).equals(normalize(key2));
    }

    /**
     * True when one of the key actions is set on the same key.
     */
    public static boolean isAssigned(String key, List<Pair> keyActions) {
        for (Pair keyAction : keyActions) {
            if (isSameKey(key, keyAction.getFirst())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: "s-c-x.p.t.secondary" gives "c-s-x.[p, t]".
     */
    private static String normalize(String key) {
        String name = key.trim().toLowerCase();
        // Trimming and lowercasing come first, so "C-X.Secondary" loses its suffix too.
        if (name.endsWith(SECONDARY)) {
            name = name.substring(0, name.length() - SECONDARY.length());
        }

        Set<String> contexts = new TreeSet<String>();
        // Takes one ".t", ".p" or ".c" at a time from the end, and the set drops repeats, so
        // "x.p.p" gives "x.[p]"; the length test keeps a bare ".t" as the key.
        while (name.length() > 2 && name.charAt(name.length() - 2) == '.'
            && CONTEXTS.indexOf(name.charAt(name.length() - 1)) >= 0) {
            contexts.add(name.substring(name.length() - 1));
            name = name.substring(0, name.length() - 2);
        }
        if (contexts.isEmpty()) {
            contexts.add(TEXT_CONTEXT);
        }

        StringBuilder result = new StringBuilder();
        for (String stroke : name.split(",")) { //$NON-NLS-1$
            Set<Character> modifiers = new TreeSet<Character>();
            // A letter and dash count as a modifier only while more text follows, so a stroke "c-"
            // stays the key itself, while "a-b" gives modifier a and key b.
            while (stroke.length() > 2 && stroke.charAt(1) == '-' && MODIFIERS.indexOf(stroke.charAt(0)) >= 0) {
                modifiers.add(Character.valueOf(stroke.charAt(0)));
                stroke = stroke.substring(2);
            }

            if (result.length() > 0) {
                result.append(',');
            }
            for (Character modifier : modifiers) {
                result.append(modifier).append('-');
            }
            result.append(stroke);
        }

        // TreeSet prints its contexts as "[p, t]", which closes the normal form.
        return result.append('.').append(contexts).toString();
    }
}
