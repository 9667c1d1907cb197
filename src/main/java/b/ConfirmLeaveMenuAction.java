/*
 * Action that calls confirmLeave with the screen's phase; buildMenu uses it as the centre softkey
 * in menu state 4.
 */
package b;
public final class ConfirmLeaveMenuAction implements Action
{
    private GameRoomScreen owner;

    ConfirmLeaveMenuAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.confirmLeave(owner.phase);
    }
}
