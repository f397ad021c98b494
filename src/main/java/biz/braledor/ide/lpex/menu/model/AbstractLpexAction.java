/*
 * Base for LPEX actions that hold an action id; each subclass sets its own ordering and text form.
 */
package biz.braledor.ide.lpex.menu.model;

public abstract class AbstractLpexAction<T> implements Comparable<T> {

    /**
     * Separates the two fields in each subclass's toString.
     */
    public static final String ACTION_DELIMITER = " ";

    private String actionId;

    public AbstractLpexAction(String actionId) {
        super();
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    abstract public int compareTo(T other);
}
