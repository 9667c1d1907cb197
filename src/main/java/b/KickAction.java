/*
 * Runs only while kicked is false: it sets kicked, sets extra to 1 so paint marks seat index 1 in
 * red, switches to menu state 7 and rebuilds.
 */
package b;
public final class KickAction implements Action
{
    private GameRoomScreen owner;

    KickAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        if(!owner.kicked)
        {
            owner.kicked = true;
            owner.extra = 1;
            GameRoomScreen.setPhase(7);
            owner.buildMenu();
        }
    }
}
