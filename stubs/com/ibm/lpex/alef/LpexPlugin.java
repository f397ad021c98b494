/*
 * Stands in for the LPEX plug-in, which no package registry serves. Not part of the library's jar.
 */
package com.ibm.lpex.alef;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The LPEX plug-in. Its preference store holds the LPEX settings in a temporary file: the default
 * of a parameter is its install value, the value set is the user's default value.
 */
public class LpexPlugin {

    private static LpexPlugin plugin;

    private final PreferenceStore preferenceStore;

    /**
     * Creates the plug-in, which becomes the default instance.
     */
    public LpexPlugin() {
        try {
            // Settings go to a temporary file deleted on exit, so they do not last between runs,
            // whereas the Eclipse-started plug-in keeps its preferences across sessions.
            File file = File.createTempFile("lpex", ".prefs"); //$NON-NLS-1$ //$NON-NLS-2$
            file.deleteOnExit();
            preferenceStore = new PreferenceStore(file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        plugin = this;
    }

    /**
     * Returns the running plug-in, or null when LPEX is not started.
     */
    public static LpexPlugin getDefault() {
        return plugin;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    /**
     * Stops the plug-in; LPEX is then no longer available.
     */
    public void stop() {
        if (plugin == this) {
            plugin = null;
        }
    }
}
