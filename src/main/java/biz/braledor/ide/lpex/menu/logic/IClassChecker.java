/*
 * Used to drop stored entries whose class has the wrong kind, such as a command class named as an
 * action.
 */
package biz.braledor.ide.lpex.menu.logic;

/**
 * Checks whether a class name stands for an LPEX action or command.
 */
public interface IClassChecker {

    boolean isAction(String className);

    boolean isCommand(String className);
}
