/*
 * Back command of the chat field: removes the field from the room screen and returns focus to its
 * title box.
 */
package b;
public final class HideChatAction implements Action
{
    private GameRoomScreen owner;

    HideChatAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.removeButton(GameRoomScreen.getChatField(owner));
    }
}
