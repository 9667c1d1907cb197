package b;

public final class ShowSearchDoneAction implements Action {
   ShowSearchDoneAction(SearchAction parent) {
   }

   /**
    * Shows that the message was sent.
    */
   public final void execute() {
      ChatScreen2.getInstance().showAlertText(Strings.smsSentText());
   }
}
