/*
 * Action for the form's left command; running it calls start.
 */
package b;
public final class RegisterFormStartListener implements Action {
  private RegisterForm form;

  RegisterFormStartListener(RegisterForm form) {
    this.form = form;
  }

  public final void execute() {
    this.form.start();
  }
}
