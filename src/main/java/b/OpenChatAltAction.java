/*
 * Right softkey in menu state 5: adds the room's chat field to the screen and focuses it.
 */
package b;
public final class OpenChatAltAction implements Action
{
    private GameRoomScreen owner;

    OpenChatAltAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.addButton(GameRoomScreen.getChatField(owner));
    }
}
