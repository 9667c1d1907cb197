/*
 * Right softkey in menu state 1: adds the room's chat field to the screen and focuses it.
 */
package b;
public final class OpenChatAction implements Action
{
    private GameRoomScreen owner;

    OpenChatAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.addButton(GameRoomScreen.getChatField(owner));
    }
}
