/*
 * Turns a space-separated LPEX value into ordered pairs plus an optional leftover token, and back
 * again. remove and append return new lists that keep the leftover token, and format rebuilds the
 * value with single spaces and no quotes.
 */
package biz.braledor.ide.lpex.menu.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses ordered LPEX parameter values that contain a sequence of item/value pairs.
 */
public final class PairList {

    private static final String DOUBLE_QUOTES = "\"";
    private static final String DELIMITER = " ";

    private final List<Pair> pairs;
    private final String remainder;

    public PairList(List<Pair> pairs, String remainder) {
        // The caller's list is copied and wrapped, so later changes to it or through getPairs
        // cannot alter this list.
        this.pairs = Collections.unmodifiableList(new ArrayList<Pair>(pairs));
        this.remainder = remainder;
    }

    /**
     * Parses a parameter value into ordered pairs. An odd remaining token is kept. It is not
     * interpreted as another pair.
     */
    public static PairList parse(String value) {
        List<Pair> pairs = new ArrayList<Pair>();

        if (value == null) {
            return new PairList(pairs, null);
        }

        // Only one leading and one trailing double quote are stripped. For example, "\"a X b Y
        // c\"" gives the pairs (a,X) and (b,Y) with remainder c.
        String clean = value.trim();
        if (clean.startsWith(DOUBLE_QUOTES)) {
            clean = clean.substring(1);
        }
        if (clean.endsWith(DOUBLE_QUOTES)) {
            clean = clean.substring(0, clean.length() - 1);
        }
        clean = clean.trim();
        if (clean.length() == 0) {
            return new PairList(pairs, null);
        }

        // Any run of whitespace separates tokens.
        String[] tokens = clean.split("\\s+");
        int i;
        // The loop steps by two and stops before a lone last token. With an even count, i ends
        // equal to tokens.length and there is no remainder.
        for (i = 0; i < tokens.length - 1; i += 2) {
            pairs.add(new Pair(tokens[i], tokens[i + 1]));
        }

        String remainder = null;
        if (i < tokens.length) {
            remainder = tokens[i];
        }

        return new PairList(pairs, remainder);
    }

    /** Returns the complete ordered pairs. */
    public List<Pair> getPairs() {
        return pairs;
    }

    public String getRemainder() {
        return remainder;
    }

    public boolean hasRemainder() {

        if (remainder != null) {
            return true;
        }

        return false;
    }

    public boolean isEmpty() {

        if (pairs.isEmpty() && remainder == null) {
            return true;
        }

        return false;
    }

    /** Returns a new list without the given pairs. */
    public PairList remove(List<Pair> pairsToRemove) {
        List<Pair> result = new ArrayList<Pair>();
        for (Pair pair : pairs) {
            // Matching uses Pair equality and drops every occurrence of a listed pair, not just
            // the first.
            if (!pairsToRemove.contains(pair)) {
                result.add(pair);
            }
        }

        return new PairList(result, remainder);
    }

    /** Returns a new list with the given pairs appended. */
    public PairList append(List<Pair> pairsToAppend) {
        List<Pair> result = new ArrayList<Pair>(pairs);
        // No duplicate check is made, so a pair already present appears twice.
        result.addAll(pairsToAppend);

        return new PairList(result, remainder);
    }

    /** Formats the parsed list without adding surrounding quotes. */
    public String format() {

        // Pairs are joined by single spaces. A list with no pairs and no remainder formats as an
        // empty string.
        StringBuilder result = new StringBuilder();
        for (Pair pair : pairs) {
            if (result.length() > 0) {
                result.append(DELIMITER);
            }

            result.append(pair.getFirst());
            result.append(DELIMITER);
            result.append(pair.getSecond());
        }

        // The leftover token is written last, so parse followed by format keeps it in place.
        if (remainder != null) {
            if (result.length() > 0) {
                result.append(DELIMITER);
            }

            result.append(remainder);
        }

        return result.toString();
    }

    @Override
    public String toString() {
        return format();
    }
}
