/*
 * Keeps an ordered list of pairs for each user parameter, with duplicates rejected by Pair
 * equality. The map is filled once from LpexParameter.userParameters(), and every access goes
 * through getList, which rejects any other parameter with IllegalArgumentException. Readers get
 * unmodifiable views. addAll and minus combine two collections parameter by parameter, always in
 * userParameters() order.
 */
package biz.braledor.ide.lpex.menu.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserEntries {

    private final Map<LpexParameter, List<Pair>> entries;

    public UserEntries() {
        entries = new LinkedHashMap<LpexParameter, List<Pair>>();

        // Every user parameter starts with an empty list, so the only failing lookup is for a
        // non-user parameter.
        for (LpexParameter parameter : LpexParameter.userParameters()) {
            entries.put(parameter, new ArrayList<Pair>());
        }
    }

    public List<Pair> get(LpexParameter parameter) {
        return Collections.unmodifiableList(getList(parameter));
    }

    /**
     * A pair already present is skipped and the first insertion order is kept. The contains check
     * is linear, so adding n pairs costs quadratic time.
     */
    public void add(LpexParameter parameter, Pair entry) {
        List<Pair> list = getList(parameter);
        if (!list.contains(entry)) {
            list.add(entry);
        }
    }

    public void add(LpexParameter parameter, String first, String second) {
        add(parameter, new Pair(first, second));
    }

    public void addAll(LpexParameter parameter, List<Pair> pairs) {
        for (Pair pair : pairs) {
            add(parameter, pair);
        }
    }

    public void addAll(UserEntries other) {
        for (LpexParameter parameter : LpexParameter.userParameters()) {
            addAll(parameter, other.get(parameter));
        }
    }

    public boolean contains(LpexParameter parameter, Pair entry) {
        return getList(parameter).contains(entry);
    }

    public boolean isEmpty() {
        for (List<Pair> list : entries.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public int size() {
        int size = 0;
        for (List<Pair> list : entries.values()) {
            size += list.size();
        }
        return size;
    }

    /**
     * Keeps the pairs of this collection that are absent from the same parameter in other, in
     * their current order: {p:[a,b]} minus {p:[b]} gives {p:[a]}.
     */
    public UserEntries minus(UserEntries other) {
        UserEntries result = new UserEntries();

        for (LpexParameter parameter : LpexParameter.userParameters()) {
            for (Pair pair : get(parameter)) {
                if (!other.contains(parameter, pair)) {
                    result.add(parameter, pair);
                }
            }
        }

        return result;
    }

    private List<Pair> getList(LpexParameter parameter) {
        List<Pair> list = entries.get(parameter);
        if (list == null) {
            throw new IllegalArgumentException("Not a user parameter: " + parameter);
        }
        return list;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserEntries)) {
            return false;
        }

        UserEntries other = (UserEntries)object;
        // The map comparison compares each parameter's list in order, so [a,b] and [b,a] are not
        // equal.
        return entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * Parameters with empty lists are left out, so an empty collection prints as "[]".
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        for (LpexParameter parameter : LpexParameter.userParameters()) {
            List<Pair> list = getList(parameter);
            if (!list.isEmpty()) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(parameter.getName());
                buffer.append("=");
                buffer.append(list);
            }
        }

        return "[" + buffer.toString() + "]";
    }

}
