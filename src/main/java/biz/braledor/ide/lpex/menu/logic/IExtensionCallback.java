/*
 * LpexMenuExtension implements these steps and passes itself to the lifecycle's start and stop,
 * which call them.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * The steps of the lifecycle that the running extension carries out.
 */
public interface IExtensionCallback {

    /** Removes the given own entries from the LPEX settings. */
    void removeLegacyEntries(UserEntries entries);

    /**
     * Must run before startViewExtension, which uses what it sets up.
     */
    void registerExtension();

    /** Starts extending the LPEX views, adding the restored user entries to those open now. */
    void startViewExtension(UserEntries restoredEntries);

    void stopViewExtension();

    void addPreferencesListener();

    void removePreferencesListener();
}
