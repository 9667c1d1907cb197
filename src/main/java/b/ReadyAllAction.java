/*
 * Marks every card in the local player's seat as selected, then calls updateButtons to leave card
 * selection; the local player must be seated.
 */
package b;
public final class ReadyAllAction implements Action
{
    private GameRoomScreen owner;

    ReadyAllAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        SeatSlot seatslot = owner.findSeatByName(AppConfig.playerName);
        for(int i = 0; i < seatslot.tokens.size(); i++)
            ((CardView)seatslot.tokens.elementAt(i)).selected = true;

        owner.updateButtons();
    }
}
