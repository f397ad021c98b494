/*
 * Checks that LpexClassChecker accepts a class name as an action or command only when the class
 * loads through the given loader, has the right LPEX type and has a public constructor without
 * arguments.
 */
package biz.braledor.ide.lpex.menu.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.braledor.ide.lpex.example.ExampleExtension.FindCommand;
import biz.braledor.ide.lpex.example.ExampleExtension.SortAction;

import org.junit.jupiter.api.Test;

class LpexClassCheckerTest {

    /** An action without a public constructor taking no arguments. */
    public static class ActionWithArgument extends SortAction {

        /**
         * Declaring this constructor removes the implicit one without arguments, which is what
         * makes the class fail the check.
         */
        public ActionWithArgument(String argument) {
        }
    }

    private final LpexClassChecker checker = new LpexClassChecker(getClass().getClassLoader());

    @Test
    void actionsAndCommandsNeedTheirTypeAndAPublicNoArgumentConstructor() {
        assertTrue(checker.isAction(SortAction.class.getName()));
        assertFalse(checker.isCommand(SortAction.class.getName()));
        assertTrue(checker.isCommand(FindCommand.class.getName()));
        assertFalse(checker.isAction(ActionWithArgument.class.getName()));
        assertFalse(checker.isAction("com.ext.Missing"));
    }
}
