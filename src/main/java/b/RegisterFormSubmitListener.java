/*
 * Action for the form's right command; running it calls submit.
 */
package b;
public final class RegisterFormSubmitListener implements Action {
  private RegisterForm form;

  RegisterFormSubmitListener(RegisterForm form) {
    this.form = form;
  }

  public final void execute() {
    this.form.submit();
  }
}
