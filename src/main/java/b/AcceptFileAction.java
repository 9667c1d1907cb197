package b;

/**
 * "Yes" on a file offer: makes room for the file, answers the sender that it is accepted and
 * shows the chat. The chunks then arrive through onFileData.
 */
public final class AcceptFileAction implements Action {
   private ScreenManager screen;
   private final Chat chat;
   private final int size;

   AcceptFileAction(ScreenManager screen, Chat chat, int size) {
      this.screen = screen;
      this.chat = chat;
      this.size = size;
   }

   public final void execute() {
      this.screen.hidePopup();
      // The buffer and counters are set before the sender is answered, so chunks sent after the
      // accept find room.
      this.chat.fileData = new byte[this.size];
      this.chat.receivedBytes = 0;
      this.chat.receiving = true;
      MessageHelper.sendBoolText(true, this.chat.title);
      this.screen.selectScreenObject(this.chat);
   }
}
