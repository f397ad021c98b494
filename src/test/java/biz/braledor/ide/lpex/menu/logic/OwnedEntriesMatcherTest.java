/*
 * Checks how OwnedEntriesMatcher picks out the stored user entries that belong to an extension.
 * Actions and commands are owned when their class name starts with one of the class prefixes. Key
 * actions are owned when their action id is one of those owned actions, one of the configured ids,
 * or starts with an id prefix.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class OwnedEntriesMatcherTest {

    @Test
    void matchesClassPrefixesThenTheirActionIdsAndIdPrefixes() {
        // Prefixes are trimmed, and the empty and null prefixes match nothing rather than
        // everything, or otherA and otherC would be owned too. Com.ext.A stays out, so the class
        // match is case-sensitive.
        OwnedEntriesMatcher matcher = new OwnedEntriesMatcher(new String[] {" com.ext. ", "", null},
            new String[] {"ext"}, Arrays.asList("configured"));

        UserEntries entries = entries("userA com.ext.A otherA com.other.A lowerA Com.ext.A",
            "userC com.ext.C otherC com.other.C",
            "c-a userA c-b otherA c-c configured c-d extAction c-e lowerA");
        UserEntries owned = matcher.match(entries);

        assertEquals(Arrays.asList(new Pair("userA", "com.ext.A")), owned.get(LpexParameter.USER_ACTIONS));
        assertEquals(Arrays.asList(new Pair("userC", "com.ext.C")), owned.get(LpexParameter.USER_COMMANDS));
        // c-e stays out although lowerA is the id of a stored action, because that action's class
        // did not match.
        assertEquals(PairList.parse("c-a userA c-c configured c-d extAction").getPairs(),
            owned.get(LpexParameter.USER_KEY_ACTIONS));
    }

    @Test
    void noPrefixesMatchNothingByPrefix() {
        // A null class-prefix array and a blank id prefix must own nothing, not every entry.
        OwnedEntriesMatcher matcher = new OwnedEntriesMatcher(null, new String[] {" "}, Arrays.<String>asList());

        UserEntries owned = matcher.match(entries("a com.ext.A", "", "c-a a"));

        assertEquals(0, owned.size());
    }

    /** Builds entries from the text form of the actions, commands and key actions. */
    private static UserEntries entries(String actions, String commands, String keyActions) {
        UserEntries entries = new UserEntries();
        entries.addAll(LpexParameter.USER_ACTIONS, PairList.parse(actions).getPairs());
        entries.addAll(LpexParameter.USER_COMMANDS, PairList.parse(commands).getPairs());
        entries.addAll(LpexParameter.USER_KEY_ACTIONS, PairList.parse(keyActions).getPairs());
        return entries;
    }
}
