/*
 * Marks the card under the hand cursor in the local player's seat as selected; once every card in
 * that seat is selected, calls updateButtons to leave card selection.
 */
package b;
public final class SeatReadyAction implements Action
{
    private GameRoomScreen owner;

    SeatReadyAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        SeatSlot seatslot = owner.findSeatByName(AppConfig.playerName);
        // selectedCard must be a valid index into the seat's cards; the cursor is not moved after
        // marking.
        CardView cardview = (CardView)seatslot.tokens.elementAt(owner.selectedCard);
        if(!cardview.selected)
            cardview.selected = true;
        boolean flag = true;
        for(int i = 0; i < seatslot.tokens.size(); i++)
            if(!((CardView)seatslot.tokens.elementAt(i)).selected)
                flag = false;

        if(flag)
            owner.updateButtons();
    }
}
