/*
 * Performs the registration once submit has validated the form and set loginName and birthYear. It
 * shows a random tip and copies the current inputs into the form's saved fields, so buildForm can
 * refill them. It then sends everything through MessageHelper.sendRecord together with
 * Config2.clientCode.
 */
package b;
public final class RegisterRequestListener implements Action {
  private RegisterForm form;

  RegisterRequestListener(RegisterForm form) {
    this.form = form;
  }

  public final void execute() {
    GameCanvas.instance.showRandomTip();
    RegisterForm.setSavedId(form, this.form.idField.getText());
    this.form.password = this.form.passwordField.getText();
    RegisterForm.setEmailText(form, RegisterForm.getEmailField(this.form).getText());
    RegisterForm.setYearText(form, RegisterForm.getYearField(this.form).getText());
    RegisterForm.setGenderIndex(form, RegisterForm.getGenderChoice(this.form).getSelectedIndex());
    RegisterForm.setProvinceIndex(form, RegisterForm.getProvinceChoice(this.form).getSelectedIndex());
    // The province is sent as its index in decimal text (index 24 becomes "24"), while gender is
    // sent as the raw index.
    MessageHelper.sendRecord(this.form.loginName, this.form.passwordField.getText(),
        RegisterForm.getEmailField(this.form).getText(),
        new StringBuffer().append(RegisterForm.getProvinceChoice(this.form).getSelectedIndex()).toString(),
        this.form.birthYear, RegisterForm.getGenderChoice(this.form).getSelectedIndex(),
        this.form.nicknameField.getText(), Config2.clientCode);
  }
}
