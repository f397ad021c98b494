/*
 * Runs start and stop of one menu extension against the LPEX profile. Start finds the entries this
 * extension owns in the user parameters, saves those the configuration does not define to the
 * store, removes the owned entries, registers the extension through the callback and writes stored
 * entries back where their names, keys and mouse events are still free. Stop reads the owned
 * entries again, saves the non-configured ones by merge or, after a completed restore, by replace,
 * then strips them and the configured popup menu blocks and flushes the profile. Each step catches
 * Throwable and logs it, so one failure does not prevent the later steps. The two flags and the
 * restored and skipped entries carry state from a start to the following stop.
 */
package biz.braledor.ide.lpex.menu.logic;

import biz.braledor.ide.lpex.menu.model.MenuMarkers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Coordinates the complete lifecycle of one LPEX menu extension.
 * <p>
 * Own entries found in LPEX are remembered and removed when the extension starts. The remembered
 * user entries are restored afterwards and remembered again when the extension stops.
 */
public class MenuExtensionLifecycle {

    private final IMenuExtensionConfiguration configuration;
    private final ILpexProfile profile;
    private final IUserEntriesStore store;
    private final IClassChecker classChecker;
    private final ILogger logger;

    /**
     * Set only when restoreUserEntries finished during start. Stop reads it to choose between
     * replacing and merging the store, then clears it.
     */
    private boolean restoreCompleted;
    /**
     * Set at the end of a stop that got past the profile check, so a repeated stop returns at
     * once. Start clears it.
     */
    private boolean stopped;
    /**
     * Entries that the last restore wrote back into LPEX. The callback's view extension receives a
     * copy of them.
     */
    private UserEntries restoredEntries;
    /**
     * Stored entries that the last restore did not write back. Stop adds them to the replaced
     * store so they are kept.
     */
    private UserEntries skippedEntries;

    /**
     * Creates the lifecycle for one extension.
     */
    public MenuExtensionLifecycle(IMenuExtensionConfiguration configuration, ILpexProfile profile, IUserEntriesStore store,
        IClassChecker classChecker, ILogger logger) {
        this.configuration = configuration;
        this.profile = profile;
        this.store = store;
        this.classChecker = classChecker;
        this.logger = logger;
    }

    /**
     * Starts the extension: removes the own entries found in LPEX, registers the extension and
     * restores the remembered user entries.
     */
    public void start(IExtensionCallback callback) {

        // Reset on every start so that flags and entries from an earlier run cannot affect this
        // run's stop.
        restoreCompleted = false;
        stopped = false;
        restoredEntries = new UserEntries();
        skippedEntries = new UserEntries();

        if (!isProfileAvailable()) {
            logger.warning("LPEX is not available. Menu extension is not started: " + getName());
            return;
        }

        UserEntries ownEntriesInProfile = null;
        UserEntries entriesToRemove = null;
        boolean storeAvailable = false;

        try {
            ownEntriesInProfile = findOwnedEntries();
            // Owned entries that the configuration does not define are user entries worth keeping.
            // For example, with owned actions A and B and only A configured, B is remembered.
            UserEntries remembered = ownEntriesInProfile.minus(configuration.getConfiguredEntries());

            try {
                store.merge(remembered);
                storeAvailable = true;

            } catch (Throwable t) {
                logger.error("Could not remember the user entries found in LPEX: " + getName(), t);
            }

            // All owned entries are removed only when storing succeeded. Otherwise the remembered
            // ones stay in LPEX, so they are not lost from both places.
            if (storeAvailable) {
                entriesToRemove = ownEntriesInProfile;

            } else {
                entriesToRemove = ownEntriesInProfile.minus(remembered);
            }

            trace("start: own entries in LPEX=" + ownEntriesInProfile + ", remembered=" + remembered);

        } catch (Throwable t) {
            logger.error("Could not determine the own entries in LPEX: " + getName(), t);
        }

        // Stays null when the owned entries could not be determined, and then nothing is removed.
        if (entriesToRemove != null) {
            try {
                callback.removeLegacyEntries(entriesToRemove);

            } catch (Throwable t) {
                logger.error("Could not remove the own entries from LPEX: " + getName(), t);
            }
        }

        try {
            callback.registerExtension();

        } catch (Throwable t) {
            logger.error("Could not register LPEX menu extension: " + getName(), t);
        }

        // Restore runs only after the store merge succeeded. Otherwise the remembered entries were
        // left in LPEX and restoreCompleted stays false.
        if (storeAvailable) {
            try {
                restoreUserEntries();
                restoreCompleted = true;

            } catch (Throwable t) {
                logger.error("Could not restore the user entries: " + getName(), t);
            }
        }

        try {
            // getRestoredEntries yields a copy, which is empty when restore did not run or the
            // store held nothing.
            callback.startViewExtension(getRestoredEntries());

        } catch (Throwable t) {
            logger.error("Could not start extending the LPEX views: " + getName(), t);
        }

        try {
            callback.addPreferencesListener();

        } catch (Throwable t) {
            logger.error("Could not add the listener on the LPEX settings: " + getName(), t);
        }

    }

