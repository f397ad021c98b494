/*
 * Connects a plug-in's menu extension to MenuExtensionLifecycle, which holds the logic and calls
 * back into this class, passed as its IExtensionCallback, for every step that touches Eclipse or
 * LPEX. The constructor gives the lifecycle an LpexProfile that is also shared with the
 * ViewExtender, a UserEntriesStore keyed by the configuration's name, and a class checker on the
 * view extension's class loader. registerExtension must run before startViewExtension, which uses
 * the tracker it creates. While the listener is registered, every change in the LPEX preference
 * store makes the lifecycle strip the extension's menu blocks.
 */
package biz.braledor.ide.lpex.menu;

import biz.braledor.ide.lpex.menu.logic.IExtensionCallback;
import biz.braledor.ide.lpex.menu.logic.IMenuExtensionConfiguration;
import biz.braledor.ide.lpex.menu.logic.IPreferencesNode;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;
import biz.braledor.ide.lpex.menu.logic.MenuExtensionLifecycle;
import biz.braledor.ide.lpex.menu.logic.UserEntries;
import biz.braledor.ide.lpex.menu.logic.UserEntriesStore;
import biz.braledor.ide.lpex.menu.platform.LpexClassChecker;
import biz.braledor.ide.lpex.menu.platform.LpexProfile;
import biz.braledor.ide.lpex.menu.platform.PlatformLogger;
import biz.braledor.ide.lpex.menu.view.IViewExtension;
import biz.braledor.ide.lpex.menu.view.ViewExtender;
import biz.braledor.ide.lpex.menu.view.ViewExtensionTracker;

import com.ibm.lpex.alef.LpexPlugin;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * One LPEX menu extension of a plug-in. The plug-in creates it with its configuration, its view
 * extension and a preferences node for the user's entries, and calls {@link #start()} and
 * {@link #stop()} when it starts and stops.
 */
public class LpexMenuExtension implements IExtensionCallback {

    private final IViewExtension viewExtension;
    private final LpexProfile profile;
    private final MenuExtensionLifecycle lifecycle;
    private final IPropertyChangeListener preferencesListener;
    /**
     * Null until the first registerExtension and replaced on each later one; stop can run while it
     * is still null.
     */
    private ViewExtensionTracker tracker;

    public LpexMenuExtension(IMenuExtensionConfiguration configuration, IViewExtension viewExtension,
        IPreferencesNode node) {
        this.viewExtension = viewExtension;
        this.profile = new LpexProfile();
        this.lifecycle = new MenuExtensionLifecycle(configuration, profile, new UserEntriesStore(node,
            configuration.getName()), new LpexClassChecker(viewExtension.getClassLoader()), new PlatformLogger());
        // Kept in a field so that removePreferencesListener hands the store the same instance that
        // was added.
        this.preferencesListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // A menu block of the extension that reaches the LPEX settings is taken out again.
                lifecycle.removeMenuBlocks();
            }
        };
    }

    public void start() {
        lifecycle.start(this);
    }

    public void stop() {
        lifecycle.stop(this);
    }

    public void removeLegacyEntries(UserEntries entries) {
        for (LpexParameter parameter : LpexParameter.userParameters()) {
            lifecycle.removeEntries(parameter, entries.get(parameter));
        }
    }

    /**
     * Creates a new tracker on each start, because a stopped tracker stays stopped.
     */
    public void registerExtension() {
        // Workbench shutdown thus runs the whole lifecycle stop, which the tests show stores the
        // user's entries and takes them out of LPEX.
        Runnable shutdownHandler = new Runnable() {
            public void run() {
                stop();
            }
        };
        tracker = new ViewExtensionTracker(new ViewExtender(viewExtension, profile), shutdownHandler);
    }

    public void startViewExtension(UserEntries restoredEntries) {
        // Throws NullPointerException unless registerExtension ran first.
        tracker.start(restoredEntries);
    }

    public void stopViewExtension() {
        // No tracker when LPEX was not available at start.
        if (tracker != null) {
            tracker.stop();
        }
    }

    public void addPreferencesListener() {
        // Unlike removePreferencesListener, this does not check LpexPlugin.getDefault(), so it
        // needs a running LPEX plug-in.
        LpexPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferencesListener);
    }

    public void removePreferencesListener() {
        // Without LPEX there is no listener to remove.
        if (LpexPlugin.getDefault() != null) {
            LpexPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferencesListener);
        }
    }
}
