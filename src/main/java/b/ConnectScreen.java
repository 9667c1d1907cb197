/*
 * Login screen: it draws a logo above the ID field, the second text field, a status choice and a
 * register button, and it owns a menu whose entries are action objects pointing back to it. Stored
 * values prefill the two fields, and when both are non-empty and logOn is set, the login entry
 * runs during construction. submitLogin checks the fields and either calls connectToServer or asks
 * for confirmation first; connectToServer shows a cancellable prompt and installs a LoginAction as
 * the manager's animator. The static command list, default and dial commands, retry counter and
 * lazily built settings form are set by cinitclone and dropped by clears.
 */
package b;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ConnectScreen extends Screen {
   /**
    * ID field. LoginAction lowercases its text and copies it into every identity value, and
    * several menu actions read it.
    */
   TextInputScreen idItem;
   static final String ID_LABEL = "ViTalk ID: ";
   /**
    * Second text field. Its text is prefilled from, and saved as, the stored password, and it is
    * sent with the login request.
    */
   TextInputScreen statusItem;
   /**
    * Bottom input row. It is part of the form only after the Input menu entry adds it, and most
    * other entries remove it first.
    */
   TextInputScreen inputField;
   /**
    * Index 0 is online and 1 is hidden; the choice is persisted as a boolean under "status".
    */
   ChoiceItem statusChoice;
   private Vector menuItems;
   Menu menuList;
   /**
    * Static list that becomes defaultCommand's submenu; each constructor call appends dialCommand
    * to it.
    */
   private static Vector commandList;
   public static MenuCommand defaultCommand;
   private static MenuCommand dialCommand;
   /**
    * Logo position; the items are laid out below it through topMargin.
    */
   private int offsetY;
   private int offsetX;
   /**
    * Counts consecutive input calls with the first key held. It is static, so every instance
    * shares it.
    */
   private static int retryCount;
   /**
    * Built once by createSettings and reused until clears sets it to null.
    */
   private static Screen settingsForm;

   public ConnectScreen() {
      commandList.addElement(dialCommand);
      defaultCommand.submenu = new Menu(commandList);
      String savedId = ViTalk.savedId();
      String savedPassword = ViTalk.savedPassword();
      this.rightCommand = new MenuCommand(Strings.loginLabel(), new ReturnToConnectAction(this));
      this.title = " ☆ Vitalk Love ★ ";
      int logoHeight = TextUtil.logo.getHeight();
      // Centres the logo: the shift binds after the subtraction, so a width of 176 and a logo
      // width of 120 give (176-120)>>1 = 28.
      this.offsetX = Screen.screenWidth - TextUtil.logo.getWidth() >> 1;
      int contentHeight;
      // Estimated block height is four rows of fontHeight+6 (<<2 multiplies by 4), plus three text
      // lines, 14, the logo and 5. For example, fontHeight 14 and logo 40 give 80+42+14+40+5 =
      // 181. If the block fits in the space outside fsHeight it is centred vertically; otherwise
      // it starts 5 pixels below fsTop.
      if((contentHeight = (TextUtil.fontHeight + 6 << 2) + TextUtil.fontHeight * 3 + 14 + logoHeight + 5) <= Screen.screenHeight - ScreenManager.fsHeight) {
         this.offsetY = ScreenManager.fsTop + (Screen.screenHeight - ScreenManager.fsHeight - contentHeight >> 1);
      } else {
         this.offsetY = ScreenManager.fsTop + 5;
      }

      // Items start right below the logo; topMargin is measured from fsTop, so fsTop is subtracted
      // back out of offsetY.
      this.topMargin = logoHeight + this.offsetY - ScreenManager.fsTop;
      this.idItem = MenuCommand.addTextField(this, ID_LABEL, 0);
      this.statusItem = MenuCommand.addTextField(this, new StringBuffer(String.valueOf(Strings.statusLabel())).append(":").toString(), 2);
      this.idItem.topMargin = -5;
      this.statusItem.topMargin = -5;
      this.statusChoice = MenuCommand.addChoice(this, Strings.statusChoiceLabel(), new String[]{Strings.onlineOption(), Strings.hiddenOption()});
      // A stored true, which is also readSetting's default here, selects index 0 (online); false
      // selects 1 (hidden).
      this.statusChoice.setSelectedIndex(ViTalk.readSetting("status", true)?0:1);
      MenuCommand.addButton(this, Strings.registerLabel(), -1, new RegisterButtonAction(this), this.leftMargin, this.topMargin + 10, 0);
      InputBox hint;
      (hint = MenuCommand.addLabel(this, Strings.hintText(), 0)).centered = true;
      this.focus(this.idItem);
      this.menuItems = new Vector();
      MenuCommand loginCommand = new MenuCommand(Strings.loginLabel(), new ReturnToLoginAction(this));
      this.menuItems.addElement(loginCommand);
      this.menuItems.addElement(new MenuCommand(Strings.helpLabel(), new OpenRegisterFormAction(this)));
      this.menuItems.addElement(new MenuCommand(Strings.settingsLabel(), new ShowSettingsAction(this)));
      this.menuItems.addElement(new MenuCommand(Strings.friendsLabel(), new ShowFriendsAction(this)));
      this.menuItems.addElement(new MenuCommand(Strings.aboutLabel(), new ShowAboutAction2(this)));
      ConnectScreen self = this;
      TextInputScreen input;
      (input = new TextInputScreen("", 250, 0)).framed = false;
      // The row spans the full width less one pixel and sits two text lines plus 5 above the
      // bottom of the area outside fsHeight. It is not added to the form here.
      input.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) + 5, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
      // The row has its own soft keys: Close drops the text unsent and Send sends it. Both remove
      // the row and refocus the ID field.
      input.leftCommand = new MenuCommand(Strings.closeLabel(), new CloseInputRowAction(self, input));
      input.rightCommand = new MenuCommand(Strings.sendLabel(), new SendInputAction(self, input));
      this.inputField = input;
      // Only this entry adds inputField back; the Menu key and the other entries remove it.
      this.menuItems.addElement(new MenuCommand(Strings.inputLabel(), new ShowBackAction(this)));
      this.menuItems.addElement(defaultCommand);
      this.menuItems.addElement(new MenuCommand(Strings.exitLabel(), new ConnectQuitAction(this)));
      this.menuList = new Menu(this.menuItems);
      this.leftCommand = new MenuCommand(Strings.menuLabel(), new GoBackAction(this));
      // Prefill happens only for stored values; null means nothing was saved.
      if(savedId != null) {
         this.idItem.setText(savedId);
      }

      if(savedPassword != null) {
         this.statusItem.setText(savedPassword);
      }

      // Auto-login runs only when both stored values are non-empty and logOn is set. It runs the
      // Login entry's ReturnToLoginAction, which goes through submitLogin.
      if(savedId != null && savedId.length() > 0 && savedPassword != null && savedPassword.length() > 0 && ScreenManager.logOn) {
         (loginCommand).action.execute();
      }

   }

   public final void paint(Graphics graphics) {
      // The logo is drawn first so the items, the focus highlight and the soft-key labels paint
      // over it.
      graphics.drawImage(TextUtil.logo, this.offsetX, this.offsetY, 0);
      this.paintItems(graphics);
      this.paintFocus(graphics);
      super.paintCommands(graphics);
   }

   public final boolean handleInput(boolean[] pressed, boolean[] held, int[] codes) {
      // A fresh press restarts the hold count.
      if(pressed[0]) {
         retryCount = 0;
      }

      // Holding the key long enough drops the connection and asks for another server address.
      if(held[0]) {
         ++retryCount;
         // After more than 40 held calls the counter resets before reconnecting, so continued
         // holding triggers again only after another 41 calls.
         if(retryCount > 40) {
            retryCount = 0;
            MessageSender.disconnect();

            try {
               // Waits one second after disconnecting before opening the address dialog.
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               ;
            }

            // The dialog is prefilled as host:port from the first server address and port, the
            // form ConnectToIpAction splits at the colon.
            InputDialog dialog;
            (dialog = new InputDialog("Select IP", "Type IP to re-connect:")).input.setText(ScreenManager.serverAddresses[0] + ":" + ScreenManager.serverPorts[0]);
            dialog.input.setInputMode(1);
            dialog.setOkAction(new ConnectToIpAction(this, dialog));
            ScreenManager.getInstance().addScreenIfNew(dialog);
            ScreenManager.getInstance().selectLastTab();
         }
      }

      // The key state always reaches the base handling, including while a reconnect dialog is
      // being shown.
      return super.handleInput(pressed, held, codes);
   }

   /**
    * Builds the settings form on the first call and shows it on every call; its choices keep their
    * state until clears.
    */
   public static void createSettings() {
      if(settingsForm == null) {
         System.gc();
         settingsForm = new Screen();
         settingsForm.title = Strings.settingsTitle();
         ChoiceItem themeChoice = MenuCommand.addChoice(settingsForm, Strings.themeLabel(), new String[]{Strings.firstThemeName(), Strings.secondThemeName(), Strings.thirdThemeName(), Strings.fourthThemeName()});
         ChoiceItem languageChoice = MenuCommand.addChoice(settingsForm, Strings.languageLabel(), new String[]{"English", "Tieng Viet khong dau", "Ti\u1ebfng Vi\u1ec7t c\u00f3 d\u1ea5u"});
         ChoiceItem colorChoice = MenuCommand.addChoice(settingsForm, Strings.colorLabel(), new String[]{"1", "2", "3", "4", "5", "6", "7"});
         ChoiceItem soundChoice = MenuCommand.addChoice(settingsForm, Strings.soundLabel(), new String[]{Strings.noOption(), Strings.yesOption()});
         ChoiceItem vibrateChoice = MenuCommand.addChoice(settingsForm, Strings.vibrateLabel(), new String[]{Strings.yesOption(), Strings.noOption()});
         ChoiceItem autoLoginChoice = MenuCommand.addChoice(settingsForm, Strings.autoLoginLabel(), new String[]{Strings.yesOption(), Strings.noOption()});
         // Sound lists No first, so on maps to index 1; vibrate and auto-login list Yes first, so
         // on maps to 0.
         vibrateChoice.setSelectedIndex(ScreenManager.vibrateOn?0:1);
         soundChoice.setSelectedIndex(ScreenManager.soundOn?1:0);
         autoLoginChoice.setSelectedIndex(ScreenManager.logOn?0:1);
         languageChoice.setSelectedIndex(Strings.language);
         themeChoice.setSelectedIndex(Colors.themeIndex);
         colorChoice.setSelectedIndex(TextInputScreen.colorIndex);
         languageChoice.setSelectedIndex(Strings.language);
         settingsForm.focus(themeChoice);
         // These choices take effect on change. The theme choice only sets the index, which is
         // persisted when Save runs.
         autoLoginChoice.onChange = new SaveLogSettingAction(autoLoginChoice);
         vibrateChoice.onChange = new SaveVibrateSettingAction(vibrateChoice);
         soundChoice.onChange = new SaveSoundSettingAction(soundChoice);
         colorChoice.onChange = new SaveColorSettingAction(colorChoice);
         themeChoice.onChange = new SaveThemeSettingAction(themeChoice);
         // Language changes only through Save, which asks to restart when the index differs from
         // the current one.
         settingsForm.rightCommand = new MenuCommand(Strings.saveLabel(), new ApplySettingsAction(languageChoice));
      }

      ScreenManager.getInstance().addScreenIfNew(settingsForm);
      settingsForm.setFocusIndex(-1);
      ScreenManager.getInstance().selectLastTab();
   }

   /**
    * Hides any popup and asks to confirm a request for the current ID; confirming runs
    * SearchAction.
    */
   public final void askForCode() {
      ScreenManager.getInstance().hidePopup();
      ScreenManager.getInstance().showConfirm(new StringBuffer(String.valueOf(Strings.codePrompt())).append(this.idItem.getText()).append(")").toString(), new SearchAction(this));
   }

   /**
    * Checks the fields in order, focusing the first empty one. Otherwise the ID, lowercased and
    * trimmed, goes to isKnownId: a known ID connects at once, and an unknown one needs
    * confirmation through RetryLoginAction.
    */
   public final void submitLogin() {
      GameCanvas.clearKeys();
      if(this.idItem.getText().equals("")) {
         this.focus(this.idItem);
      } else if(this.statusItem.getText().equals("")) {
         this.focus(this.statusItem);
      } else {
         if(ViTalk.isKnownId(this.idItem.getText().toLowerCase().trim())) {
            this.connectToServer();
         } else {
            ScreenManager.getInstance().showConfirm(Strings.invalidIdPrompt(), new RetryLoginAction(this));
         }

      }
   }

   /**
    * Marks the manager busy and shows the connecting prompt, whose Cancel runs ShowExitAction to
    * disconnect. It then installs LoginAction as the animator; nothing is sent here.
    */
   public final void connectToServer() {
      ScreenManager.getInstance().busy = true;
      ScreenManager.getInstance().showPendingPrompt();
      ScreenManager.getInstance().showPrompt(new StringBuffer(String.valueOf(Strings.connectingText())).append(this.idItem.getText()).toString(), null, new MenuCommand(Strings.cancelLabel(), new ShowExitAction(this)), null);
      LoginAction loginAction = new LoginAction(this);
      ScreenManager.getInstance().animator = loginAction;
   }

   static Screen getSettingsScreen() {
      return settingsForm;
   }

   /**
    * Drops all static state. cinitclone rebuilds the command objects, and the next createSettings
    * rebuilds the form.
    */
   public static void clears() {
      commandList = null;
      defaultCommand = null;
      dialCommand = null;
      retryCount = 0;
      settingsForm = null;
   }

   static {
      // cinitclone builds the same state as this initializer, so calling it after clears restores
      // the commands.
      Static.regClass(29);
      cinitclone();
   }

   public static void cinitclone() {
      commandList = new Vector();
      defaultCommand = new MenuCommand(Strings.supportLabel(), null);
      dialCommand = new MenuCommand("0900000000", new DialServerAction());
   }
}
