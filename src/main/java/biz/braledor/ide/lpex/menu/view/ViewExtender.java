package biz.braledor.ide.lpex.menu.view;

import biz.braledor.ide.lpex.helper.LogHelper;
import biz.braledor.ide.lpex.menu.logic.ILpexProfile;
import biz.braledor.ide.lpex.menu.logic.KeyNames;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;
import biz.braledor.ide.lpex.menu.logic.Pair;
import biz.braledor.ide.lpex.menu.logic.PairList;
import biz.braledor.ide.lpex.menu.logic.UserEntries;
import biz.braledor.ide.lpex.menu.model.UserAction;
import biz.braledor.ide.lpex.menu.model.UserCommand;
import biz.braledor.ide.lpex.menu.model.UserKeyAction;
import biz.braledor.ide.lpex.menu.model.UserMouseAction;

import com.ibm.lpex.core.LpexAction;
import com.ibm.lpex.core.LpexCommand;
import com.ibm.lpex.core.LpexView;
import com.ibm.lpex.core.LpexViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link LpexViewAdapter} that installs the user actions, commands, key actions,
 * and mouse actions for one {@link IViewExtension} into LPEX views
 * and tracks these views until they are disposed.
 * <p>
 * An already defined action or command is never replaced.
 */
public class ViewExtender extends LpexViewAdapter {

    private static final String KEY_ACTION = "keyAction."; //$NON-NLS-1$
    private static final String MOUSE_ACTION = "mouseAction."; //$NON-NLS-1$
    private static final String POPUP = "current.popup"; //$NON-NLS-1$
    private static final String SET = "set "; //$NON-NLS-1$
    private static final String SET_POPUP = "set popup "; //$NON-NLS-1$

    private static final String UPDATE_PROFILE = "updateProfile"; //$NON-NLS-1$

    private IViewExtension extension;
    private ILpexProfile profile;
    /**
     * Keyed by object identity, so two views never collide even if they compare equal. The Boolean
     * value is never read; the map serves as a set.
     */
    private Map<LpexView, Boolean> views;

    /** Messages that have already been reported. */
    private Set<String> reportedMessages;

    /**
     * Creates the extender for a view extension.
     *
     * @param extension
     *            the view extension which defines the actions and the menu items
     * @param profile
     *            LPEX profile access
     */
    public ViewExtender(IViewExtension extension, ILpexProfile profile) {
        this.extension = extension;
        this.profile = profile;
        this.views = new IdentityHashMap<LpexView, Boolean>();
        this.reportedMessages = new HashSet<String>();
    }

    /**
     * Attaches the extender to a LPEX editor view, adds the restored user
     * entries and defines the actions and the menu items.
     */
    public void attach(LpexView view, UserEntries userEntries) {

        // A view is attached at most once, so the listener is registered once and a second attach
        // defines nothing again.
        if (view == null || views.containsKey(view)) {
            return;
        }

        views.put(view, Boolean.TRUE);
        view.addLpexViewListener(this);

        trace("attached", view); //$NON-NLS-1$

        // The restored user entries are applied before the entries of the
        // extension.

        if (userEntries != null && !userEntries.isEmpty()) {
            // Restored entries go first because defineActions and defineCommands skip names
            // already defined. For actions and commands the user's entries therefore win over the
            // extension's.
            try {
                applyUserEntries(view, userEntries);
            } catch (Throwable e) {
                LogHelper.logError("Could not set the restored user entries in LPEX view: " + extension.getName(), //$NON-NLS-1$
                    e);
            }
        }

        apply(view, "attach"); //$NON-NLS-1$
    }

    /**
     * Detaches the listener from all tracked views.
     * If requested, the user entries of the extension are removed from the views
     * by the command <b>updateProfile</b>.
     *
     * @param removeExtensions true when the actions, commands and menu texts should be removed from the views
     */
    public void detachAll(boolean removeExtensions) {
        // Iterates over a copy, so changes to the map during the loop cannot break the iteration.
        for (LpexView view : new ArrayList<LpexView>(views.keySet())) {
            // Each view gets its own try, so one failing view does not stop the others. The map is
            // cleared afterwards in any case.
            try {
                view.removeLpexViewListener(this);
                if (removeExtensions) {
                    // The listener is removed before this command runs, so the updateProfile
                    // callback does not apply the extension again.
                    view.doCommand(UPDATE_PROFILE);
                    trace("extension removed", view); //$NON-NLS-1$
                }
            } catch (Throwable e) {
                LogHelper.logError("Could not detach LPEX view: " + extension.getName(), e); //$NON-NLS-1$
            }
        }
        views.clear();
    }

