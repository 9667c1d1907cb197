/*
 * Sets language index 2, the third entry of the settings language list, saves it and shows the
 * main menu.
 */
package b;

public final class VietnameseLanguageAction implements Action {
   VietnameseLanguageAction(ScreenManager screen) {
   }

   public final void execute() {
      Strings.language = 2;
      ViTalk.saveLanguage(Strings.language);
      ScreenManager.getInstance().showMainMenu();
   }
}
