package biz.braledor.ide.lpex.menu.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.braledor.ide.lpex.menu.view.ViewExtenderTest;

import org.junit.jupiter.api.Test;

class LpexClassCheckerTest {

    /** An action without a public constructor taking no arguments. */
    public static class ActionWithArgument extends ViewExtenderTest.Action {

        public ActionWithArgument(String argument) {
        }
    }

    private final LpexClassChecker checker = new LpexClassChecker(getClass().getClassLoader());

    @Test
    void actionsAndCommandsNeedTheirTypeAndAPublicNoArgumentConstructor() {
        assertTrue(checker.isAction(ViewExtenderTest.Action.class.getName()));
        assertFalse(checker.isCommand(ViewExtenderTest.Action.class.getName()));
        assertTrue(checker.isCommand(ViewExtenderTest.Command.class.getName()));
        assertFalse(checker.isAction(ActionWithArgument.class.getName()));
        assertFalse(checker.isAction("com.ext.Missing"));
    }
}
