package b;
/**
 * Sends the title of the page currently selected in the grid as a message.
 */
public final class LinkAction
    implements Action
{

    LinkAction(PageGridScreen pagegridscreen)
    {
        menu = pagegridscreen;
    }

    public final void execute()
    {
        String project = PageGridScreen.items[menu.getPageIndex()].name;
        // The two numbers are the message's identifiers and must match what the receiver expects.
        Message msg = new Message(4602, 46);
        MessageWriter.write(project, msg);
        MessageSender.send(msg);
    }

    private PageGridScreen menu;
}
