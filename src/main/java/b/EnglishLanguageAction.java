/*
 * Sets language index 0, stores it and shows the main menu; the sibling actions use 1 and 2.
 */
package b;

public final class EnglishLanguageAction implements Action {
   EnglishLanguageAction(ScreenManager screen) {
   }

   public final void execute() {
      Strings.language = 0;
      ViTalk.saveLanguage(Strings.language);
      ScreenManager.getInstance().showMainMenu();
   }
}
