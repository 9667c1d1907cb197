/*
 * Centre softkey in menu state 2: opens the room's current options menu through
 * ScreenManager.openMenu, passing 0 as the second argument.
 */
package b;
public final class ShowPlayerListAction implements Action
{
    private GameRoomScreen owner;

    ShowPlayerListAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        ScreenManager chatscreen2 = ScreenManager.getInstance();
        chatscreen2.openMenu(GameRoomScreen.getMenu(owner), 0);
    }
}
