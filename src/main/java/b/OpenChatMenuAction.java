/*
 * Right softkey in menu state 2: adds the room's chat field to the screen and focuses it.
 */
package b;
public final class OpenChatMenuAction implements Action
{
    private GameRoomScreen owner;

    OpenChatMenuAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.addButton(GameRoomScreen.getChatField(owner));
    }
}
