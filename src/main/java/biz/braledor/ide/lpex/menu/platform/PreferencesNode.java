/*
 * Maps get, put, remove and flush onto the store's contains and getString, setValue, setToDefault
 * and save.
 */
package biz.braledor.ide.lpex.menu.platform;

import biz.braledor.ide.lpex.menu.logic.IPreferencesNode;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;

/**
 * {@link IPreferencesNode} over a JFace preference store that can be saved, such as the
 * preference store of the extension's plug-in.
 */
public class PreferencesNode implements IPreferencesNode {

    private final IPersistentPreferenceStore store;

    public PreferencesNode(IPersistentPreferenceStore store) {
        this.store = store;
    }

    @Override
    public String get(String key) {
        // contains is also true for a key with only a default, so get then returns the default
        // rather than null.
        if (!store.contains(key)) {
            return null;
        }
        return store.getString(key);
    }

    @Override
    public void put(String key, String value) {
        store.setValue(key, value);
    }

    @Override
    public void remove(String key) {
        // Resets the key to its default; with no default set, the key then reads as absent.
        store.setToDefault(key);
    }

    @Override
    public void flush() throws IOException {
        // A JFace PreferenceStore created without a file name cannot save and throws IOException
        // here.
        store.save();
    }

}
