package unnamed;

/**
 * Defers calling a method on an SObject until later.
 */
public final class DeferredAction extends DeferredTask
{
    /**
     * The object to send the message to.
     */
    private ScriptObject target;

    /**
     * The message to send.
     */
    private String message;

    /**
     * Construct a new deferred action.
     *
     * @param target  the object to send the message to
     * @param message the message to send
     */
    public DeferredAction(ScriptObject target, String message)
    {
        this.target = target;
        this.message = message;
    }

    /**
     * Perform the action.
     */
    public final void run()
    {
        if (target != null)
        {
            target.callMethod(message, ArgList.EMPTY);
        }
    }
}
