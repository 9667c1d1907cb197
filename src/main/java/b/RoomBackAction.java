/*
 * Back command of the number edit field: removes the field and returns focus to the title box.
 */
package b;
public final class RoomBackAction implements Action
{
    private GameRoomScreen owner;

    RoomBackAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.removeButton(GameRoomScreen.getEditButton(owner));
    }
}
