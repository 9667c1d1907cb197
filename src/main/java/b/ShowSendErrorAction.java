/*
 * Callback passed by SendMessageAction2: shows the messageSentText alert on the parent's screen
 * manager.
 */
package b;

public final class ShowSendErrorAction implements Action {
   private SendMessageAction2 parent;

   ShowSendErrorAction(SendMessageAction2 parent) {
      this.parent = parent;
   }

   public final void execute() {
      SendMessageAction2 action;
      (action = this.parent).screen.showAlertText(Strings.messageSentText());
   }
}
