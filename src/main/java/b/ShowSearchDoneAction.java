/*
 * Shows the smsSentText alert; the parent search action is not kept.
 */
package b;

public final class ShowSearchDoneAction implements Action {
   ShowSearchDoneAction(SearchAction parent) {
   }

   public final void execute() {
      ScreenManager.getInstance().showAlertText(Strings.smsSentText());
   }
}
