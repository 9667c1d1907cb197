/*
 * Sends the name of the item at the grid screen's current page index, written into a new Message
 * built with 4702 and 47, through MessageSender.
 */
package b;
public final class PageSelectAction
    implements Action
{
    private PageGridScreen screen;

    PageSelectAction(PageGridScreen pagegridscreen)
    {
        screen = pagegridscreen;
    }

    public final void execute()
    {
        String element = PageGridScreen.items[screen.getPageIndex()].name;
        Message message = new Message(4702, 47);
        MessageWriter.write(element, message);
        MessageSender.send(message);
    }
}
