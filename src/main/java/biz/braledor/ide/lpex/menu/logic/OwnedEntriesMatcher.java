/*
 * Picks, from a set of LPEX user entries, those that belong to the extensions. Actions and
 * commands are chosen by their class name prefix. Key and mouse actions are chosen when their
 * action id is configured, belongs to an owned action found in the same match call, or starts with
 * an id prefix.
 */
package biz.braledor.ide.lpex.menu.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Identifies the LPEX entries that were added by one of the menu extensions.
 * Actions and commands are recognized by the configured class prefixes. Key and mouse actions are
 * recognized by the configured and owned action ids and by the configured action id prefixes.
 */
public class OwnedEntriesMatcher {

    private final List<String> classPrefixes;
    private final List<String> actionIdPrefixes;
    private final Set<String> configuredActionIds;

    public OwnedEntriesMatcher(String[] classPrefixes, String[] actionIdPrefixes, Collection<String> configuredActionIds) {
        this.classPrefixes = cleanPrefixes(classPrefixes);
        this.actionIdPrefixes = cleanPrefixes(actionIdPrefixes);
        this.configuredActionIds = new HashSet<String>(configuredActionIds);
    }

    public UserEntries match(UserEntries entries) {

        UserEntries result = new UserEntries();
        // Copied on each call, so the action ids found in one match do not carry over to the next.
        Set<String> actionIds = new HashSet<String>(configuredActionIds);

        // Actions are scanned first so their ids are known when key and mouse bindings are
        // checked. For example, an owned action "myFind" makes a key binding to "myFind" owned
        // even without an id prefix.
        for (Pair pair : entries.get(LpexParameter.USER_ACTIONS)) {
            if (isOwnedClass(pair.getSecond())) {
                result.add(LpexParameter.USER_ACTIONS, pair);
                actionIds.add(pair.getFirst());
            }
        }

        for (Pair pair : entries.get(LpexParameter.USER_COMMANDS)) {
            if (isOwnedClass(pair.getSecond())) {
                result.add(LpexParameter.USER_COMMANDS, pair);
            }
        }

        for (Pair pair : entries.get(LpexParameter.USER_KEY_ACTIONS)) {
            if (isOwnedActionId(pair.getSecond(), actionIds)) {
                result.add(LpexParameter.USER_KEY_ACTIONS, pair);
            }
        }

        for (Pair pair : entries.get(LpexParameter.USER_MOUSE_ACTIONS)) {
            if (isOwnedActionId(pair.getSecond(), actionIds)) {
                result.add(LpexParameter.USER_MOUSE_ACTIONS, pair);
            }
        }

        return result;
    }

    public boolean isOwnedClass(String className) {
        return startsWithPrefix(className, classPrefixes);
    }

    private boolean isOwnedActionId(String actionId, Set<String> actionIds) {

        if (actionIds.contains(actionId)) {
            return true;
        }

        return startsWithPrefix(actionId, actionIdPrefixes);
    }

    private boolean startsWithPrefix(String value, List<String> prefixes) {

        for (String prefix : prefixes) {
            // The comparison is case-sensitive. An empty prefix list matches nothing.
            if (value.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null array gives an empty list. Null and blank prefixes are dropped and the rest are
     * trimmed, so a blank prefix, which would match every value, is never kept.
     */
    private static List<String> cleanPrefixes(String[] prefixes) {

        List<String> result = new ArrayList<String>();
        if (prefixes == null) {
            return result;
        }

        for (String prefix : prefixes) {
            if (prefix != null && prefix.trim().length() > 0) {
                result.add(prefix.trim());
            }
        }

        return result;
    }
}
