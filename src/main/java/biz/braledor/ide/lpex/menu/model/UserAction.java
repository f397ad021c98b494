/*
 * Pairs an action id, held by AbstractLpexAction, with the class name of its action;
 * getViewUserActions of a view extension returns these.
 */
package biz.braledor.ide.lpex.menu.model;

public class UserAction extends AbstractLpexAction<UserAction> implements Comparable<UserAction> {

    private String className;

    public UserAction(String actionId, String className) {
        super(actionId);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        // ACTION_DELIMITER is inherited from AbstractLpexAction and goes between the id and the
        // class name.
        return getActionId() + ACTION_DELIMITER + className;
    }

    /**
     * Orders by action id only. A null argument, or one without an id, sorts before this one.
     */
    @Override
    public int compareTo(UserAction action) {
        if (action == null || action.getActionId() == null) {
            return 1;
        }

        // Two actions with the same id compare as 0 even when their class names differ.
        return this.getActionId().compareTo(action.getActionId());
    }
}
