/*
 * Right softkey in menu state 4: adds the room's chat field to the screen and focuses it.
 */
package b;
public final class OpenChatTabAction implements Action
{
    private GameRoomScreen owner;

    OpenChatTabAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.addButton(GameRoomScreen.getChatField(owner));
    }
}
