/*
 * Action that does nothing; buildMenu puts it on the empty left softkey in menu state 1.
 */
package b;
public final class NoOpAction2 implements Action
{

    NoOpAction2(GameRoomScreen gameroomscreen)
    {
    }

    public final void execute()
    {
    }
}
