/*
 * Action that calls confirmLeave with the screen's phase; buildMenu uses it as the centre softkey
 * in menu state 5.
 */
package b;
public final class ConfirmLeaveTabAction implements Action
{
    private GameRoomScreen owner;

    ConfirmLeaveTabAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.confirmLeave(owner.phase);
    }
}