    /**
     * Stops the extension, remembers the user entries and removes the own entries and menu blocks
     * from LPEX.
     */
    public void stop(IExtensionCallback callback) {

        if (stopped) {
            trace("stop: already stopped");
            return;
        }

        try {
            // The view extension and the settings listener are detached before the profile check,
            // so they are detached even when LPEX is unavailable.
            callback.stopViewExtension();

        } catch (Throwable t) {
            logger.error("Could not stop extending the LPEX views: " + getName(), t);
        }

        try {
            callback.removePreferencesListener();

        } catch (Throwable t) {
            logger.error("Could not remove the listener on the LPEX settings: " + getName(), t);
        }

        if (!isProfileAvailable()) {
            logger.warning("LPEX is not available. Entries of the menu extension are not removed: " + getName());
            return;
        }

        UserEntries ownEntriesInProfile = null;

        try {
            ownEntriesInProfile = findOwnedEntries();

        } catch (Throwable t) {
            logger.error("Could not determine the own entries in LPEX: " + getName(), t);
        }

        // Null when the lookup failed. No entries are then stored or removed, but the menu blocks
        // are still removed and the profile is flushed.
        if (ownEntriesInProfile != null) {
            try {
                UserEntries remembered = ownEntriesInProfile.minus(configuration.getConfiguredEntries());

                // Replace only after a completed restore, because LPEX then holds everything the
                // store had except the skipped entries, which are kept. Otherwise merge, so stored
                // entries that were never restored are kept.
                if (restoreCompleted) {
                    remembered.addAll(skippedEntries);
                    store.replace(remembered);

                } else {
                    store.merge(remembered);
                }

                trace("stop: remembered=" + remembered + ", replaced=" + restoreCompleted);

            } catch (Throwable t) {
                logger.error("Could not remember the user entries: " + getName(), t);
            }

            // Each parameter is cleaned in its own try, so a failure in one does not keep the
            // others from being cleaned.
            for (LpexParameter parameter : LpexParameter.userParameters()) {
                try {
                    removeEntries(parameter, ownEntriesInProfile.get(parameter));

                } catch (Throwable t) {
                    logger.error("Could not remove the own entries from LPEX parameter " + parameter.getName() + ": "
                        + getName(), t);
                }
            }
        }

        try {
            removeMenuBlocks();

        } catch (Throwable t) {
            logger.error("Could not remove the menu blocks from LPEX: " + getName(), t);
        }

        try {
            // Persists the parameter removals and the menu changes made above.
            profile.flush();

        } catch (Throwable t) {
            logger.error("Could not save the LPEX settings: " + getName(), t);
        }

        restoreCompleted = false;
        stopped = true;
    }

    /** Returns the entries that this extension recognizes in the current profile. */
    public UserEntries findOwnedEntries() {
        // A new matcher on every call picks up the current configured names and prefixes.
        OwnedEntriesMatcher matcher = createMatcher();
        return matcher.match(readUserEntries());
    }

    /** Removes a set of pairs from one LPEX parameter value. */
    public void removeEntries(LpexParameter parameter, List<Pair> ownEntries) {

        // With nothing to remove, the profile is not touched.
        if (ownEntries == null || ownEntries.isEmpty()) {
            return;
        }

        PairList list = PairList.parse(profile.getCurrent(parameter));
        PairList newList = list.remove(ownEntries);

        // Equal sizes mean no pair matched, so nothing is written back.
        if (newList.getPairs().size() == list.getPairs().size()) {
            return;
        }

        PairList installList = PairList.parse(profile.getInstall(parameter));
        // Comparing formatted forms ignores spacing and quotes. For example, current "a X b Y"
        // minus (b,Y) gives "a X". If the installed value parses to "a X", the parameter is reset
        // instead of being set to an equal copy.
        if (newList.format().equals(installList.format())) {
            profile.resetToInstall(parameter);

        } else {
            profile.setDefault(parameter, newList.format());
        }

        // Removing the new list's pairs from the old list leaves only the pairs that were removed,
        // for the trace.
        trace("removed from " + parameter.getName() + ": " + list.remove(newList.getPairs()).getPairs());
    }

