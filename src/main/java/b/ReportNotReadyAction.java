/*
 * Start command for the player in the owner seat in menu state 1: it sends the room id in message
 * 408, but only while phase is still 0.
 */
package b;
public final class ReportNotReadyAction
    implements Action
{
    private GameRoomScreen owner;

    ReportNotReadyAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        // dealCards sets phase to 1, so once cards are dealt this command does nothing.
        if(owner.phase == 0)
        {
            String s = owner.roomId;
            Message message2 = new Message(408, 35);
            MessageWriter.write(s, message2);
            MessageSender.send(message2);
        }
    }
}
