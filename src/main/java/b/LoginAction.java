/*
 * Performs the login installed by connectToServer. It lowercases the ID, copies it into every
 * AppConfig identity field and persists the ID, password and status. It then replaces the chat,
 * navigator and call panes, restores a stored item map, resets the timers and finally sends the
 * open request.
 */
package b;

import java.util.Vector;

public final class LoginAction implements Action {
   private ConnectScreen screen;

   LoginAction(ConnectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      this.screen.idItem.setText(this.screen.idItem.getText().toLowerCase());
      // Hidden (index 1) maps to mode 2 and online to mode 1.
      int mode = this.screen.statusChoice.getSelectedIndex() == 1?2:1;
      AppConfig.loginName = AppConfig.userId = this.screen.idItem.getText();
      AppConfig.userName = AppConfig.playerName = AppConfig.currentUser = AppConfig.playerId = AppConfig.userId;
      AppConfig.statusMode = mode;
      ViTalk.saveId(this.screen.idItem.getText());
      ViTalk.savePassword(this.screen.statusItem.getText());
      ViTalk.writeSetting("status", this.screen.statusChoice.getSelectedIndex() == 0);
      ScreenManager.getInstance().chatPane = new AppConfig();
      ScreenManager.getInstance().navigator = new SelectionList();
      ScreenManager.getInstance().callPane = new CallPane();
      int flag;
      ItemMap items;
      // The map is restored only when loadCounter does not return -1 and a map exists for this
      // user.
      if((flag = ScreenManager.loadCounter(false)) != -1 && (items = ScreenManager.loadItemMap(false, AppConfig.userId)) != null) {
         ScreenManager.getInstance().chatPane.store.setItems(items);
      }

      ScreenManager.getInstance().timers = new Vector();
      GameCanvas.instance.showRandomTip();
      MessageHelper.sendOpen(this.screen.idItem.getText(), this.screen.statusItem.getText(), AppConfig.statusMode, 1);
   }
}
