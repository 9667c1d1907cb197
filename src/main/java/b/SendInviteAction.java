/*
 * Right command of the chat field: it sends the room id and the field's text in message 411, then
 * removes the field and refocuses the title box.
 */
package b;
public final class SendInviteAction implements Action
{
    private GameRoomScreen owner;

    SendInviteAction(GameRoomScreen gameroomscreen)
    {
        owner = gameroomscreen;
    }

    public final void execute()
    {
        String s = owner.roomId;
        // An empty field is sent as it is; there is no check before sending.
        String s1 = GameRoomScreen.getChatField(owner).getText();
        Message message2 = new Message(411, 35);
        MessageWriter.write(s, message2);
        MessageWriter.write(s1, message2);
        MessageSender.send(message2);
        owner.removeButton(GameRoomScreen.getChatField(owner));
    }
}
