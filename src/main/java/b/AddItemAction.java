/*
 * Runs when the add form is confirmed. An empty name only returns focus to the input. Any other
 * name gets a ColumnDef appended to the shared contactVector and is sent with the user id. Then
 * one of two alerts is shown, the form is removed and the first tab is selected.
 */
package b;

public final class AddItemAction implements Action {
   private ScreenManager screen;
   private final TextInputScreen input;
   private final Screen form;
   private final ChoiceItem choice;

   AddItemAction(ScreenManager screen, TextInputScreen input, Screen form, ChoiceItem choice) {
      this.screen = screen;
      this.input = input;
      this.form = form;
      this.choice = choice;
   }

   public final void execute() {
      String name;
      if((name = this.input.getText()).equals("")) {
         this.form.focus(this.input);
      } else {
         // The name is sent even when it is already in the options: a listed room is joined, a
         // new name makes the room.
         ScreenManager.contactVector.addElement(new ColumnDef(name, "", 0, "", new int[0], 0, 0));
         MessageHelper.sendPair(AppConfig.userId, name);

         // This is a case-sensitive comparison against each option. A match shows the
         // already-added alert and returns early, so the added alert below never appears as well.
         for(int i = 0; i < this.choice.options.length; ++i) {
            if(name.equals(this.choice.options[i])) {
               this.screen.showAlertText((new StringBuffer(String.valueOf(Strings.alreadyAddedText()))).append(name).toString());
               this.screen.removeScreen(this.form);
               this.screen.selectFirstTab();
               return;
            }
         }

         this.screen.showAlertText((new StringBuffer(String.valueOf(Strings.addedPrefix()))).append(name).append(Strings.addedSuffix()).toString());
         this.screen.removeScreen(this.form);
         this.screen.selectFirstTab();
      }
   }
}
