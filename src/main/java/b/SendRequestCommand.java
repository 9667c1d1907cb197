/*
 * Sends a request with code 402 carrying the lobby room name and the name of the item on the grid
 * screen's current page.
 */
package b;
public final class SendRequestCommand implements Action {
  private PageGridScreen screen;

  SendRequestCommand(PageGridScreen screen) {
    this.screen = screen;
  }

  public final void execute() {
    String room = GameLobbyScreen.roomName;
    String itemName = PageGridScreen.items[screen.getPageIndex()].name;
    Message message = new Message(402, 35);
    MessageWriter.writeString(room, message);
    MessageWriter.writeString(itemName, message);
    MessageSender.send(message);
  }
}
