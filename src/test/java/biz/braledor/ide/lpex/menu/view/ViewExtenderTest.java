/*
 * Checks ViewExtender, which applies an IViewExtension to LpexViews. It defines the extension's
 * actions and commands, sets its key and mouse actions and adds its popup block, but leaves alone
 * whatever the user already set in the LPEX settings and reports each clash on System.err once. It
 * applies everything again after updateProfile and forgets disposed views. On detachAll it either
 * removes its definitions or only stops applying them again.
 */
package biz.braledor.ide.lpex.menu.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.braledor.ide.lpex.example.ExampleExtension.FindCommand;
import biz.braledor.ide.lpex.example.ExampleExtension.SortAction;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;
import biz.braledor.ide.lpex.menu.logic.PopupMenuEditor;
import biz.braledor.ide.lpex.menu.logic.UserEntries;
import biz.braledor.ide.lpex.menu.model.MenuMarkers;
import biz.braledor.ide.lpex.menu.model.UserAction;
import biz.braledor.ide.lpex.menu.model.UserCommand;
import biz.braledor.ide.lpex.menu.model.UserKeyAction;
import biz.braledor.ide.lpex.menu.model.UserMouseAction;
import biz.braledor.ide.lpex.menu.platform.LpexProfile;

import com.ibm.lpex.alef.LpexPlugin;
import com.ibm.lpex.core.LpexAction;
import com.ibm.lpex.core.LpexView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViewExtenderTest {

    /**
     * A class apart from the extension's SortAction, so an assertion can tell a user or restored
     * definition from the extension's own.
     */
    public static class OtherAction implements LpexAction {
    }

    /** Defines extAction, userAction, extCommand, keys c-e and c-u, two mouse events and a menu block. */
    private static class Extension implements IViewExtension {

        public String getName() {
            return "ext";
        }

        public String getBundleName() {
            return "ext.bundle";
        }

        public ClassLoader getClassLoader() {
            return Extension.class.getClassLoader();
        }

        public UserAction[] getViewUserActions() {
            return new UserAction[] {new UserAction("extAction", SortAction.class.getName()),
                new UserAction("userAction", SortAction.class.getName())};
        }

        public UserCommand[] getViewUserCommands() {
            return new UserCommand[] {new UserCommand("extCommand", FindCommand.class.getName())};
        }

        public UserKeyAction[] getViewUserKeyActions() {
            return new UserKeyAction[] {new UserKeyAction("c-e", "extAction"), new UserKeyAction("c-u", "extAction")};
        }

        public UserMouseAction[] getViewUserMouseActions() {
            return new UserMouseAction[] {new UserMouseAction("button1-pressed", "extAction"),
                new UserMouseAction("button2-pressed", "extAction")};
        }

        /**
         * Puts a block holding extAction at the bottom of the menu; on "cut paste" this gives
         * EXTENDED_POPUP.
         */
        public String addViewPopupMenuItems(String popupMenu) {
            PopupMenuEditor editor = new PopupMenuEditor(new MenuMarkers("S", "E"));
            return editor.insertBlock(popupMenu, editor.createBlock("Ext", Arrays.asList("extAction"), true), -1,
                PopupMenuEditor.BOTTOM);
        }
    }

    /**
     * The install popup "cut paste" with the block "S separator extAction E" appended.
     */
    private static final String EXTENDED_POPUP = "cut paste S separator extAction E";

    private LpexPlugin plugin;
    private ViewExtender extender;

    @BeforeEach
    void setUp() {
        // Creating the plug-in makes it the default, so each new LpexView reads the settings made
        // below.
        plugin = new LpexPlugin();
        IPreferenceStore settings = plugin.getPreferenceStore();
        // The default of a setting is its install value, and setValue gives the user's value.
        settings.setDefault("popup", "cut paste");
        // These user settings bind userAction to OtherAction, key c-u in context t and the event
        // BUTTON1-pressed; they are the clashes the extender must leave in place.
        settings.setValue("updateProfile.userActions", "userAction " + OtherAction.class.getName());
        settings.setValue("updateProfile.userKeyActions", "c-u.t userAction");
        settings.setValue("updateProfile.userMouseActions", "BUTTON1-pressed userAction");
        extender = new ViewExtender(new Extension(), new LpexProfile());
    }

    @AfterEach
    void tearDown() {
        // Clears the default plug-in so that the next test starts on a fresh settings file.
        plugin.stop();
    }

    @Test
    void attachSetsRestoredEntriesFirstKeepsDefinitionsAndLetsTheUserWin() {
        // The restored entries are set first, so the extension's own extAction definition finds
        // the name taken and the restored OtherAction stays.
        UserEntries restored = new UserEntries();
        restored.add(LpexParameter.USER_ACTIONS, "extAction", OtherAction.class.getName());
        restored.add(LpexParameter.USER_KEY_ACTIONS, "c-r", "extAction");
        LpexView view = new LpexView("a");
        LpexView second = new LpexView("b");

        // System.err is captured to count the clash messages and is restored in finally even if
        // attach throws.
        PrintStream err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setErr(new PrintStream(console, true));
        try {
            extender.attach(view, restored);
            // With no restored entries the second view should hold the extension's own SortAction.
            extender.attach(second, null);
        } finally {
            System.setErr(err);
        }

        assertTrue(view.action("extAction") instanceof OtherAction);
        // userAction keeps the user's OtherAction although the extension defines that name too.
        assertTrue(view.action("userAction") instanceof OtherAction);
        assertTrue(view.command("extCommand") instanceof FindCommand);
        assertEquals("extAction", view.query("keyAction.c-r"));
        assertEquals("extAction", view.query("keyAction.c-e"));
        // c-u stays unset because the user's c-u.t counts as the same key.
        assertNull(view.query("keyAction.c-u"));
        // The user's BUTTON1-pressed counts as button1-pressed despite the case, so only
        // button2-pressed is set.
        assertNull(view.query("mouseAction.button1-pressed"));
        assertEquals("extAction", view.query("mouseAction.button2-pressed"));
        assertEquals(EXTENDED_POPUP, view.query("current.popup"));
        assertTrue(second.action("extAction") instanceof SortAction);

        String text = console.toString();
        // Each message appears once although two views were attached; a split with limit -1 yields
        // one more piece than there are matches, for example two pieces for one match.
        assertEquals(1, text.split("left unchanged: userAction", -1).length - 1);
        assertEquals(1, text.split("Key is used by a key action of the user: c-u", -1).length - 1);
        assertEquals(1, text.split("Mouse event is used", -1).length - 1);
    }

    @Test
    void updateProfileAppliesAgainDisposeForgetsAndDetachAllRemoves() {
        LpexView view = new LpexView("a");
        LpexView other = new LpexView("b");
        extender.attach(view, null);
        extender.attach(other, null);

        // updateProfile drops a view's own definitions, so these assertions show that the extender
        // applied them again.
        view.doCommand("updateProfile");
        assertTrue(view.action("extAction") instanceof SortAction);
        assertEquals(EXTENDED_POPUP, view.query("current.popup"));

        // The extender learns of the dispose through its view listener, which leaves one view.
        other.dispose();
        assertEquals(1, extender.getViewCount());

        // With true the extension's definitions and block are taken out, and the popup returns to
        // "cut paste".
        extender.detachAll(true);
        assertEquals(0, extender.getViewCount());
        assertNull(view.action("extAction"));
        assertEquals("cut paste", view.query("current.popup"));
    }

    @Test
    void detachAllWithoutRemovalLeavesTheViewButStopsApplying() {
        LpexView view = new LpexView("a");
        extender.attach(view, null);

        // With false what is set stays, but the extender no longer listens, so the next
        // updateProfile clears extAction and nothing restores it.
        extender.detachAll(false);
        assertTrue(view.action("extAction") instanceof SortAction);

        view.doCommand("updateProfile");
        assertNull(view.action("extAction"));
    }
}
