/*
 * Sends the room id in message 404 when the label given at construction is Unready, and in message
 * 403 otherwise.
 */
package b;
public final class ReadyToggleAction implements Action
{
    private GameRoomScreen owner;
    private final String label;

    /**
     * buildMenu passes Ready or Unready here, chosen from the local seat's active flag, so the
     * label tracks the player's current readiness.
     */
    ReadyToggleAction(GameRoomScreen gameroomscreen, String s)
    {
        owner = gameroomscreen;
        label = s;
    }

    public final void execute()
    {
        if(label == "Unready")
        {
            String s = owner.roomId;
            Message message2 = new Message(404, 35);
            MessageWriter.write(s, message2);
            MessageSender.send(message2);
        } else
        {
            String s1 = owner.roomId;
            Message message2_1 = new Message(403, 35);
            MessageWriter.write(s1, message2_1);
            MessageSender.send(message2_1);
        }
    }
}
