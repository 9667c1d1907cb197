/*
 * With non-empty input, maps the input text to a ColumnDef for the target in the chat pane's item
 * store and saves the store. It then sends a prompt message with both values and closes the form.
 * Empty input does nothing and leaves the form open.
 */
package b;

public final class SaveAndOpenAction implements Action {
   private ScreenManager screen;
   private final TextInputScreen input;
   private final String target;
   private final Screen form;

   SaveAndOpenAction(ScreenManager screen, TextInputScreen input, String target, Screen form) {
      this.screen = screen;
      this.input = input;
      this.target = target;
      this.form = form;
   }

   public final void execute() {
      if(!this.input.getText().equals("")) {
         this.screen.chatPane.store.getItems().put(this.input.getText(), new ColumnDef(this.target, "", 0, "", new int[0], 0, 0));
         this.screen.chatPane.store.save();
         MessageHelper.sendPrompt(true, this.input.getText(), this.target);
         this.screen.removeScreen(this.form);
      }
   }
}
