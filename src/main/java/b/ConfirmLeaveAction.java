/*
 * Action that calls confirmLeave on its GameRoomScreen, passing the screen's current phase.
 */
package b;
public final class ConfirmLeaveAction implements Action
{
    private GameRoomScreen owner;

    ConfirmLeaveAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        owner.confirmLeave(owner.phase);
    }
}
