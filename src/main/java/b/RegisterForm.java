/*
 * Registration screen. buildForm lays out the inputs, submit validates them in order and starts
 * the request, and start returns to the main menu. The left and right commands reach start and
 * submit through small Action classes. The request runs in RegisterRequestListener, which copies
 * the typed values back into the private saved fields through the static accessors here, so a
 * later buildForm with remembered IDs refills the form.
 */
package b;
import javax.microedition.lcdui.Image;

public final class RegisterForm extends Screen {
  TextInputScreen nicknameField;
  /**
   * Compared with the typed ID by exact equals in submit; set by cinitclone and nulled by clears.
   */
  private static String[] reservedNames;
  public TextInputScreen idField;
  private ChoiceItem savedIdChoice;
  public TextInputScreen passwordField;
  private TextInputScreen confirmField;
  private TextInputScreen emailField;
  private TextInputScreen yearField;
  private ChoiceItem genderChoice;
  private ChoiceItem provinceChoice;
  /**
   * This field and the ones down to provinceIndex hold the values of the last request.
   * RegisterRequestListener writes them and buildForm reads them back.
   */
  private String savedId;
  public String password;
  private String emailText;
  private String yearText;
  private int genderIndex;
  private int provinceIndex;
  /**
   * Name sent with the request, chosen in submit from the typed ID or the remembered ID choice.
   */
  public String loginName;
  int birthYear;

  public static void cinitclone() {
    reservedNames = new String[]{"admin", "administrator", "root", "system", "cloudnet", "chatapp", "yahoo"};
  }

  public RegisterForm() {
    this.birthYear = 0;
    this.title = Strings.registerTitle();
    this.leftCommand = new MenuCommand(Strings.backLabel(), new RegisterFormStartListener(this));
    this.rightCommand = new MenuCommand(Strings.registerLabel(), new RegisterFormSubmitListener(this));
  }

  public final void buildForm(String[] rememberedIds) {
    // Old inputs are dropped and their references nulled before new ones are made, so no field
    // points into the previous layout.
    clear();
    this.idField = null;
    this.savedIdChoice = null;
    this.passwordField = null;
    this.confirmField = null;
    this.emailField = null;
    this.yearField = null;
    this.genderChoice = null;
    this.provinceChoice = null;
    System.gc();
    beginLayout();
    this.idField = MenuCommand.newInput(this, "ChatApp ID: (*)", 0);
    // The remembered ID choice exists only when IDs are passed in, and submit tests it for null.
    if (rememberedIds != null) {
      this.savedIdChoice = MenuCommand.newChoice(this, Strings.savedIdsLabel(), rememberedIds);
    } else {
      this.savedIdChoice = null;
    }
    this.passwordField = MenuCommand.newInput(this, new StringBuffer().append(Strings.passwordLabel()).append(": (*)").toString(), 2);
    this.confirmField = MenuCommand.newInput(this, new StringBuffer().append(Strings.confirmPasswordLabel()).append(": (*)").toString(), 2);
    this.emailField = MenuCommand.newInput(this, new StringBuffer().append(Strings.emailLabel()).append("(*)").toString(), 0);
    // The selected position in this list, not its text, is what the request sends.
    this.provinceChoice = MenuCommand.newChoice(this, new StringBuffer().append(Strings.provinceLabel()).append(": (*)").toString(),
        new String[]{"Hồ Chí Minh", "An Giang", "Bà Rịa-Vũng Tàu", "Bạc Liêu", "Bắc Kạn", "Bắc Giang", "Bắc Ninh", "Bến Tre",
            "Bình Dương", "Bình Định", "Bình Phước", "Bình Thuận", "Cà Mau", "Cao Bằng", "Cần Thơ", "Đà Nẵng", "Đắk Lắk",
            "Đăk Nông", "Điện Biên", "Đồng Nai", "Đồng Tháp", "Gia Lai", "Hà Giang", "Hà Nam", "Hà Nội", "Hà Tĩnh",
            "Hải Dương", "Hải Phòng", "Hậu Giang", "Hòa Bình", "Hưng Yên", "Khánh Hòa", "Kiên Giang", "Kon Tum", "Lai Châu",
            "Lâm Đồng", "Lạng Sơn", "Lào Cai", "Long An", "Nam Định", "Nghệ An", "Ninh Bình", "Ninh Thuận", "Phú Thọ",
            "Phú Yên", "Quảng Bình", "Quảng Nam", "Quảng Ngãi", "Quảng Ninh", "Quảng Trị", "Sóc Trăng", "Sơn La", "Tây Ninh",
            "Thái Bình", "Thái Nguyên", "Thanh Hóa", "Thừa Thiên-Huế", "Tiền Giang", "Trà Vinh", "Tuyên Quang", "Vĩnh Long",
            "Vĩnh Phúc", "Yên Bái", Strings.extraProvinceOption(), Strings.finalProvinceOption()});
    this.yearField = MenuCommand.newInput(this, new StringBuffer().append(Strings.birthYearLabel()).append(" (*)").toString(), 1);
    this.genderChoice = MenuCommand.newChoice(this, new StringBuffer().append(Strings.genderLabel()).append(" (*)").toString(),
        new String[]{Strings.firstGenderOption(), Strings.secondGenderOption()});
    this.nicknameField = MenuCommand.newInput(this, Strings.nicknameLabel(), 0);
    // Refilling uses the values saved by the last request; the confirmation also gets the saved
    // password, so the two still match.
    if (rememberedIds != null) {
      this.idField.setText(this.savedId);
      this.passwordField.setText(this.password);
      this.confirmField.setText(this.password);
      this.emailField.setText(this.emailText);
      this.yearField.setText(this.yearText);
      this.genderChoice.setSelectedIndex(this.genderIndex);
      this.provinceChoice.setSelectedIndex(this.provinceIndex);
    }
    focus(this.idField);
  }

