/*
 * Stands in for LPEX's view, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.core;

import com.ibm.lpex.alef.LpexPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A view of an LPEX document. Each view takes its popup menu, user actions, user commands, key
 * actions and mouse actions from the LPEX settings, and can define more of its own.
 */
public class LpexView {

    private static final String CURRENT = "current."; //$NON-NLS-1$
    private static final String INSTALL = "install."; //$NON-NLS-1$
    private static final String SET = "set "; //$NON-NLS-1$
    private static final String DEFAULT = "default."; //$NON-NLS-1$
    private static final String INSTALL_VALUE = "install"; //$NON-NLS-1$
    private static final String PROFILE_FLUSH = "profile flush"; //$NON-NLS-1$
    private static final String UPDATE_PROFILE = "updateProfile"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String POPUP = "popup"; //$NON-NLS-1$
    private static final String KEY_ACTION = "keyAction."; //$NON-NLS-1$
    private static final String MOUSE_ACTION = "mouseAction."; //$NON-NLS-1$

    private final String name;
    private final List<LpexView> documentViews;
    private final List<LpexViewAdapter> listeners = new ArrayList<LpexViewAdapter>();
    private final Map<String, LpexAction> actions = new HashMap<String, LpexAction>();
    private final Map<String, LpexCommand> commands = new HashMap<String, LpexCommand>();
    private final Map<String, String> keyActions = new HashMap<String, String>();
    private final Map<String, String> mouseActions = new HashMap<String, String>();
    private String popup;
    private LpexWindow window;

    /**
     * Creates the first view of a new document.
     */
    public LpexView(String name) {
        this(name, new ArrayList<LpexView>());
    }

    /**
     * Creates another view of the document shown by the given view.
     */
    public LpexView(LpexView documentView) {
        this(documentView.name, documentView.documentViews);
    }

    private LpexView(String name, List<LpexView> documentViews) {
        this.name = name;
        this.documentViews = documentViews;
        documentViews.add(this);
        takeProfile();
    }

    /**
     * Answers "current.p" with the default value of parameter p, else its install value, and
     * "install.p" with its install value; null when p has no value.
     */
    public static String globalQuery(String query) {
        IPreferenceStore store = LpexPlugin.getDefault().getPreferenceStore();
        if (query.startsWith(CURRENT) && store.contains(query.substring(CURRENT.length()))) {
            return store.getString(query.substring(CURRENT.length()));
        }
        if (query.startsWith(INSTALL) && store.contains(query.substring(INSTALL.length()))) {
            return store.getDefaultString(query.substring(INSTALL.length()));
        }

        return null;
    }

