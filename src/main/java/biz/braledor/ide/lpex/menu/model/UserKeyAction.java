/*
 * A key action that pairs key strokes with an action id. Ordering uses only the key strokes, so
 * equal strokes compare as 0 whatever the ids are.
 */
package biz.braledor.ide.lpex.menu.model;

public class UserKeyAction extends AbstractLpexAction<UserKeyAction> implements Comparable<UserKeyAction> {

    private String keyStrokes;

    public UserKeyAction(String keyStroke, String actionId) {
        super(actionId);
        this.keyStrokes = keyStroke;
    }

    public String getKeyStrokes() {
        return keyStrokes;
    }

    @Override
    public String toString() {
        return keyStrokes + ACTION_DELIMITER + getActionId();
    }

    @Override
    public int compareTo(UserKeyAction action) {
        // A null action, or one without key strokes, makes this one compare greater.
        if (action == null || action.getKeyStrokes() == null) {
            return 1;
        }

        return this.getKeyStrokes().compareTo(action.getKeyStrokes());
    }
}
