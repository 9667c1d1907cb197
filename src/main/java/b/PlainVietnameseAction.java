/*
 * Sets language index 1, the second entry of the settings language list, saves it and shows the
 * main menu.
 */
package b;

public final class PlainVietnameseAction implements Action {
   PlainVietnameseAction(ScreenManager screen) {
   }

   public final void execute() {
      Strings.language = 1;
      ViTalk.saveLanguage(Strings.language);
      ScreenManager.getInstance().showMainMenu();
   }
}