    /**
     * Runs "set default.p value" ("install" as value resets p to its install value) and
     * "profile flush", which saves the LPEX settings.
     */
    public static void doGlobalCommand(String command) {
        IPreferenceStore store = LpexPlugin.getDefault().getPreferenceStore();
        if (PROFILE_FLUSH.equals(command)) {
            try {
                ((IPersistentPreferenceStore)store).save();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return;
        }

        String[] parameterAndValue = splitSet(command);
        // Every global command other than profile flush and set default.p is silently ignored in
        // this stub, whereas real LPEX runs many more.
        if (parameterAndValue == null || !parameterAndValue[0].startsWith(DEFAULT)) {
            return;
        }

        String parameter = parameterAndValue[0].substring(DEFAULT.length());
        if (INSTALL_VALUE.equals(parameterAndValue[1])) {
            store.setToDefault(parameter);
        } else {
            store.setValue(parameter, parameterAndValue[1]);
        }
    }

    /**
     * Answers "name", "current.popup", "keyAction.key" and "mouseAction.event"; null when the view
     * has no such value.
     */
    public String query(String query) {
        // Only these four queries get an answer in this stub, and any other query gives null,
        // whereas real LPEX answers many more parameters.
        if (NAME.equals(query)) {
            return name;
        }
        if ((CURRENT + POPUP).equals(query)) {
            return popup;
        }
        if (query.startsWith(KEY_ACTION)) {
            return keyActions.get(query.substring(KEY_ACTION.length()));
        }
        if (query.startsWith(MOUSE_ACTION)) {
            return mouseActions.get(query.substring(MOUSE_ACTION.length()));
        }

        return null;
    }

    /**
     * Runs "set keyAction.key id", "set mouseAction.event id", "set popup menu" and
     * "updateProfile".
     */
    public void doCommand(String command) {
        // Only updateProfile and a set of popup, keyAction or mouseAction do anything in this
        // stub, and every other command is silently ignored, unlike real LPEX with its full
        // command set.
        if (UPDATE_PROFILE.equals(command)) {
            takeProfile();
            for (LpexViewAdapter listener : new ArrayList<LpexViewAdapter>(listeners)) {
                listener.updateProfile(this);
            }
            return;
        }

        String[] parameterAndValue = splitSet(command);
        if (parameterAndValue == null) {
            return;
        }

        String parameter = parameterAndValue[0];
        if (POPUP.equals(parameter)) {
            popup = parameterAndValue[1];
        } else if (parameter.startsWith(KEY_ACTION)) {
            keyActions.put(parameter.substring(KEY_ACTION.length()), parameterAndValue[1]);
        } else if (parameter.startsWith(MOUSE_ACTION)) {
            mouseActions.put(parameter.substring(MOUSE_ACTION.length()), parameterAndValue[1]);
        }
    }

    public LpexAction action(String actionName) {
        return actions.get(actionName);
    }

    public void defineAction(String actionName, LpexAction action) {
        actions.put(actionName, action);
    }

    public LpexCommand command(String commandName) {
        return commands.get(commandName);
    }

    public void defineCommand(String commandName, LpexCommand command) {
        commands.put(commandName, command);
    }

    public void addLpexViewListener(LpexViewAdapter listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLpexViewListener(LpexViewAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the views of this view's document.
     */
    public LpexView[] getLpexViews() {
        return documentViews.toArray(new LpexView[documentViews.size()]);
    }

    /**
     * Returns the window that shows this view, or null.
     */
    public LpexWindow window() {
        return window;
    }

    public void setWindow(LpexWindow window) {
        this.window = window;
        window.lpexView = this;
    }

    /**
     * Closes the view and tells the listeners.
     */
    public void dispose() {
        documentViews.remove(this);
        for (LpexViewAdapter listener : new ArrayList<LpexViewAdapter>(listeners)) {
            listener.disposed(this);
        }
    }

    /**
     * Drops the view's own definitions and takes the LPEX settings again.
     */
    private void takeProfile() {
        // After this a view has no key or mouse actions besides the user's settings, whereas a
        // real LPEX view also carries built-in key and mouse bindings.
        actions.clear();
        commands.clear();
        keyActions.clear();
        mouseActions.clear();
        popup = globalQuery(CURRENT + POPUP);

        String[] tokens = tokens("updateProfile.userActions"); //$NON-NLS-1$
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            Object action = createInstance(tokens[i + 1]);
            if (action instanceof LpexAction) {
                actions.put(tokens[i], (LpexAction)action);
            }
        }
        tokens = tokens("updateProfile.userCommands"); //$NON-NLS-1$
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            Object command = createInstance(tokens[i + 1]);
            if (command instanceof LpexCommand) {
                commands.put(tokens[i], (LpexCommand)command);
            }
        }
        tokens = tokens("updateProfile.userKeyActions"); //$NON-NLS-1$
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            keyActions.put(tokens[i], tokens[i + 1]);
        }
        tokens = tokens("updateProfile.userMouseActions"); //$NON-NLS-1$
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            mouseActions.put(tokens[i], tokens[i + 1]);
        }
    }

    private static String[] tokens(String parameter) {
        String value = globalQuery(CURRENT + parameter);
        String clean = value == null ? "" : value.replace('"', ' ').trim(); //$NON-NLS-1$
        if (clean.length() == 0) {
            return new String[0];
        }

        return clean.split("\\s+"); //$NON-NLS-1$
    }

    private static Object createInstance(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits "set parameter value" into parameter and value; null for another command.
     */
    private static String[] splitSet(String command) {
        if (!command.startsWith(SET)) {
            return null;
        }

        String rest = command.substring(SET.length());
        int space = rest.indexOf(' ');
        if (space < 0) {
            return new String[] {rest, ""}; //$NON-NLS-1$
        }

        return new String[] {rest.substring(0, space), rest.substring(space + 1)};
    }
}