    /**
     * Removes the configured menu blocks from the LPEX popup menu.
     */
    public void removeMenuBlocks() {

        String original = profile.getCurrent(LpexParameter.POPUP);
        // A null popup value has no blocks to remove.
        if (original == null) {
            return;
        }

        List<String> warnings = new ArrayList<String>();
        String cleaned = original;
        // Each marker set works on the result of the previous one. Warnings are collected first
        // and then logged with the extension name.
        for (MenuMarkers markers : configuration.getMenuMarkers()) {
            cleaned = PopupMenuEditor.removeBlocks(cleaned, markers, warnings);
        }
        for (String warning : warnings) {
            logger.warning(warning + " (" + getName() + ")");
        }

        // An unchanged menu is not written.
        if (PopupMenuEditor.isSameMenu(cleaned, original)) {
            return;
        }

        String install = profile.getInstall(LpexParameter.POPUP);
        // A cleaned menu equal to the installed one is reset to install. Otherwise it becomes the
        // new default.
        if (install != null && PopupMenuEditor.isSameMenu(cleaned, install)) {
            profile.resetToInstall(LpexParameter.POPUP);

        } else {
            profile.setDefault(LpexParameter.POPUP, cleaned);
        }

        trace("removed menu blocks from " + LpexParameter.POPUP.getName());
    }

    /**
     * Restores the remembered user entries into LPEX.
     */
    public void restoreUserEntries() {

        // An empty store returns early, leaving restoredEntries and skippedEntries as start set
        // them.
        UserEntries remembered = store.load();
        if (remembered.isEmpty()) {
            return;
        }

        UserEntries current = readUserEntries();
        UserEntries configured = configuration.getConfiguredEntries();

        restoredEntries = new UserEntries();
        List<String> skipped = new ArrayList<String>();
        // Holds the action ids that restored key and mouse actions may refer to: the enabled ids
        // plus the actions restored below. LPEX's current actions are not in this set.
        Set<String> currentActionNames = new HashSet<String>(configuration.getEnabledActionIds());
        // A remembered action is skipped when its name is already taken by a current LPEX action,
        // a configured action or an enabled id.
        Set<String> usedActionNames = getNames(current, configured, LpexParameter.USER_ACTIONS);
        usedActionNames.addAll(currentActionNames);
        for (Pair pair : remembered.get(LpexParameter.USER_ACTIONS)) {
            if (usedActionNames.contains(pair.getFirst())) {
                skipped.add(pair + " (name is used)");

            } else if (!classChecker.isAction(pair.getSecond())) {
                skipped.add(pair + " (not an LPEX action)");

            } else {
                restoredEntries.add(LpexParameter.USER_ACTIONS, pair);
                // Recording the name skips a later stored action of the same name, and lets key
                // and mouse actions below refer to it.
                usedActionNames.add(pair.getFirst());
                currentActionNames.add(pair.getFirst());
            }
        }

        Set<String> usedCommandNames = getNames(current, configured, LpexParameter.USER_COMMANDS);
        for (Pair pair : remembered.get(LpexParameter.USER_COMMANDS)) {
            if (usedCommandNames.contains(pair.getFirst())) {
                skipped.add(pair + " (name is used)");

            } else if (!classChecker.isCommand(pair.getSecond())) {
                skipped.add(pair + " (not an LPEX command)");

            } else {
                restoredEntries.add(LpexParameter.USER_COMMANDS, pair);
                usedCommandNames.add(pair.getFirst());
            }
        }

        // A mutable copy, so each later stored key entry is checked against the current entries
        // and against those restored before it.
        List<Pair> currentKeyActions = new ArrayList<Pair>(current.get(LpexParameter.USER_KEY_ACTIONS));
        for (Pair pair : remembered.get(LpexParameter.USER_KEY_ACTIONS)) {
            if (!currentActionNames.contains(pair.getSecond())) {
                skipped.add(pair + " (action is not defined)");

            } else if (KeyNames.isAssigned(pair.getFirst(), currentKeyActions)) {
                skipped.add(pair + " (key is used)");

            } else {
                restoredEntries.add(LpexParameter.USER_KEY_ACTIONS, pair);
                currentKeyActions.add(pair);
            }
        }

        // Mouse events are compared ignoring case, so "Button1" and "BUTTON1" count as the same
        // event.
        List<Pair> currentMouseActions = new ArrayList<Pair>(current.get(LpexParameter.USER_MOUSE_ACTIONS));
        for (Pair pair : remembered.get(LpexParameter.USER_MOUSE_ACTIONS)) {
            if (!currentActionNames.contains(pair.getSecond())) {
                skipped.add(pair + " (action is not defined)");

            } else if (isMouseEventAssigned(pair.getFirst(), currentMouseActions)) {
                skipped.add(pair + " (mouse event is used)");

            } else {
                restoredEntries.add(LpexParameter.USER_MOUSE_ACTIONS, pair);
                currentMouseActions.add(pair);
            }
        }

        // One write per parameter that gained pairs. The pairs are appended after the current
        // ones, and any leftover token of the current value is kept.
        for (LpexParameter parameter : LpexParameter.userParameters()) {
            List<Pair> addedPairs = restoredEntries.get(parameter);
            if (addedPairs.isEmpty()) {
                continue;
            }

            PairList list = PairList.parse(profile.getCurrent(parameter));
            profile.setDefault(parameter, list.append(addedPairs).format());
        }
        // Everything stored but not restored, kept for stop to put back into the store.
        skippedEntries = remembered.minus(restoredEntries);
        trace("restored=" + restoredEntries + ", skipped=" + skipped);

    }

