/*
 * Drives LpexMenuExtension with the example extension against a real LpexPlugin store and a
 * plug-in store in a temporary folder. The tests trace what start and stop do to the LPEX user
 * parameters, the popup and the stored entries. They also check how restoring skips clashing or
 * invalid entries, and what happens without LPEX or with a store that cannot be saved. Finally,
 * they check how open, later and split LPEX views in a Mockito workbench are extended and put
 * back.
 */
package biz.braledor.ide.lpex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import biz.braledor.ide.lpex.example.ExampleExtension;
import biz.braledor.ide.lpex.menu.platform.PreferencesNode;

import com.ibm.lpex.alef.LpexAbstractTextEditor;
import com.ibm.lpex.alef.LpexPlugin;
import com.ibm.lpex.core.LpexMultiWindow;
import com.ibm.lpex.core.LpexView;
import com.ibm.lpex.core.LpexWindow;

import java.io.File;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class LpexMenuExtensionTest {

    private static final String SORT = ExampleExtension.SortAction.class.getName();
    private static final String FIND = ExampleExtension.FindCommand.class.getName();
    /**
     * The exact text the example's block adds: a leading space, the start marker, the "Example"
     * submenu holding exampleSort, a separator and the end marker.
     */
    private static final String BLOCK = " exampleMenuStart beginSubmenu \"Example\" exampleSort endSubmenu separator exampleMenuEnd";

    /**
     * JUnit gives each test a fresh folder, so each plug-in store has its own file.
     */
    @TempDir
    File folder;

    private LpexPlugin plugin;
    private PreferenceStore settings;
    private PreferenceStore pluginPreferences;
    private LpexMenuExtension extension;

    @BeforeEach
    void setUp() {
        plugin = new LpexPlugin();
        settings = (PreferenceStore)plugin.getPreferenceStore();
        // A known default, so tests can check that the popup falls back to "cut paste".
        settings.setDefault("popup", "cut paste");
        // Nothing is loaded from the file, so each test begins with an empty store.
        pluginPreferences = new PreferenceStore(new File(folder, "plugin.prefs").getPath());
        ExampleExtension example = new ExampleExtension();
        extension = new LpexMenuExtension(example, example, new PreferencesNode(pluginPreferences));
    }

    @AfterEach
    void tearDown() {
        // Stopping before the plug-in lets the extension give back the LPEX settings while LPEX
        // still runs; the first test shows that an extra stop changes nothing.
        extension.stop();
        plugin.stop();
    }

    @Test
    void startRemembersTheUsersEntriesAndStopTakesThemOutOfLpexUntilTheNextStart() {
        // The first pair is the example's own configured entry, mySort is a user's id on the same
        // class, and other names an unrelated class.
        settings.setValue("updateProfile.userActions", "exampleSort " + SORT + " mySort " + SORT + " other com.Other");
        settings.setValue("updateProfile.userKeyActions", "c-m mySort");
        settings.setValue("popup", "cut paste" + BLOCK);

        extension.start();
        // Only the user's pair is stored under the extension's name; the own entry is dropped, not
        // stored.
        assertEquals("mySort " + SORT, pluginPreferences.getString("lpexMenuExtension.example.userActions"));
        // The own entry is gone, and the restored user entry follows the untouched one.
        assertEquals("other com.Other mySort " + SORT, settings.getString("updateProfile.userActions"));

        extension.stop();
        // Stop takes the user's entries out again: the key action goes entirely and the popup is
        // back at its default.
        assertEquals("other com.Other", settings.getString("updateProfile.userActions"));
        assertFalse(settings.contains("updateProfile.userKeyActions"));
        assertTrue(settings.isDefault("popup"));
        // The LPEX store has been saved after stop's changes.
        assertFalse(settings.needsSaving());

        settings.setValue("updateProfile.userKeyActions", "c-m mySort");
        // A second stop in a row leaves a value set in the meantime alone.
        extension.stop();
        assertEquals("c-m mySort", settings.getString("updateProfile.userKeyActions"));

        settings.setToDefault("updateProfile.userKeyActions");
        // The restart restores from the store: the same actions as after the first start, plus the
        // key action c-m mySort.
        extension.start();
        assertEquals("other com.Other mySort " + SORT, settings.getString("updateProfile.userActions"));
        assertEquals("c-m mySort", settings.getString("updateProfile.userKeyActions"));
    }

    @Test
    void restoreSkipsUsedNamesKeysAndMouseEventsWrongClassesAndUnknownActions() {
        settings.setValue("updateProfile.userActions", "usedName com.Other");
        settings.setValue("updateProfile.userKeyActions", "c-u otherAction");
        settings.setValue("updateProfile.userMouseActions", "button1-pressed otherAction");
        // usedName is already taken in LPEX, notAnAction names a command class, and newAction is
        // valid.
        pluginPreferences.setValue("lpexMenuExtension.example.userActions",
            "usedName " + SORT + " notAnAction " + FIND + " newAction " + SORT);
        pluginPreferences.setValue("lpexMenuExtension.example.userCommands", "myFind " + FIND + " notACommand " + SORT);
        // c-u.t is the same key as c-u, unknownAction is not defined, and c-k is free.
        pluginPreferences.setValue("lpexMenuExtension.example.userKeyActions",
            "c-u.t newAction c-n unknownAction c-k newAction");
        // Case is ignored, so BUTTON1-pressed clashes with button1-pressed; button2-pressed is
        // free.
        pluginPreferences.setValue("lpexMenuExtension.example.userMouseActions",
            "BUTTON1-pressed newAction button2-pressed newAction");

        extension.start();

        // Only newAction is added; usedName keeps its LPEX class.
        assertEquals("usedName com.Other newAction " + SORT, settings.getString("updateProfile.userActions"));
        // notACommand is skipped because SortAction is an action, not a command.
        assertEquals("myFind " + FIND, settings.getString("updateProfile.userCommands"));
        assertEquals("c-u otherAction c-k newAction", settings.getString("updateProfile.userKeyActions"));
        assertEquals("button1-pressed otherAction button2-pressed newAction",
            settings.getString("updateProfile.userMouseActions"));

        extension.stop();
        // Entries that could not be restored stay in the store after the restored one, so nothing
        // the user stored is lost.
        assertEquals("newAction " + SORT + " usedName " + SORT + " notAnAction " + FIND,
            pluginPreferences.getString("lpexMenuExtension.example.userActions"));
    }

    @Test
    void withoutLpexNothingStartsAndAFailingStoreKeepsTheUsersEntriesInLpex() {
        // With the plug-in stopped the extension finds no LPEX: start and stop do nothing and
        // nothing is stored.
        plugin.stop();
        extension.start();
        extension.stop();
        assertEquals(0, pluginPreferences.preferenceNames().length);

        plugin = new LpexPlugin();
        settings = (PreferenceStore)plugin.getPreferenceStore();
        settings.setValue("updateProfile.userActions", "exampleSort " + SORT + " mySort " + SORT);
        ExampleExtension example = new ExampleExtension();
        // A PreferenceStore without a file name, whose save fails.
        extension = new LpexMenuExtension(example, example, new PreferencesNode(new PreferenceStore()));

        extension.start();
        // The own entry is removed, but mySort stays in LPEX because storing it failed.
        assertEquals("mySort " + SORT, settings.getString("updateProfile.userActions"));
    }

    @Test
    void whileRunningTheMenuBlockIsTakenOutOfTheLpexSettings() {
        extension.start();
        // The listener strips the block as soon as it reaches the LPEX settings.
        settings.setValue("popup", "cut paste" + BLOCK);
        assertEquals("cut paste", settings.getString("popup"));

        extension.stop();
        settings.setValue("popup", "cut paste" + BLOCK);
        // After stop the listener is gone, so the block stays.
        assertEquals("cut paste" + BLOCK, settings.getString("popup"));
    }

    @Test
    void lpexEditorsOfTheWorkbenchAreExtendedUntilStop() {
        // A stored user entry that start restores into the open view.
        pluginPreferences.setValue("lpexMenuExtension.example.userActions", "mySort " + SORT);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        LpexMultiWindow multiWindow = new LpexMultiWindow(shell);
        LpexView view = new LpexView("open");
        view.setWindow(new LpexWindow(multiWindow));
        Workbench workbench = new Workbench(view);

        // PlatformUI reports a running workbench until the handle is closed.
        MockedStatic<PlatformUI> platform = workbench.play();
        try {
            extension.start();
            dispatch(display);
            // The own action, the restored user action and the block all reach the view that was
            // open at start.
            assertTrue(view.action("exampleSort") instanceof ExampleExtension.SortAction);
            assertTrue(view.action("mySort") instanceof ExampleExtension.SortAction);
            assertTrue(view.query("current.popup").endsWith(BLOCK));

            LpexView later = new LpexView("later");
            // A view that opens later is extended through the part listener registered at start.
            workbench.partListener().partOpened(workbench.reference(later));
            assertEquals("exampleSort", later.query("keyAction.c-s-o"));

            // A second view on the same document, placed in the multi-window and made active, gets
            // the mouse action too.
            LpexView split = new LpexView(view);
            split.setWindow(new LpexWindow(multiWindow));
            multiWindow.setActiveWindow(split.window());
            assertEquals("exampleSort", split.query("mouseAction.a-button1-pressed"));

            extension.stop();
            // Stop unregisters the part listener; the open view loses its action and the split
            // view's popup falls back to the default.
            verify(workbench.partService).removePartListener(any(IPartListener2.class));
            assertNull(view.action("exampleSort"));
            assertEquals("cut paste", split.query("current.popup"));
        } finally {
            // Mockito rejects a second mockStatic of PlatformUI on the same thread while one is
            // open, so the handle must be closed.
            platform.close();
            shell.dispose();
        }
    }

    @Test
    void workbenchShutdownStopsTheExtension() {
        settings.setValue("updateProfile.userActions", "mySort " + SORT);
        Workbench workbench = new Workbench(new LpexView("open"));

        MockedStatic<PlatformUI> platform = workbench.play();
        try {
            extension.start();
            dispatch(Display.getDefault());
            ArgumentCaptor<IWorkbenchListener> listener = ArgumentCaptor.forClass(IWorkbenchListener.class);
            // Start has registered one workbench listener; capturing it lets the test fire the
            // shutdown.
            verify(workbench.workbench).addWorkbenchListener(listener.capture());

            // postShutdown stops the extension: the user's entry leaves LPEX and is stored.
            listener.getValue().postShutdown(workbench.workbench);
            assertFalse(settings.contains("updateProfile.userActions"));
            assertEquals("mySort " + SORT, pluginPreferences.getString("lpexMenuExtension.example.userActions"));
        } finally {
            platform.close();
        }
    }

    private static void dispatch(Display display) {
        // readAndDispatch returns false once no event is pending, which ends the loop.
        while (display.readAndDispatch()) {
            // runs the tracker's start
        }
    }

    /** The workbench played by Mockito: one window with one page that shows an LPEX editor. */
    private static class Workbench {

        /**
         * Package-visible so tests can verify calls on them.
         */
        final IWorkbench workbench = mock(IWorkbench.class);
        final IPartService partService = mock(IPartService.class);
        private final IWorkbenchWindow window = mock(IWorkbenchWindow.class);

        Workbench(LpexView view) {
            IWorkbenchPage page = mock(IWorkbenchPage.class);
            // One window with one page whose only editor shows the given view.
            when(workbench.getWorkbenchWindows()).thenReturn(new IWorkbenchWindow[] {window});
            when(window.getPartService()).thenReturn(partService);
            when(window.getPages()).thenReturn(new IWorkbenchPage[] {page});
            IEditorReference reference = reference(view);
            when(page.getEditorReferences()).thenReturn(new IEditorReference[] {reference});
        }

        MockedStatic<PlatformUI> play() {
            // PlatformUI's other static methods return Mockito defaults; the caller must close the
            // returned handle.
            MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class);
            platform.when(new MockedStatic.Verification() {
                public void apply() {
                    PlatformUI.isWorkbenchRunning();
                }
            }).thenReturn(Boolean.TRUE);
            platform.when(new MockedStatic.Verification() {
                public void apply() {
                    PlatformUI.getWorkbench();
                }
            }).thenReturn(workbench);
            return platform;
        }

        IEditorReference reference(LpexView view) {
            LpexAbstractTextEditor editor = mock(LpexAbstractTextEditor.class);
            when(editor.getFirstLpexView()).thenReturn(view);
            IEditorReference reference = mock(IEditorReference.class);
            // getEditor(false) asks for the editor without restoring it.
            when(reference.getEditor(false)).thenReturn(editor);
            return reference;
        }

        IPartListener2 partListener() {
            ArgumentCaptor<IPartListener2> listener = ArgumentCaptor.forClass(IPartListener2.class);
            // verify also asserts that the listener was added exactly once.
            verify(partService).addPartListener(listener.capture());
            return listener.getValue();
        }
    }
}
