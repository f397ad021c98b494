/*
 * A mouse action that pairs a mouse event with an action id. Ordering uses only the event, so
 * equal events compare as 0 whatever the ids are.
 */
package biz.braledor.ide.lpex.menu.model;

public class UserMouseAction extends AbstractLpexAction<UserMouseAction> implements Comparable<UserMouseAction> {

    private String mouseEvent;

    public UserMouseAction(String mouseEvent, String actionId) {
        super(actionId);
        this.mouseEvent = mouseEvent;
    }

    public String getMouseEvent() {
        return mouseEvent;
    }

    @Override
    public String toString() {
        return mouseEvent + ACTION_DELIMITER + getActionId();
    }

    @Override
    public int compareTo(UserMouseAction action) {
        // A null action, or one without an event, makes this one compare greater.
        if (action == null || action.getMouseEvent() == null) {
            return 1;
        }

        return this.getMouseEvent().compareTo(action.getMouseEvent());
    }
}
