/*
 * Confirm handler of the leave dialog: it sends the room id and current phase through
 * MessageHelper.sendNamedInt.
 */
package b;
public final class LeaveConfirmAction implements Action
{
    private GameRoomScreen owner;

    LeaveConfirmAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        MessageHelper.sendNamedInt(owner.roomId, owner.phase);
    }
}
