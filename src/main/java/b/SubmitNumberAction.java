/*
 * Submit command of the number edit field: it parses the field text as a long and sends it with
 * the room id in message 407, then removes the field.
 */
package b;
public final class SubmitNumberAction
    implements Action
{
    private EditNumberAction action;

    SubmitNumberAction(EditNumberAction editAction)
    {
        action = editAction;
    }

    public final void execute()
    {
        // With empty text nothing is sent and the field stays open.
        if(!GameRoomScreen.getEditButton(action.owner).getText().equals(""))
        {
            long l;
            try
            {
                l = Long.parseLong(GameRoomScreen.getEditButton(action.owner).getText());
            }
            catch(Exception exception)
            {
                // Text that parseLong rejects, such as 12a or a value above Long.MAX_VALUE, makes
                // the method return quietly with the field still shown.
                return;
            }
            String s = action.owner.roomId;
            Message message2 = new Message(407, 35);
            MessageWriter.write(s, message2);
            MessageWriter.write(l, message2);
            MessageSender.send(message2);
            action.owner.removeButton(GameRoomScreen.getEditButton(action.owner));
        }
    }
}
