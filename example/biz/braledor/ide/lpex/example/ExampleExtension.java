/*
 * Declares the "example" menu extension as one class that serves as both its configuration and its
 * view extension. The action id exampleSort is tied to SortAction, the key c-s-o, the mouse event
 * a-button1-pressed and an "Example" submenu, and exampleFind is tied to FindCommand. MARKERS
 * feeds both getMenuMarkers and addViewPopupMenuItems, so the lifecycle is given the markers of
 * the block that the views receive. getConfiguredEntries names the one entry of the extension's
 * own that start removes from the LPEX settings.
 */
package biz.braledor.ide.lpex.example;

import biz.braledor.ide.lpex.menu.logic.IMenuExtensionConfiguration;
import biz.braledor.ide.lpex.menu.logic.LpexParameter;
import biz.braledor.ide.lpex.menu.logic.PopupMenuEditor;
import biz.braledor.ide.lpex.menu.logic.UserEntries;
import biz.braledor.ide.lpex.menu.model.MenuMarkers;
import biz.braledor.ide.lpex.menu.model.UserAction;
import biz.braledor.ide.lpex.menu.model.UserCommand;
import biz.braledor.ide.lpex.menu.model.UserKeyAction;
import biz.braledor.ide.lpex.menu.model.UserMouseAction;
import biz.braledor.ide.lpex.menu.view.IViewExtension;

import com.ibm.lpex.core.LpexAction;
import com.ibm.lpex.core.LpexCommand;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A small extension: the action exampleSort on key c-s-o, mouse event a-button1-pressed and in
 * the submenu "Example" of the popup menu, and the command exampleFind.
 */
public class ExampleExtension implements IMenuExtensionConfiguration, IViewExtension {

    public static final MenuMarkers MARKERS = new MenuMarkers("exampleMenuStart", "exampleMenuEnd");

    /** The extension's action. */
    public static class SortAction implements LpexAction {
    }

    /** The extension's command. */
    public static class FindCommand implements LpexCommand {
    }

    /**
     * The name keys the stored user entries, as in "lpexMenuExtension.example.userActions", so
     * renaming changes where they are looked up.
     */
    public String getName() {
        return "example";
    }

    public String getBundleName() {
        return "biz.braledor.ide.lpex.example";
    }

    /**
     * LpexMenuExtension builds its LpexClassChecker with this loader, so the nested classes named
     * in entries are looked up through it.
     */
    public ClassLoader getClassLoader() {
        return ExampleExtension.class.getClassLoader();
    }

    /** An older version of the extension put its action into the LPEX settings. */
    public UserEntries getConfiguredEntries() {
        UserEntries entries = new UserEntries();
        // Start removes exactly this pair from the LPEX actions: "exampleSort" with SortAction's
        // name is dropped, while "mySort" with the same class is kept as the user's.
        entries.add(LpexParameter.USER_ACTIONS, "exampleSort", SortAction.class.getName());
        return entries;
    }

    public Collection<String> getEnabledActionIds() {
        return Arrays.asList("exampleSort");
    }

    public List<MenuMarkers> getMenuMarkers() {
        return Arrays.asList(MARKERS);
    }

    public String[] getOwnedClassPrefixes() {
        // Nested class names such as ExampleExtension$SortAction begin with this prefix, trailing
        // dot included.
        return new String[] {"biz.braledor.ide.lpex.example."};
    }

    public String[] getOwnedActionIdPrefixes() {
        return new String[] {"example"};
    }

    public UserAction[] getViewUserActions() {
        return new UserAction[] {new UserAction("exampleSort", SortAction.class.getName())};
    }

    public UserCommand[] getViewUserCommands() {
        return new UserCommand[] {new UserCommand("exampleFind", FindCommand.class.getName())};
    }

    public UserKeyAction[] getViewUserKeyActions() {
        return new UserKeyAction[] {new UserKeyAction("c-s-o", "exampleSort")};
    }

    public UserMouseAction[] getViewUserMouseActions() {
        return new UserMouseAction[] {new UserMouseAction("a-button1-pressed", "exampleSort")};
    }

    public String addViewPopupMenuItems(String popupMenu) {
        PopupMenuEditor editor = new PopupMenuEditor(MARKERS);
        String block = editor.createBlock("Example", Arrays.asList("exampleSort"), false);
        // With the default popup "cut paste", the tests expect "cut paste" followed by the block
        // text.
        return editor.insertBlock(popupMenu, block, -1, PopupMenuEditor.BOTTOM);
    }
}
