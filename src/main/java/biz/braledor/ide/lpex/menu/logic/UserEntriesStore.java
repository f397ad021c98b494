/*
 * Saves UserEntries in a preferences node under keys that carry a prefix and the markId, with one
 * key per user parameter plus a format version key. load parses each key through PairList. replace
 * writes the formatted values, removes keys whose value would be empty and flushes only when some
 * key actually changed. merge loads the stored entries, adds the new ones and calls replace.
 */
package biz.braledor.ide.lpex.menu.logic;

public class UserEntriesStore implements IUserEntriesStore {

    public static final String FORMAT_VERSION = "1";

    private static final String KEY_PREFIX = "lpexMenuExtension.";
    private static final String VERSION = "version";
    private static final String UPDATE_PROFILE = "updateProfile.";

    private final IPreferencesNode node;
    private final String markId;

    public UserEntriesStore(IPreferencesNode node, String markId) {
        this.node = node;
        this.markId = markId;
    }

    @Override
    public UserEntries load() {
        UserEntries entries = new UserEntries();

        for (LpexParameter parameter : LpexParameter.userParameters()) {
            PairList pairs = PairList.parse(node.get(getKey(parameter)));
            entries.addAll(parameter, pairs.getPairs());
        }

        return entries;
    }

    @Override
    public void replace(UserEntries entries) {
        // The |= operator still runs every putKey and removeKey, so each key is brought up to date
        // even after a change has already been seen.
        boolean isChanged = false;

        for (LpexParameter parameter : LpexParameter.userParameters()) {
            String value = new PairList(entries.get(parameter), null).format();

            if (value.length() == 0) {
                isChanged |= removeKey(getKey(parameter));
            } else {
                isChanged |= putKey(getKey(parameter), value);
            }
        }

        // The version key exists only while at least one entry is stored.
        if (entries.isEmpty()) {
            isChanged |= removeKey(getVersionKey());
        } else {
            isChanged |= putKey(getVersionKey(), FORMAT_VERSION);
        }

        if (!isChanged) {
            return;
        }

        try {
            node.flush();
        } catch (Exception e) {
            // A flush failure is wrapped together with the markId, so callers see an unchecked
            // exception naming the store.
            throw new IllegalStateException("Could not save the user entries of LPEX menu extension: " + markId, e);
        }
    }

    @Override
    public void merge(UserEntries entries) {
        // Empty input causes no load and no write.
        if (entries.isEmpty()) {
            return;
        }

        UserEntries mergedEntries = load();
        mergedEntries.addAll(entries);
        replace(mergedEntries);
    }

    /**
     * The "updateProfile." prefix is dropped, so a name "updateProfile.x" becomes KEY_PREFIX +
     * markId + ".x".
     */
    public String getKey(LpexParameter parameter) {
        String name = parameter.getName();
        if (name.startsWith(UPDATE_PROFILE)) {
            name = name.substring(UPDATE_PROFILE.length());
        }

        return KEY_PREFIX + markId + "." + name;
    }

    public String getVersionKey() {
        return KEY_PREFIX + markId + "." + VERSION;
    }

    /**
     * Returns false, with no write, when the stored value already matches.
     */
    private boolean putKey(String key, String value) {
        if (value.equals(node.get(key))) {
            return false;
        }

        node.put(key, value);
        return true;
    }

    /**
     * Returns false when the key is already absent.
     */
    private boolean removeKey(String key) {
        if (node.get(key) == null) {
            return false;
        }

        node.remove(key);
        return true;
    }
}
