/*
 * A user command whose name is stored as the action id, paired with a class name; commands sort by
 * name.
 */
package biz.braledor.ide.lpex.menu.model;

public class UserCommand extends AbstractLpexAction<UserCommand> implements Comparable<UserCommand> {

    private String className;

    public UserCommand(String commandName, String className) {
        super(commandName);
        this.className = className;
    }

    public String getCommandName() {
        return getActionId();
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return getCommandName() + ACTION_DELIMITER + className;
    }

    @Override
    public int compareTo(UserCommand command) {
        // A null command, or one without a name, makes this command compare greater.
        if (command == null || command.getCommandName() == null) {
            return 1;
        }

        return this.getCommandName().compareTo(command.getCommandName());
    }
}