    public boolean isRestoreCompleted() {
        return restoreCompleted;
    }

    /**
     * Returns a new container, so a caller cannot change the entries that stop relies on.
     */
    public UserEntries getRestoredEntries() {
        UserEntries result = new UserEntries();
        if (restoredEntries != null) {
            result.addAll(restoredEntries);
        }

        return result;
    }

    /**
     * Parses the current value of every user parameter. An odd trailing token is logged as a
     * warning and left out of the entries.
     */
    private UserEntries readUserEntries() {
        UserEntries entries = new UserEntries();
        for (LpexParameter parameter : LpexParameter.userParameters()) {
            PairList list = PairList.parse(profile.getCurrent(parameter));
            if (list.hasRemainder()) {
                logger.warning("Incomplete entry in LPEX parameter " + parameter.getName() + ": " + list.getRemainder());
            }

            entries.addAll(parameter, list.getPairs());
        }

        return entries;
    }

    /**
     * Key and mouse bindings to the configured action names and to the enabled ids count as owned.
     * The empty UserEntries only fills the second argument of getNames.
     */
    private OwnedEntriesMatcher createMatcher() {
        Set<String> configuredActionNames = getNames(configuration.getConfiguredEntries(), new UserEntries(), LpexParameter.USER_ACTIONS);
        configuredActionNames.addAll(configuration.getEnabledActionIds());
        return new OwnedEntriesMatcher(configuration.getOwnedClassPrefixes(), configuration.getOwnedActionIdPrefixes(),
            configuredActionNames);
    }

    /**
     * Collects the first item of each pair (the name, key or event) from both entry sets for one
     * parameter into a new mutable set, so callers can add to it.
     */
    private Set<String> getNames(UserEntries first, UserEntries second, LpexParameter parameter) {
        Set<String> names = new HashSet<String>();
        for (Pair pair : first.get(parameter)) {
            names.add(pair.getFirst());
        }
        for (Pair pair : second.get(parameter)) {
            names.add(pair.getFirst());
        }

        return names;
    }

    private boolean isMouseEventAssigned(String mouseEvent, List<Pair> entries) {
        for (Pair pair : entries) {
            if (pair.getFirst().equalsIgnoreCase(mouseEvent)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An exception while checking counts as unavailable, so start and stop skip all profile work.
     */
    private boolean isProfileAvailable() {
        try {
            return profile.isAvailable();

        } catch (Throwable t) {
            logger.error("Could not check whether LPEX is available: " + getName(), t);
            return false;
        }
    }

    private String getName() {
        return configuration.getName();
    }

    private void trace(String message) {
        logger.trace(getName() + ": " + message);
    }
}
