/*
 * About menu entry: removes the input row if it exists, then shows a four-line prompt with a title
 * line, the about text and two contact lines.
 */
package b;

public final class ShowAboutAction2 implements Action {
   private ConnectScreen screen;

   ShowAboutAction2(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      if(this.screen.inputField != null) {
         this.screen.removeItem(this.screen.inputField);
      }

      ScreenManager.getInstance().showPromptList(new String[]{"♥ Vitalk Love 0.75 ♥", Strings.aboutText(), "Website: app-site.example", "Email: author@mail.example"});
   }
}
