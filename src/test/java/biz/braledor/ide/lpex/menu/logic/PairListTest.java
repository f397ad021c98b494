/*
 * Checks PairList: it parses a whitespace-separated string into name/value pairs plus an odd last
 * token kept as the remainder. It also formats, removes and appends while keeping that remainder
 * last.
 */
package biz.braledor.ide.lpex.menu.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PairListTest {

    @Test
    void parseStripsOuterQuotesAndKeepsOddTokenAsRemainder() {
        // The outer quotes are stripped and a tab or a double space counts as one separator, so
        // format writes single spaces.
        PairList list = PairList.parse(" \"a  b\tc d e\" ");

        assertEquals(Arrays.asList(new Pair("a", "b"), new Pair("c", "d")), list.getPairs());
        assertEquals("e", list.getRemainder());
        assertEquals("a b c d e", list.format());
        assertTrue(PairList.parse(null).isEmpty());
        assertTrue(PairList.parse(" \"\" ").isEmpty());
    }

    @Test
    void removeDropsEveryOccurrenceAndAppendKeepsRemainderLast() {
        PairList list = PairList.parse("a b c d a b e");

        // Both "a b" pairs go, the first and the later one.
        PairList removed = list.remove(Arrays.asList(new Pair("a", "b")));
        assertEquals("c d e", removed.format());

        PairList appended = removed.append(Arrays.asList(new Pair("x", "y")));
        assertEquals("c d x y e", appended.format());
        assertEquals("e", appended.getRemainder());
        assertNull(PairList.parse("a b").getRemainder());
    }
}