  protected final void start() {
    // Makes the main menu current with focus index 1, then removes this form from the screen
    // manager.
    ScreenManager act = ScreenManager.getInstance();
    act.addScreenIfNew(act.mainMenu);
    act.selectScreenObject(act.mainMenu);
    act.mainMenu.setFocusIndex(1);
    act.removeScreen(this);
  }

  public final void submit() {
    // Each failing check shows its notice if it has one, focuses the offending input and returns,
    // so at most one problem is reported per press. validateUsername codes 1, 2 and 3 each get a
    // message, and any other value passes.
    int validation = VietnameseText.validateUsername(this.idField.getText());
    if (validation == 1) {
      ScreenManager.getInstance().showNotify(new StringBuffer().append("ID").append(Strings.invalidSuffix()).toString(), (Image) null, 1);
      focus(this.idField);
      return;
    }
    if (validation == 2) {
      ScreenManager.getInstance().showNotify(Strings.idFormatMessage(), (Image) null, 1);
      focus(this.idField);
      return;
    }
    if (validation == 3) {
      ScreenManager.getInstance().showNotify(Strings.idCharsMessage(), (Image) null, 1);
      focus(this.idField);
      return;
    }
    for (int index = 0; index < reservedNames.length; index++) {
      if (reservedNames[index].equals(this.idField.getText())) {
        ScreenManager.getInstance().showNotify(Strings.reservedIdMessage(), (Image) null, 1);
        // A reserved ID is also erased from the field.
        this.idField.setText("");
        focus(this.idField);
        return;
      }
    }
    // The bounds are inclusive: 6 to 64 characters pass, while 5 or 65 fail.
    if (this.passwordField.getText().length() < 6 || this.passwordField.getText().length() > 64) {
      ScreenManager.getInstance().showNotify(new StringBuffer().append(Strings.passwordLabel()).append(Strings.invalidSuffix()).toString(), (Image) null, 1);
      focus(this.passwordField);
      return;
    }
    if (this.passwordField.getText().equals("")
        || this.confirmField.getText().equals("")
        || !this.passwordField.getText().equals(this.confirmField.getText())) {
      ScreenManager.getInstance().showNotify(Strings.passwordMismatchMessage(), (Image) null, 1);
      focus(this.passwordField);
      return;
    }
    // A blank email only moves focus, with no notice.
    if (this.emailField.getText().trim().equals("")) {
      focus(this.emailField);
      return;
    }
    try {
      // A non-numeric year lands in the catch and only refocuses; a number outside 1800 to 2010
      // inclusive gets a notice. The parsed value stays in birthYear for the request.
      this.birthYear = Integer.parseInt(this.yearField.getText());
      if (this.birthYear < 1800 || this.birthYear > 2010) {
        ScreenManager.getInstance().showNotify(Strings.invalidYearMessage(), (Image) null, 1);
        focus(this.yearField);
        return;
      }
    } catch (Exception ex) {
      focus(this.yearField);
      return;
    }
    // Lowercasing happens only after every check passes, and the lowered text is what loginName
    // and later savedId take.
    this.idField.setText(this.idField.getText().toLowerCase());
    // A new or changed ID is used as typed. When it equals the saved one, the selected remembered
    // ID is used instead. savedId is the fallback when there is no choice or the choice returns
    // null.
    if (this.savedId == null || !this.savedId.equals(this.idField.getText())) {
      this.loginName = this.idField.getText();
    } else if (this.savedIdChoice != null) {
      this.loginName = this.savedIdChoice.getSelectedText();
      if (this.loginName == null) {
        this.loginName = this.savedId;
      }
    } else {
      this.loginName = this.savedId;
    }
    // Marks the manager busy and shows a prompt whose cancel command flushes the sender and hides
    // the popup. The request itself goes into the animator slot as a RegisterRequestListener.
    ScreenManager.getInstance().busy = true;
    ScreenManager.getInstance().showPrompt(Strings.registeringMessage(), null,
        new MenuCommand(Strings.cancelLabel(), new RegisterSuccessListener(this)),
        null);
    ScreenManager.getInstance().animator = new RegisterRequestListener(this);
  }

  /**
   * These static accessors let the listener classes in this package read and write the form's
   * private inputs and saved values.
   */
  static void setSavedId(RegisterForm form, String value) {
    form.savedId = value;
  }

  static TextInputScreen getEmailField(RegisterForm form) {
    return form.emailField;
  }

  static void setEmailText(RegisterForm form, String value) {
    form.emailText = value;
  }

  static TextInputScreen getYearField(RegisterForm form) {
    return form.yearField;
  }

  static void setYearText(RegisterForm form, String value) {
    form.yearText = value;
  }

  static ChoiceItem getGenderChoice(RegisterForm form) {
    return form.genderChoice;
  }

  static void setGenderIndex(RegisterForm form, int value) {
    form.genderIndex = value;
  }

  static ChoiceItem getProvinceChoice(RegisterForm form) {
    return form.provinceChoice;
  }

  static void setProvinceIndex(RegisterForm form, int value) {
    form.provinceIndex = value;
  }

  public static void clears() {
    reservedNames = null;
  }

  static {
    Static.regClass(34);
    cinitclone();
  }
}
