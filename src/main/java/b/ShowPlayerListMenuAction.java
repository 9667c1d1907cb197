/*
 * Centre softkey in menu state 1: opens the options menu that buildMenu last built, through
 * ScreenManager.openMenu with 0 as the second argument.
 */
package b;
public final class ShowPlayerListMenuAction implements Action
{
    private GameRoomScreen owner;

    ShowPlayerListMenuAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        ScreenManager chatscreen2 = ScreenManager.getInstance();
        chatscreen2.openMenu(GameRoomScreen.getMenu(owner), 0);
    }
}
