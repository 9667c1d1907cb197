/*
 * Opens the room's number edit field: it gives the field a submit command that holds this action,
 * clears its text, then adds and focuses it.
 */
package b;
public final class EditNumberAction implements Action
{
    final GameRoomScreen owner;

    EditNumberAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        GameRoomScreen.getEditButton(owner).rightCommand = new MenuCommand(Strings.editLabel(), new SubmitNumberAction(this));
        GameRoomScreen.getEditButton(owner).setText("");
        owner.addButton(GameRoomScreen.getEditButton(owner));
    }
}
