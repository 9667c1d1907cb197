/*
 * Action that deletes the character before the caret in the owning text field when it runs.
 */
package b;
public final class BackspaceTask
    implements Action
{

    BackspaceTask(TextInputScreen textinputscreen)
    {
        owner = textinputscreen;
    }

    public final void execute()
    {
        owner.deleteBack();
    }

    private TextInputScreen owner;
}
