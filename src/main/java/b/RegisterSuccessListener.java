/*
 * Cancel action for the registering prompt: it ignores the form passed in, flushes MessageSender
 * and hides the popup.
 */
package b;
public final class RegisterSuccessListener implements Action {
  RegisterSuccessListener(RegisterForm form) {
  }

  public final void execute() {
    MessageSender.flush();
    ScreenManager.getInstance().hidePopup();
  }
}
