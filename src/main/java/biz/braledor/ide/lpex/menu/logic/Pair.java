/*
 * Value type for the two-part entries of LPEX parameters; equals and hashCode accept null parts,
 * so pairs can be compared and kept in hash collections.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * An ordered pair of two strings, such as a name and a class name of an LPEX parameter value.
 */
public final class Pair {

    private final String first;
    private final String second;

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Pair)) {
            return false;
        }

        Pair other = (Pair)object;
        return equal(first, other.first) && equal(second, other.second);
    }

    @Override
    public int hashCode() {
        // Equal pairs always hash alike; a pair with both parts null hashes to 0.
        return 31 * hash(first) + hash(second);
    }

    /**
     * The text form of an LPEX pair: both parts separated by one space.
     */
    @Override
    public String toString() {
        // new Pair("c-m", "mySort") gives "c-m mySort"; a null part prints as "null".
        return first + " " + second;
    }

    private static boolean equal(String value1, String value2) {
        return value1 == null ? value2 == null : value1.equals(value2);
    }

    private static int hash(String value) {
        return value == null ? 0 : value.hashCode();
    }
}