    public int getViewCount() {
        return views.size();
    }

    /**
     * Applies the extension again after the profile of a view has been updated.
     */
    public void updateProfile(LpexView view) {
        // Existing names and equal key or mouse values are skipped, so a repeated apply only adds
        // what is missing.
        apply(view, UPDATE_PROFILE);
    }

    /**
     * Stops tracking a disposed view.
     */
    public void disposed(LpexView view) {
        // Removing a view that is not tracked changes nothing.
        views.remove(view);
        trace("disposed", view); //$NON-NLS-1$
    }

    /**
     * Defines the actions, the commands, the key actions, the mouse actions and
     * the menu items in one LPEX view. Every step is protected so that a
     * failing step does not block the others.
     */
    private void apply(LpexView view, String reason) {

        // A count stays 0 when its step fails; the counts are used only in the trace.
        int actions = 0;
        try {
            actions = defineActions(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not define the actions of LPEX view: " + extension.getName(), e); //$NON-NLS-1$
        }

        int commands = 0;
        try {
            commands = defineCommands(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not define the commands of LPEX view: " + extension.getName(), e); //$NON-NLS-1$
        }

        int keyActions = 0;
        try {
            keyActions = defineKeyActions(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not define the key actions of LPEX view: " + extension.getName(), e); //$NON-NLS-1$
        }

        int mouseActions = 0;
        try {
            mouseActions = defineMouseActions(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not define the mouse actions of LPEX view: " + extension.getName(), e); //$NON-NLS-1$
        }

        boolean popupMenu = false;
        try {
            popupMenu = addPopupMenuItems(view);
        } catch (Throwable e) {
            LogHelper.logError("Could not extend the popup menu of LPEX view: " + extension.getName(), e); //$NON-NLS-1$
        }

        // The check avoids building the message when tracing is off.
        if (LogHelper.isTraceEnabled()) {
            trace("applied (" + reason + "): " //$NON-NLS-1$ //$NON-NLS-2$
                + "actions=" + actions + ", commands=" + commands //$NON-NLS-1$ //$NON-NLS-2$
                + ", keyActions=" + keyActions + ", mouseActions=" + mouseActions //$NON-NLS-1$ //$NON-NLS-2$
                + ", popupMenu=" + popupMenu, view); //$NON-NLS-1$
        }
    }

    /**
     * Defines the restored user actions, user commands, user key actions, and
     * user mouse actions in the view.
     */
    private void applyUserEntries(LpexView view, UserEntries userEntries) {
        int count = 0;
        // In each pair, first is the name and second the class name. An existing definition is
        // kept, and a failed creation is not counted.
        for (Pair userAction : userEntries.get(LpexParameter.USER_ACTIONS)) {
            if (view.action(userAction.getFirst()) == null) {
                LpexAction action =
                    (LpexAction) createInstance(userAction.getSecond(), LpexAction.class);
                if (action != null) {
                    view.defineAction(userAction.getFirst(), action);
                    count = count + 1;
                }
            }
        }
        for (Pair userCommand : userEntries.get(LpexParameter.USER_COMMANDS)) {
            if (view.command(userCommand.getFirst()) == null) {
                LpexCommand command =
                    (LpexCommand) createInstance(userCommand.getSecond(), LpexCommand.class);
                if (command != null) {
                    view.defineCommand(userCommand.getFirst(), command);
                    count = count + 1;
                }
            }
        }
        for (Pair keyAction : userEntries.get(LpexParameter.USER_KEY_ACTIONS)) {
            // The set command is issued only when the current value differs; a null query result
            // counts as different.
            if (!keyAction.getSecond().equals(view.query(KEY_ACTION + keyAction.getFirst()))) {
                view.doCommand(
                    SET + KEY_ACTION + keyAction.getFirst() + " " + keyAction.getSecond()); //$NON-NLS-1$
                count = count + 1;
            }
        }
        for (Pair mouseAction : userEntries.get(LpexParameter.USER_MOUSE_ACTIONS)) {
            if (!mouseAction.getSecond().equals(view.query(MOUSE_ACTION + mouseAction.getFirst()))) {
                view.doCommand(
                    SET + MOUSE_ACTION + mouseAction.getFirst() + " " + mouseAction.getSecond()); //$NON-NLS-1$
                count = count + 1;
            }
        }
        trace("restored user entries set: " + count, view); //$NON-NLS-1$
    }

    private int defineActions(LpexView view) {
        int count = 0;
        // A null array from the extension is treated as empty.
        for (UserAction userAction : nonNull(extension.getViewUserActions(), new UserAction[0])) {
            String name = userAction.getActionId();
            LpexAction existingAction = view.action(name);
            if (existingAction != null) {
                // An existing definition of the same class stays silent, as on a repeated apply.
                // Only a different class is warned about, once per message.
                if (!existingAction.getClass().getName().equals(userAction.getClassName())) {
                    reportOnce("LPEX action exists and is left unchanged: " + name + " (" //$NON-NLS-1$ //$NON-NLS-2$
                        + getOwner() + ")"); //$NON-NLS-1$
                }
            } else {
                LpexAction action =
                    (LpexAction) createInstance(userAction.getClassName(), LpexAction.class);
                if (action != null) {
                    view.defineAction(name, action);
                    count = count + 1;
                }
            }
        }
        return count;
    }

    private int defineCommands(LpexView view) {
        int count = 0;
        for (UserCommand userCommand : nonNull(extension.getViewUserCommands(), new UserCommand[0])) {
            String name = userCommand.getCommandName();
            LpexCommand existingCommand = view.command(name);
            if (existingCommand != null) {
                if (!existingCommand.getClass().getName().equals(userCommand.getClassName())) {
                    reportOnce("LPEX command exists and is left unchanged: " + name + " (" //$NON-NLS-1$ //$NON-NLS-2$
                        + getOwner() + ")"); //$NON-NLS-1$
                }
            } else {
                LpexCommand command =
                    (LpexCommand) createInstance(userCommand.getClassName(), LpexCommand.class);
                if (command != null) {
                    view.defineCommand(name, command);
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Creates an instance of a plug-in class by the classloader of the bundle of
     * the extension and checks the type.
     *
     * @return the instance or <code>null</code> when the creation failed
     */
    private Object createInstance(String className, Class<?> type) {
        try {
            // Unlike LpexClassChecker, the class is initialized here because an instance is
            // created right after.
            Class<?> clazz = Class.forName(className, true, extension.getClassLoader());
            if (!type.isAssignableFrom(clazz)) {
                reportOnce("Class does not implement " + type.getName() + ": " + className + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + getOwner() + ")"); //$NON-NLS-1$
                return null;
            }
            // Needs a public no-argument constructor; any failure, including linkage errors, ends
            // in the catch.
            return clazz.getConstructor().newInstance();
        } catch (Throwable e) {
            // The "create:" prefix keeps these keys apart from the warning texts, so each class
            // name is logged at most once.
            if (reportedMessages.add("create:" + className)) { //$NON-NLS-1$
                LogHelper.logError("Could not create instance of class: " + className + " (" //$NON-NLS-1$ //$NON-NLS-2$
                    + getOwner() + ")", e); //$NON-NLS-1$
            }
            return null;
        }
    }

    private int defineKeyActions(LpexView view) {
        int count = 0;
        // The user's key actions in the current profile take precedence: a key they use is never
        // set by the extension.
        List<Pair> userKeyActions =
            PairList.parse(profile.getCurrent(LpexParameter.USER_KEY_ACTIONS)).getPairs();
        for (UserKeyAction keyAction : nonNull(extension.getViewUserKeyActions(), new UserKeyAction[0])) {
            String key = keyAction.getKeyStrokes();
            String actionId = keyAction.getActionId();
            Pair userKeyAction = findKeyAction(key, userKeyActions);
            if (userKeyAction != null) {
                // Warns only when the user binds the key to a different action.
                if (!userKeyAction.getSecond().equals(actionId)) {
                    reportOnce("Key is used by a key action of the user: " + key + " " + actionId + " (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + getOwner() + ")"); //$NON-NLS-1$
                }
            } else if (!actionId.equals(view.query(KEY_ACTION + key))) {
                view.doCommand(SET + KEY_ACTION + key + " " + actionId); //$NON-NLS-1$
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Searches a key action of the user by a key stroke.
     */
    private Pair findKeyAction(String key, List<Pair> keyActions) {
        for (Pair keyAction : keyActions) {
            // Keys are compared by KeyNames.isSameKey, not by plain string equality.
            if (KeyNames.isSameKey(key, keyAction.getFirst())) {
                return keyAction;
            }
        }
        return null;
    }

    private int defineMouseActions(LpexView view) {
        int count = 0;
        List<Pair> userMouseActions =
            PairList.parse(profile.getCurrent(LpexParameter.USER_MOUSE_ACTIONS)).getPairs();
        for (UserMouseAction mouseAction : nonNull(extension.getViewUserMouseActions(), new UserMouseAction[0])) {
            String mouseEvent = mouseAction.getMouseEvent();
            String actionId = mouseAction.getActionId();
            Pair userMouseAction = findMouseAction(mouseEvent, userMouseActions);
            if (userMouseAction != null) {
                if (!userMouseAction.getSecond().equals(actionId)) {
                    reportOnce("Mouse event is used by a mouse action of the user: " + mouseEvent + " " //$NON-NLS-1$ //$NON-NLS-2$
                        + actionId + " (" + getOwner() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if (!actionId.equals(view.query(MOUSE_ACTION + mouseEvent))) {
                view.doCommand(SET + MOUSE_ACTION + mouseEvent + " " + actionId); //$NON-NLS-1$
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Searches a mouse action of the user by a mouse event.
     * The comparison is case-insensitive.
     */
    private Pair findMouseAction(String mouseEvent, List<Pair> mouseActions) {
        for (Pair mouseAction : mouseActions) {
            // Unlike keys, mouse events are matched by a case-insensitive string comparison.
            if (mouseAction.getFirst().equalsIgnoreCase(mouseEvent)) {
                return mouseAction;
            }
        }
        return null;
    }

    private boolean addPopupMenuItems(LpexView view) {
        // Null means the view has no popup value; then nothing is changed.
        String popupMenu = view.query(POPUP);
        if (popupMenu == null) {
            trace("popup menu not available", view); //$NON-NLS-1$
            return false;
        }
        String newPopupMenu = extension.addViewPopupMenuItems(popupMenu);
        // The extension may return null or the same text. The set command is issued, and true
        // returned, only for a changed menu.
        if (newPopupMenu != null && !newPopupMenu.equals(popupMenu)) {
            view.doCommand(SET_POPUP + newPopupMenu);
            return true;
        }
        return false;
    }

    /**
     * Returns the given empty array for null, so the for-each loops never see null.
     */
    private <T> T[] nonNull(T[] items, T[] empty) {
        if (items == null) {
            return empty;
        }
        return items;
    }

    /**
     * Human readable owner of the extension - used at the error messages.
     */
    private String getOwner() {
        return extension.getName() + ", " + extension.getBundleName(); //$NON-NLS-1$
    }

    private void reportOnce(String message) {
        // Set.add returns false for a known message, so each distinct text is logged once per
        // extender. The set is never cleared.
        if (reportedMessages.add(message)) {
            LogHelper.logWarning(message);
        }
    }

    private void trace(String message, LpexView view) {
        // Returning early avoids querying the view name when tracing is off.
        if (!LogHelper.isTraceEnabled()) {
            return;
        }
        String name;
        try {
            // Any failure of the name query falls back to "?", so tracing never throws.
            name = view.query("name"); //$NON-NLS-1$
        } catch (Throwable e) {
            name = "?"; //$NON-NLS-1$
        }
        LogHelper.trace(extension.getName() + ": " + message //$NON-NLS-1$
            + " [" + name //$NON-NLS-1$
            + ", view@" + Integer.toHexString(System.identityHashCode(view)) //$NON-NLS-1$
            + ", views=" + views.size() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
