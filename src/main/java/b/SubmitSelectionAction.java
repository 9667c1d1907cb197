/*
 * Sends the selection for the list's title as one message: the title, the count, then each name in
 * order. It then shows the chat pane and opens a conference with the same names and the list's
 * mode.
 */
package b;

public final class SubmitSelectionAction implements Action {
   private SelectionList list;

   SubmitSelectionAction(SelectionList list) {
      this.list = list;
   }

   public final void execute() {
      String[] selected = this.list.selectedItems();
      String title = this.list.title;
      String[] names = selected;
      String target = title;
      Message message = new Message(1002, 1000);
      MessageWriter.writeString(target, message);
      // The count comes first so the names that follow can be read back; an empty selection sends
      // 0 and no names.
      MessageWriter.writeInt(names.length, message);

      for(int i = 0; i < names.length; ++i) {
         MessageWriter.writeString(names[i], message);
      }

      MessageSender.send(message);
      ScreenManager.getInstance().showChatPane();
      ScreenManager.getInstance().openConference(this.list.title, selected, this.list.mode);
   }
}
