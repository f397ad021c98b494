/*
 * Runs the menu extension outside the workbench with a real LpexPlugin preference store and a
 * plug-in store backed by a temporary file. It seeds the LPEX settings with one entry the
 * extension owns and one the user made. It then calls start, stop, start and stop on one
 * LpexMenuExtension, printing after each step every LpexParameter as LPEX reports it and every key
 * of the plug-in store.
 */
package biz.braledor.ide.lpex.example;

import biz.braledor.ide.lpex.menu.LpexMenuExtension;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;
import biz.braledor.ide.lpex.menu.platform.PreferencesNode;

import com.ibm.lpex.alef.LpexPlugin;
import com.ibm.lpex.core.LpexView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Plays LPEX and the extension's plug-in: starts the example extension, stops it and starts it
 * again, and prints the LPEX settings and the plug-in's store after each step.
 */
public class ExampleMain {

    public static void main(String[] args) throws IOException {
        IPreferenceStore settings = new LpexPlugin().getPreferenceStore();
        settings.setDefault("popup", "undo separator cut copy paste");
        // An entry of the extension's own and one the user made with the extension's action.
        String sortAction = ExampleExtension.SortAction.class.getName();
        // The first pair is the one getConfiguredEntries names; mySort uses the same class under
        // another id and counts as the user's.
        settings.setValue("updateProfile.userActions", "exampleSort " + sortAction + " mySort " + sortAction);
        settings.setValue("updateProfile.userKeyActions", "c-m mySort");

        File file = File.createTempFile("example", ".prefs");
        file.deleteOnExit();
        // A PreferenceStore made from a path starts empty; nothing is read from the file here.
        PreferenceStore pluginPreferences = new PreferenceStore(file.getPath());

        ExampleExtension example = new ExampleExtension();
        LpexMenuExtension extension = new LpexMenuExtension(example, example, new PreferencesNode(pluginPreferences));

        print("Before start", pluginPreferences);
        extension.start();
        print("After start: the own entry is dropped, the user's are remembered and put back", pluginPreferences);
        extension.stop();
        print("After stop", pluginPreferences);
        extension.start();
        print("After the second start: the user's entries are restored", pluginPreferences);
        extension.stop();
    }

    private static void print(String step, PreferenceStore pluginPreferences) {
        System.out.println(step);
        for (LpexParameter parameter : LpexParameter.values()) {
            // The "current." prefix asks LPEX for the value in effect for the parameter.
            System.out.println("  LPEX  " + parameter.getName() + " = " + LpexView.globalQuery("current." + parameter.getName()));
        }
        String[] keys = pluginPreferences.preferenceNames();
        // Sorted so the keys print in a stable order.
        Arrays.sort(keys);
        for (String key : keys) {
            System.out.println("  store " + key + " = " + pluginPreferences.getString(key));
        }
    }
}
