package b;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Game engine component that handles screen management, tab navigation,
 * notifications, menus, popups, and input routing.
 */
public final class ScreenManager implements Listener {
   /**
    * Holds host names that pair by index with serverPorts. setServer replaces both arrays together
    * with one-entry arrays.
    */
   public static String[] serverAddresses;
   public static int[] serverPorts;
   private String customStatus;
   private String status;
   /**
    * Returned by getStatus and getCustomStatus while those values are unset.
    */
   private static String defaultServerUrl;
   /**
    * Created in cinitclone when the class is loaded. clears sets it back to null.
    */
   public static ScreenManager instance;
   public static Image busyIcon;
   private static Image backgroundImage;
   /**
    * Holds ImageEntry tickers that handleInput checks every frame. While it is null the walk is
    * skipped.
    */
   public Vector timers;
   /**
    * Holds the screens in tab order. An index in this vector is a tab index everywhere in this
    * class.
    */
   private Vector screenStack;
   public static Screen fsLeft;
   private int rowHeight;
   /**
    * Height of the tab bar, which is the font height plus 3. It also serves as the vertical extent
    * used for tab hit tests.
    */
   public static int fsTop;
   private static int firstRow;
   /**
    * Height of the softkey bar at the bottom of the screen, which is the font height plus 3.
    */
   public static int fsHeight;
   private static int bottomBarY;
   private static int tabBarY;
   public static int contentY;
   /**
    * Width of each scroll marker area at either end of the tab bar. It is -1 while there is only
    * one screen.
    */
   private static int tabLeftWidth;
   /**
    * Maximum number of tabs shown at once. It is 0 while there is only one screen.
    */
   private static int tabsPerPage;
   /**
    * Runs from 0 to 99999. It drives the keep-alive, the ticker periods and the busy icon frames.
    */
   public int frameCounter;
   private int bottomBarTop;
   private int screenWidth;
   private int screenHeight;
   public Action animator;
   /**
    * Index of the first tab drawn in the tab bar.
    */
   private int tabScrollStart = 0;
   private int visibleTabs = 0;
   /**
    * Index of the selected tab in screenStack. It is -1 only between clearScreens and the next
    * pushScreen.
    */
   private int selectedTab;
   private int tabWidth = 0;
   public AppConfig chatPane;
   public CallPane callPane;
   public MainMenu userSession;
   public ConnectScreen mainMenu;
   private RegisterForm loginScreen;
   public SelectionList navigator;
   private boolean popupVisible;
   /**
    * While set, the popup shows the animated busy icon under its text. hidePopup clears it.
    */
   public boolean busy;
   private String[] popupLines;
   public MenuCommand leftAction;
   public MenuCommand centerAction;
   public MenuCommand rightAction;
   /**
    * Per slot, 0 means free. For slots 0 and 2 any other value is the animation tick, from 1 to
    * 100. Slot 1 stays at 1 until it has scrolled off the screen.
    */
   private int[] notifyActive = new int[3];
   private String[] notifyTexts = new String[3];
   private int[] notifyWidths = new int[3];
   private int[] notifyX = new int[3];
   /**
    * Resting top row of each notification slot. It is also the top of the clip each slot is drawn
    * in.
    */
   public int[] itemY = new int[3];
   private int[] notifyHeights = new int[3];
   /**
    * Current drawn top of each notification box. It moves toward itemY as the box slides in.
    */
   public int[] itemHeights = new int[3];
   /**
    * Pixels moved per frame. Only slot 1 reads its entry, and a ticker entry may replace it.
    */
   private int[] notifySpeeds = new int[3];
   private Image[] notifyIcons = new Image[3];
   /**
    * True while at least one menu level is open. It is cleared whenever menuItems is emptied
    * through closeList or a prompt opens.
    */
   private boolean listMode;
   /**
    * Stack of open menu levels with the root first. Only the last element takes input and
    * animates.
    */
   private Vector menuItems;
   public static String currentLabel;
   private boolean infoVisible;
   private Image infoImage;
   private String[] infoLines;
   /**
    * Frames left before the info overlay hides. It is decremented once per handleInput call.
    */
   private int infoTimer;
   private boolean gridOpen;
   /**
    * gridCol and gridRow stay between 0 and 4 and keep their value between openings of the grid.
    */
   private int gridCol;
   private int gridRow;
   private int gridX;
   private int gridY;
   private int gridWidth;
   private int gridHeight;
   /**
    * Current drawn top of the emoticon grid. It slides from the softkey bar up to gridY.
    */
   private int gridDrawY;
   public static boolean soundOn;
   public static boolean vibrateOn;
   public static boolean logOn;
   private static Player ringPlayer;
   /**
    * Once set, stays set until clears. No playback is attempted while it is set.
    */
   private static boolean ringPlayerFailed;
   public static ClockState selectedItemList;
   public static ThreeCardTable selectedItem;
   public static Config selectedPlayers;
   private static GameRoomScreen contactsList;
   public static GoBoard selectedRemote;
   /**
    * A sender whose id matches an entry here has private, offline, conference and call messages
    * dropped. onLoginSuccess empties it.
    */
   public static Vector contactVector;
   public static boolean online;
   private int tabBottom;
   private int rowCount;
   /**
    * The tmp fields below are scratch values for paint. They are overwritten throughout each frame
    * and carry no meaning between calls.
    */
   private int tmpX;
   private int tmpY;
   private int tmpW;
   private int tmpH;
   private int tmpX2;
   private int innerHeight;
   private int outlineWidth;
   private int outlineX;
   private int tabOffset;
   private Screen selectedScreen;
   private int screenCount;
   private String leftMarker = "<<";
   private String rightMarker = ">>";
   /**
    * Direction in which the current menu chain cascades and slides. Submenus may flip it while
    * they open.
    */
   private boolean menuOnRight;
   /**
    * A single zero byte. writeString appends it to end each stored string, and readString stops on
    * it.
    */
   private static byte[] nullByteBuffer;
   private boolean pendingChallenge;
   public boolean dirty;
   /**
    * lastSender and repeatCount throttle conference messages from one sender, and they apply
    * across all conferences at once.
    */
   String lastSender = "";
   int repeatCount = 0;
   public static String currentRemote;
   private ImageEntry pendingEntry;
   public VoiceRecorder recorder;
   public String lastText;
   public long lastTimeA;
   public long lastTimeB;
   private ResultScreen pendingLogin;
   private RoomScreen pendingSearch;
   public String infoText;
   public String titleText;
   public boolean ready;
   public String pendingText;
   /** Id of the service-40 table joined from the lobby; connected: the next join reply names a table just created. */
   public String joinedTableId;
   public boolean connected;
   public boolean pendingNotice;
   public ChatScreen gameScreen;
   public boolean boardMode;
   private BoardScreen boardScreen;

   static {
      Static.regClass(30);
      // Runs at class load and creates the shared instance. Everything else is set up later by
      // initScreen.
      cinitclone();
   }

   /**
    * Points the built-in server (serverAddresses/serverPorts, so both connect slots) at
    * "host:port", the setting the MIDlet reads at start. Null or no port keeps the built-in one.
    */
   public static void setServer(String address) {
      int separator;
      // The colon has to come after at least one character, so ":5000" is ignored. "host:5000"
      // gives host "host" and port 5000. parseInt throws on a port that is not a number.
      if (address != null && (separator = address.indexOf(':')) > 0) {
         serverAddresses = new String[]{address.substring(0, separator).trim()};
         serverPorts = new int[]{Integer.parseInt(address.substring(separator + 1).trim())};
      }
   }

   public static void cinitclone() {
      // Built-in defaults, used until setServer replaces them.
      serverAddresses = new String[]{"203.0.113.10"};
      serverPorts = new int[]{11886};
      defaultServerUrl = "sms://1234";
      instance = new ScreenManager();
      currentLabel = "";
      soundOn = false;
      vibrateOn = true;
      logOn = true;

      // initScreen and paint use backgroundImage with no null check, so bg.png has to load. A
      // missing busy.png only matters when a busy popup is drawn.
      try {
         busyIcon = Image.createImage("/busy.png");
         backgroundImage = Image.createImage("/bg.png");
      } catch (Exception e) {
      }

      online = false;
      // The buffer holds one zero byte, which marks the end of each string in stored records.
      nullByteBuffer = new byte[1];
   }

   /**
    * The third parameter is never read. A timeout of -2 is Alert.FOREVER, so the alert stays until
    * the user dismisses it. The canvas is replaced until showFullscreen is called.
    */
   public static void showAlert(String title, String text, boolean unused) {
      Alert alert;
      (alert = new Alert(title)).setString(text);
      alert.setTimeout(-2);
      Display.getDisplay(ViTalk.midlet).setCurrent(alert);
   }

   public static void showFullscreen() {
      Display.getDisplay(ViTalk.midlet).setCurrent(ViTalk.canvas);
      ((Canvas) ViTalk.canvas).setFullScreenMode(true);
   }

   /**
    * Adds the screen as the last tab and recomputes the tab layout.
    */
   private void pushScreen(Screen screen) {
      this.screenStack.addElement(screen);
      this.screenCount = this.screenStack.size();
      this.visibleTabs = this.screenCount;
      // With a single screen the tab spans the whole width and no scroll markers are drawn, which
      // is why tabLeftWidth is set to -1.
      if (this.screenCount == 1) {
         tabLeftWidth = -1;
         tabsPerPage = 0;
         this.selectedTab = 0;
         this.updateTabs();
         this.visibleTabs = 1;
         this.tabWidth = this.screenWidth + 1;
      } else {
         tabLeftWidth = TextUtil.stringWidth("<<") + 7;
         // Tab layout in this method: tabsPerPage is the width left after both marker areas and 20
         // pixels, in 50 pixel slots. Example: width 240 and a 12 pixel "<<" give tabLeftWidth 19
         // and (240 - 38 - 20) / 50 = 3 tabs.
         tabsPerPage = (this.screenWidth - 2 * tabLeftWidth - 20) / 50;
         if (this.visibleTabs > tabsPerPage) {
            this.visibleTabs = tabsPerPage;
         }

         // The space between the markers is shared evenly by the visible tabs. In the example
         // above that is (240 - 38) / 3 = 67 pixels per tab.
         this.tabWidth = (this.screenWidth - 2 * tabLeftWidth) / this.visibleTabs;
      }

      // Every screen is told its tab width, less a 2 pixel border.
      int index = this.screenCount;
      // Every screen is told its tab width here, so a width set on a screen before it is added is
      // overwritten.
      while (--index >= 0) {
         ((Screen) this.screenStack.elementAt(index)).setTabWidth(this.tabWidth - 2);
      }
   }

   /**
    * selectedTab has to be a valid index before this call, since the tab's screen is looked up
    * with no bounds check.
    */
   private void updateTabs() {
      this.selectedScreen = (Screen) this.screenStack.elementAt(this.selectedTab);
   }

   /**
    * Unlike addScreenIfNew, this call adds the screen even when a screen with the same title
    * already exists.
    */
   public final void addScreen(Screen screen) {
      this.pushScreen(screen);
   }

   /**
    * Screens are treated as duplicates when their names match. Adding a second screen with the
    * same name does nothing.
    */
   public final void addScreenIfNew(Screen screen) {
      boolean found = false;
      int index = this.screenCount;
      while (--index >= 0) {
         // Titles are compared with equals, so every screen in the list needs a non-null title.
         if (((Screen) this.screenStack.elementAt(index)).title.equals(screen.title)) {
            found = true;
            break;
         }
      }

      if (!found) {
         this.pushScreen(screen);
      }
   }

   /**
    * Returns the existing chat with this name, or creates one whose avatar and nickname come from
    * the buddy list. An empty nickname falls back to the name.
    */
   public final Chat getOrCreateContact(String name) {
      Chat chat = (Chat) this.findScreen(name);
      String displayName = name;
      if (chat == null) {
         ItemInfo info = this.chatPane.buddyList.findBuddy(name);
         chat = new Chat(name, false, false, info == null ? null : info.image);
         if (info != null && !info.nickname.equals("")) {
            displayName = info.nickname;
         }

         chat.displayName = displayName;
         if (info != null) {
            // The avatar key is the buddy's status id written as a decimal string.
            chat.setAvatar(Integer.toString(info.status.id));
         }

         this.addScreenIfNew(chat);
      } else {
         String current;
         if ((current = chat.displayName) != null) {
            current.equals("");
         }
      }

      return chat;
   }

   /**
    * The match is case-sensitive, so "a.PNG" returns false.
    */
   public static boolean hasPngSuffix(String name) {
      String[] suffixes = new String[]{".png"};

      for(int i = 0; i < suffixes.length; ++i) {
         if (name.endsWith(suffixes[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Slot 0 appears at the bottom right, slot 1 scrolls in from the right edge, and slot 2 appears
    * at the top right below the tabs. Each slot starts just outside its resting row so the tick
    * loop can slide it into place.
    */
   public final void showNotify(String text, Image icon, int slot) {
      this.notifyIcons[slot] = icon;
      int iconWidth = this.notifyIcons[slot] != null ? this.notifyIcons[slot].getWidth() : 0;
      this.notifyTexts[slot] = text;
      // Width is text plus icon plus padding. Example: 60 pixels of text and a 16 pixel icon give
      // 60 + 10 + 16 + 5 = 91.
      this.notifyWidths[slot] = TextUtil.stringWidth(text) + 10 + iconWidth + 5;
      // Re-showing a slot that is already active keeps its animation tick and only replaces its
      // contents.
      if (this.notifyActive[slot] == 0) {
         this.notifyActive[slot] = 1;
      }

      // Height is the font height plus 6, raised to the icon height plus 6 when the icon is
      // taller.
      this.notifyHeights[slot] = TextUtil.fontHeight + 6;
      if (this.notifyIcons[slot] != null && this.notifyHeights[slot] < this.notifyIcons[slot].getHeight() + 6) {
         this.notifyHeights[slot] = this.notifyIcons[slot].getHeight() + 6;
      }

      // Starting positions, with itemY 200 and a box height of 18: slot 0 starts at 218 and rises,
      // slot 1 starts at the right edge of its row, and slot 2 with itemY 19 starts at 19 - 18 + 1
      // = 2 and sinks.
      if (slot == 0) {
         this.notifyX[slot] = GameCanvas.width - this.notifyWidths[slot] - 2;
         this.itemHeights[slot] = this.itemY[slot] + this.notifyHeights[slot];
      } else if (slot == 1) {
         this.notifyX[slot] = GameCanvas.width;
         this.itemHeights[slot] = this.itemY[slot];
      } else {
         this.notifyX[slot] = GameCanvas.width - this.notifyWidths[slot] - 2;
         this.itemHeights[slot] = this.itemY[slot] - this.notifyHeights[slot] + 1;
      }
   }

   private static void stopRing() {
      if (!soundOn) {
         if (!ringPlayerFailed) {
            try {
               ringPlayer.start();
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * The device vibrates for 500 milliseconds only while vibrateOn is set.
    */
   public final void vibrateAndPlay() {
      if (vibrateOn) {
         Display.getDisplay(ViTalk.midlet).vibrate(500);
      }

      stopRing();
   }

   /**
    * Opens the 110 by 110 emoticon grid just above the softkey bar. Its draw position starts at
    * the bar and slides up. Nothing happens while a popup is showing.
    */
   public final void prepareNotice() {
      if (!this.popupVisible) {
         this.gridWidth = 110;
         this.gridHeight = 110;
         this.gridX = 1;
         this.gridY = this.screenHeight - fsHeight - this.gridHeight;
         this.gridDrawY = this.screenHeight - fsHeight;
         this.gridOpen = true;
      }
   }

   public static ScreenManager getInstance() {
      return instance;
   }

   /**
    * The text is wrapped to the screen width minus 40. Opening a prompt ends menu mode, so the
    * popup and the menus are never handled together.
    */
   public final void showPrompt(String text, MenuCommand left, MenuCommand center, MenuCommand right) {
      this.listMode = false;
      this.popupLines = TextUtil.wrap(text, this.screenWidth - 40);
      this.leftAction = left;
      this.rightAction = right;
      this.centerAction = center;
      this.popupVisible = true;
   }

   /**
    * The lines are drawn as given, with no wrapping, so each has to fit within the screen width
    * minus 15.
    */
   public final void showPrompt(String[] lines, MenuCommand left, MenuCommand center, MenuCommand right) {
      this.listMode = false;
      this.popupLines = lines;
      this.leftAction = left;
      this.rightAction = right;
      this.centerAction = center;
      this.popupVisible = true;
   }

   /**
    * Also clears busy, so the next popup shows no busy icon unless busy is set again.
    */
   public final void hidePopup() {
      this.popupVisible = false;
      this.busy = false;
   }

   /**
    * Names are searched from the last tab back to the first.
    */
   public final boolean hasScreen(String name) {
      int index = this.screenCount;

      do {
         if (--index < 0) {
            return false;
         }
      } while(!((Screen) this.screenStack.elementAt(index)).title.equals(name));

      return true;
   }

   /**
    * The single instance is created in cinitclone.
    */
   protected ScreenManager() {
   }

   /**
    * Must run before any painting or input. It builds the screen stack and the menu vectors, and
    * it derives every bar height from the font height.
    */
   public final void initScreen(int width, int height) {
      this.screenWidth = width;
      this.screenHeight = height;
      this.screenStack = new Vector();
      this.menuItems = new Vector();
      contactVector = new Vector();
      // Example with a 12 pixel font: rowHeight 15, fsTop 15, tabBottom 16, bottomBarY 16,
      // fsHeight 15 and contentY 17.
      this.rowHeight = TextUtil.fontHeight + 3;
      firstRow = 1;
      tabBarY = 1;
      fsTop = TextUtil.fontHeight + 3;
      this.tabBottom = tabBarY + fsTop;
      bottomBarY = fsTop + 1;
      Screen.softkeyHeight = fsHeight = TextUtil.fontHeight + 3;
      Screen.textHeight = TextUtil.fontHeight;
      contentY = tabBarY + fsTop + 1;
      // Resting rows for the notifications: slot 0 sits above the softkey bar, slot 1 sits inside
      // the tab bar and slot 2 sits just below it.
      this.itemY[0] = GameCanvas.height - fsHeight - TextUtil.fontHeight - 8;
      this.itemY[1] = tabBarY + 2;
      this.itemY[2] = tabBarY + fsTop + 3;
      // Slot 1 scrolls 2 pixels per frame until a ticker entry sets its own speed.
      this.notifySpeeds[0] = 1;
      this.notifySpeeds[1] = 2;
      this.notifySpeeds[2] = 1;
      soundOn = ViTalk.getBoolSetting("sound", false);
      vibrateOn = ViTalk.getBoolSetting("vibrate", true);
      logOn = ViTalk.getBoolSetting("atlog", true);
      // The background image is drawn with its bottom edge 5 pixels above the softkey bar.
      this.bottomBarTop = GameCanvas.height - backgroundImage.getHeight() - fsHeight - 5;

      try {
         // Any earlier player is stopped and released before a new one is created. If loading
         // fails, the failure is remembered so playback is never attempted with that player.
         if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.deallocate();
            ringPlayer = null;
            // A collection is requested after the old player is released and before the new one is
            // created.
            System.gc();
         }

         (ringPlayer = Manager.createPlayer("".getClass().getResourceAsStream("/ding.mp3"), "audio/mp3")).realize();
         ((VolumeControl) ((Controllable) ringPlayer).getControl("VolumeControl")).setLevel(100);
         // Prefetching now shortens the delay when the sound is started later.
         ringPlayer.prefetch();
      } catch (Exception e) {
         ringPlayerFailed = true;
      }

      // These Screen statics are shared by all screens. They are set only after the bar sizes
      // above are known.
      Screen.screenWidth = width;
      Screen.screenHeight = height;
      Screen.contentX = 0;
      Screen.contentY = contentY;
      Screen.contentWidth = width;
      Screen.contentHeight = height - contentY;
      // Example at height 320 with a 12 pixel font: contentHeight 303 and softkeyTextY 17 + 303 -
      // 7 - 6 + 1 = 308.
      Screen.softkeyTextY = Screen.contentY + Screen.contentHeight - (Screen.softkeyHeight >> 1) - (Screen.textHeight >> 1) + 1;
      // While no language has been chosen, only the language picker tab is shown. Otherwise the
      // main menu is shown.
      if (Strings.language == -1) {
         // The language is set to 0 while the picker is on screen, so any code that runs before a
         // choice is made sees a valid language.
         Strings.language = 0;
         Screen languageScreen;
         (languageScreen = new Screen()).title = "☆ Vitalk Love ★";
         Drawing englishButton;
         (englishButton = new Drawing("☻ English ☻", (Screen.contentWidth >> 1) - 60, (Screen.contentHeight >> 1) + TextUtil.fontHeight + 5, 120, TextUtil.fontHeight + 6)).setAction(new EnglishLanguageAction(this));
         Drawing plainButton;
         (plainButton = new Drawing("★Tieng Viet★", (Screen.contentWidth >> 1) - 60, (Screen.contentHeight >> 1) - 5, 120, TextUtil.fontHeight + 6)).setAction(new PlainVietnameseAction(this));
         Drawing vietnameseButton;
         (vietnameseButton = new Drawing("☺Tiếng Việt☺", (Screen.contentWidth >> 1) - 60, (Screen.contentHeight >> 1) - 10 - TextUtil.fontHeight - 5, 120, TextUtil.fontHeight + 6)).setAction(new VietnameseLanguageAction(this));
         languageScreen.addItem(vietnameseButton);
         languageScreen.addItem(plainButton);
         languageScreen.addItem(englishButton);
         languageScreen.focus(vietnameseButton);
         languageScreen.onShow(-1);
         this.addScreenIfNew(languageScreen);
      } else {
         this.mainMenu = new ConnectScreen();
         this.mainMenu.onShow(1);
         this.addScreenIfNew(this.mainMenu);
      }

      // The tab list holds exactly one screen at this point, so tab 0 is that screen.
      this.selectedTab = 0;
      this.updateTabs();
      Colors.themeIndex = ViTalk.getTheme();
      // Touch devices get input style 1, platforms whose name contains "nokia" get 0, and all
      // others get 2.
      if (GameCanvas.isTouch) {
         TextInputScreen.setLayout(1);
      } else if (ViTalk.platform != null && ViTalk.platform.toLowerCase().indexOf("nokia") != -1) {
         TextInputScreen.setLayout(0);
      } else {
         TextInputScreen.setLayout(2);
      }

      TextInputScreen.canvas = GameCanvas.instance;
      TextInputScreen.midlet = ViTalk.midlet;
      TextInputScreen.repeatIndex = ViTalk.getInputSetting();
   }

   /**
    * A lost connection takes precedence over a pending challenge. Setting busy adds the busy icon
    * under the text.
    */
   public final void showPendingPrompt() {
      if (MessageSender.disconnected) {
         this.showPrompt(Strings.connectionLost(), (MenuCommand) null, (MenuCommand) null, new MenuCommand(Strings.close(), new QuitAction(this)));
         this.busy = true;
      } else if (this.pendingChallenge) {
         this.showPrompt(Strings.challengeText(), (MenuCommand) null, (MenuCommand) null, new MenuCommand(Strings.close(), new CloseAction(this)));
      }
   }

   public final void openRegisterForm() {
      if (this.loginScreen == null) {
         this.loginScreen = new RegisterForm();
      }

      // The form object is reused across calls. buildForm(null) rebuilds its contents each time.
      this.loginScreen.buildForm((String[]) null);
      this.addScreenIfNew(this.loginScreen);
      this.selectScreenObject(this.loginScreen);
      this.loginScreen.onShow(-1);
      // The form is added and selected before the main menu is removed. If the main menu is tab 0
      // and the form is tab 1, the removal shifts the selection back to 0, which is still the
      // form.
      this.removeScreen(this.mainMenu);
   }

   /**
    * Afterwards the main menu is the only tab, and pushScreen selects it.
    */
   public final void showMainMenu() {
      this.clearScreens();
      if (this.mainMenu == null) {
         this.mainMenu = new ConnectScreen();
      }

      this.addScreenIfNew(this.mainMenu);
      this.mainMenu.onShow(-1);
   }

   /**
    * Paint order, bottom to top: background, selected screen, tab bar, notifications, then one of
    * popup, menu or emoticon grid, and the info overlay last.
    */
   public final void paint(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Anchor 17 is Graphics.HCENTER | Graphics.TOP. The background is centred horizontally with
      // its top edge at bottomBarTop, which keeps its bottom edge 5 pixels above the softkey bar.
      g.drawImage(backgroundImage, this.screenWidth >> 1, instance.bottomBarTop, 17);
      // A sliding screen is painted shifted by its offset. The translation is undone before the
      // notifications are drawn.
      if (this.selectedScreen.sliding) {
         g.translate(-this.selectedScreen.slideOffset, 0);
      }

      this.selectedScreen.paint(g);
      g.setColor(Colors.header());
      // The header band spans the tab bar from the top down to bottomBarY.
      g.fillRect(0, 0, this.screenWidth, bottomBarY);
      // visibleTabs is 0 only after clearScreens, when there are no tabs to draw.
      if (this.visibleTabs != 0) {
         g.setColor(Colors.tabBorder());
         g.fillRect(0, this.tabBottom, this.screenWidth, 1);
         this.rowCount = this.tabScrollStart + this.visibleTabs;
         int index = this.tabScrollStart;
         int x = tabLeftWidth;

         // Only tabs inside the scroll window are drawn. The selected tab sits 2 pixels higher
         // than the others so it stands out.
         while (index < this.rowCount && index < this.screenCount) {
            this.tabOffset = this.screenCount == 1 ? 0 : (index == this.selectedTab ? 0 : 2);
            g.setColor(Colors.tabBorder());
            this.tmpX = tabBarY + this.tabOffset;
            // A lone tab gets an outline 2 pixels wider on each side, which reaches past the
            // screen edges.
            this.tmpH = this.screenCount == 1 ? 2 : 0;
            this.outlineWidth = this.tabWidth + (this.tmpH << 1);
            this.outlineX = x - this.tmpH;
            // Each of the first three rows is inset one pixel less than the row above, which
            // rounds the top corners of the tab.
            g.fillRect(this.outlineX + 3, this.tmpX, this.outlineWidth - 5, 1);
            g.fillRect(this.outlineX + 2, this.tmpX + 1, this.outlineWidth - 3, 1);
            g.fillRect(this.outlineX + 1, this.tmpX + 2, this.outlineWidth - 1, 1);
            g.fillRect(this.outlineX, this.tmpX + 3, this.outlineWidth + 1, this.tabBottom - this.tmpX - 2);
            this.tmpW = tabBarY + this.tabOffset + 1;
            this.tmpH = this.tabWidth - 1;
            this.tmpX2 = x + 1;
            g.setColor(16777215);
            // The selected tab is filled plain white. Every other tab gets a two-tone fill below.
            if (index == this.selectedTab && this.screenCount != 1) {
               if (this.screenCount > 1) {
                  g.fillRect(this.tmpX2 + 2, this.tmpW, this.tmpH - 4, 1);
                  g.fillRect(this.tmpX2 + 1, this.tmpW + 1, this.tmpH - 2, 1);
                  g.fillRect(this.tmpX2, this.tmpW + 2, this.tmpH, fsTop - this.tabOffset - 2);
               }
            } else {
               this.tmpX = fsTop - this.tabOffset - 1;
               if (this.screenCount != 1) {
                  g.fillRect(this.tmpX2 + 2, this.tmpW, this.tabWidth - 5, 1);
                  g.fillRect(this.tmpX2 + 1, this.tmpW + 1, this.tabWidth - 3, 1);
                  g.fillRect(this.tmpX2, this.tmpW + 2, this.tabWidth - 1, fsTop - 5);
               } else {
                  g.fillRect(this.tmpX2, this.tmpW, this.tabWidth - 1, fsTop - 1);
               }

               // The inner area is split in half. The upper half takes Colors.tabTop and the lower
               // half Colors.tabBottom.
               this.innerHeight = this.screenCount == 1 ? fsTop - 4 : fsTop - 6;
               this.tmpY = this.innerHeight >> 1;
               g.setColor(Colors.tabTop());
               g.fillRect(this.screenCount == 1 ? this.tmpX2 + 1 : this.tmpX2 + 2, this.tmpW + 1, this.screenCount == 1 ? this.tmpH - 2 : this.tmpH - 4, 1);
               this.tmpH -= 2;
               g.fillRect(this.tmpX2 + 1, this.tmpW + 2, this.tmpH, this.tmpY);
               g.setColor(Colors.tabBottom());
               g.fillRect(this.tmpX2 + 1, this.tmpW + 2 + this.tmpY, this.tmpH, this.innerHeight - this.tmpY + 1);
            }

            this.tmpY = this.tmpW + 1;
            g.setColor(Colors.tabText());
            TextUtil.drawString(g, ((Screen) this.screenStack.elementAt(index)).title, x + (this.tabWidth >> 1), this.tmpY, 1);
            ++index;
            x += this.tabWidth;
         }

         this.tmpX = tabLeftWidth - 2;
         this.tmpY = this.screenWidth - tabLeftWidth + 3;
         this.tmpW = tabBarY + 3;
         this.tmpH = fsTop - 3;
         this.tmpX2 = tabBarY + 4;
         // The scroll markers appear only when there are tabs hidden on that side.
         if (this.tabScrollStart > 0) {
            g.setColor(Colors.tabText());
            TextUtil.drawString(g, this.leftMarker, (tabLeftWidth >> 1) - 1, this.tmpX2, 1);
            g.setColor(Colors.tabBorder());
            g.fillRect(0, this.tmpW - 1, this.tmpX, 1);
            g.fillRect(this.tmpX, this.tmpW, 1, this.tmpH);
         }

         if (this.tabScrollStart + this.visibleTabs < this.screenCount) {
            g.setColor(Colors.tabText());
            TextUtil.drawString(g, this.rightMarker, this.screenWidth - (tabLeftWidth >> 1) + 1, this.tmpX2, 1);
            g.setColor(Colors.tabBorder());
            g.fillRect(this.tmpY, this.tmpW - 1, this.tmpX, 1);
            g.fillRect(this.tmpY - 1, this.tmpW, 1, this.tmpH);
         }
      }

      // Subtracting the current translation resets the origin to the screen corner, whatever
      // translations came before.
      g.translate(-g.getTranslateX(), -g.getTranslateY());

      // Each notification is clipped to its own row, so a slot that is sliding in shows only the
      // part that has reached its row.
      for(int slot = 0; slot < 3; ++slot) {
         if (this.notifyActive[slot] != 0) {
            // The clip is the resting row plus 2 pixels. A box that has not reached its row is
            // partly hidden.
            g.setClip(0, this.itemY[slot], GameCanvas.width, this.notifyHeights[slot] + 2);
            g.setColor(Colors.notifyTop());
            g.fillRect(this.notifyX[slot], this.itemHeights[slot], this.notifyWidths[slot], (this.notifyHeights[slot] >> 1) + 1);
            g.setColor(Colors.notifyBottom());
            g.fillRect(this.notifyX[slot], this.itemHeights[slot] + (this.notifyHeights[slot] >> 1), this.notifyWidths[slot], (this.notifyHeights[slot] >> 1) + 1);
            g.setColor(Colors.border());
            g.drawRect(this.notifyX[slot], this.itemHeights[slot], this.notifyWidths[slot], this.notifyHeights[slot]);
            g.setColor(0);
            int textOffset = 5;
            if (this.notifyIcons[slot] != null) {
               // Anchor 3 is HCENTER | VCENTER, so the icon is centred 5 pixels plus half its
               // width in from the box edge.
               g.drawImage(this.notifyIcons[slot], this.notifyX[slot] + 5 + (this.notifyIcons[slot].getWidth() >> 1), this.itemHeights[slot] + (this.notifyHeights[slot] >> 1), 3);
               textOffset = 5 + this.notifyIcons[slot].getWidth();
            }

            // Text starts at x + 10 without an icon. With a 16 pixel icon it starts at x + 5 + 21
            // = x + 26.
            TextUtil.drawString(g, this.notifyTexts[slot], this.notifyX[slot] + 5 + textOffset, this.itemHeights[slot] + 3, 0);
         }
      }

      // A very large clip is used here to lift the earlier clips.
      g.setClip(-1000, -1000, 2000, 2000);
      if (this.popupVisible) {
         this.rowCount = this.popupLines.length;
         int textHeight;
         int boxHeight;
         // Popup height is the lines times the font height, plus 20 for the busy icon, plus two
         // font heights of margin. The minimum is 30 and the maximum is screen height minus 35.
         // Example: 3 lines at 12 pixels, not busy, give 36 + 24 = 60.
         if ((boxHeight = (textHeight = this.rowCount * TextUtil.fontHeight + (this.busy ? 20 : 0)) + (TextUtil.fontHeight << 1)) < 30) {
            boxHeight = 30;
         }

         if (boxHeight > this.screenHeight - 35) {
            // When capped, textHeight equals the box height, so the text starts at the top of the
            // box with no margin.
            boxHeight = textHeight = this.screenHeight - 35;
         }

         int boxWidth = 0;

         for(int line = 0; line < this.rowCount; ++line) {
            int lineWidth = TextUtil.stringWidth(this.popupLines[line]) + 10;
            if (boxWidth < lineWidth) {
               boxWidth = lineWidth;
            }
         }

         // Width is the widest line plus 10, then plus 60, kept between 100 and screen width minus
         // 15.
         boxWidth += 60;
         if (boxWidth < 0) {
            boxWidth = 60;
         }

         if (boxWidth < 100) {
            boxWidth = 100;
         }

         if (boxWidth > this.screenWidth - 15) {
            boxWidth = this.screenWidth - 15;
         }

         int boxY;
         // The box is centred on the screen and the text is centred within the box.
         int textY = (boxY = this.screenHeight - boxHeight >> 1) + (boxHeight - textHeight >> 1);
         g.setColor(Colors.popupFill());
         this.tmpX = (this.screenWidth - boxWidth >> 1) + 1;
         this.tmpY = boxY + 1;
         this.tmpW = boxWidth - 2;
         this.tmpH = boxHeight - 2;
         g.setColor(Colors.popupShadow());
         g.fillRect(this.tmpX - 2, boxY - 1, boxWidth + 2, boxHeight + 2);
         g.setColor(Colors.popupFrame());
         Drawing.drawFrame(g, this.tmpX - 3, boxY - 2, boxWidth + 3, boxHeight + 3);
         g.setColor(Colors.popupFill());
         Drawing.fillRounded(g, this.tmpX, this.tmpY, this.tmpW, this.tmpH);
         g.fillRect(this.tmpX, this.tmpY, this.tmpW, this.tmpH);
         this.tmpX = this.screenWidth >> 1;
         g.setColor(Colors.popupText());

         for(int line = 0; line < this.rowCount; ++line) {
            TextUtil.drawString(g, this.popupLines[line], this.tmpX, textY + line * TextUtil.fontHeight, 1);
         }

         if (this.busy) {
            // The busy icon strip holds 16 pixel frames. Each frame lasts 3 ticks over a 24 tick
            // cycle, so a counter of 10 selects frame 3 at x = 48.
            g.drawRegion(busyIcon, this.frameCounter % 24 / 3 << 4, 0, 16, 16, 0, this.tmpX, textY + this.rowCount * TextUtil.fontHeight + TextUtil.fontHeight + 3, 3);
         }

         // The popup paints its own softkey bar over the screen's bar, with labels from its three
         // commands.
         Screen.paintSoftkeyBar(g);
         g.setColor(0);
         // Example: height 320, a 15 pixel bar and a 12 pixel font give softkeyY 320 - 7 - 6 + 1 =
         // 308.
         int softkeyY = GameCanvas.height - (fsHeight >> 1) - (TextUtil.fontHeight >> 1) + 1;
         if (this.leftAction != null) {
            TextUtil.drawString(g, this.leftAction.label, 4, softkeyY, 0);
         }

         if (this.centerAction != null) {
            TextUtil.drawString(g, this.centerAction.label, this.tmpX, softkeyY, 1);
         }

         if (this.rightAction != null) {
            TextUtil.drawString(g, this.rightAction.label, this.screenWidth - 4, softkeyY, 2);
         }
      } else if (this.listMode) {
         // Each open menu level is drawn clipped to its final box while its drawn position slides
         // toward that box.
         int size = this.menuItems.size();

         for(int index = 0; index < size; ++index) {
            Menu menu = (Menu) this.menuItems.elementAt(index);
            g.setClip(menu.x, menu.y, menu.width + 1, menu.height + 1);
            // The visible fill grows from the parent's side while drawX slides toward x. Example:
            // a left-cascading submenu 100 pixels wide whose drawX is still 40 short of x shows
            // 100 - 40 = 60 pixels.
            int fillWidth = this.menuOnRight ? ContactItem.abs(menu.x + menu.width - menu.drawX) : ContactItem.abs(menu.width - (menu.x - menu.drawX));
            g.setColor(Colors.menuShadow());
            Drawing.fillRounded(g, (this.menuOnRight ? menu.drawX : menu.x) + 1, menu.drawY + 1, (this.menuOnRight ? ContactItem.abs(menu.x + menu.width - menu.drawX) : ContactItem.abs(menu.width - (menu.x - menu.drawX))) - 1, menu.height - 1);
            g.setColor(Colors.menuFill());
            g.fillRect((this.menuOnRight ? menu.drawX : menu.x) + 1, menu.drawY + 1, fillWidth - 1, menu.height - 1);
            // Contents get a clip one pixel tighter on the side the menu slides from.
            g.setClip(this.menuOnRight ? menu.x : menu.x + 2, menu.y, this.menuOnRight ? menu.width - 1 : menu.width, menu.height);
            // Row coordinates are relative to the menu's drawn corner here. The translation is
            // undone after the rows.
            g.translate(menu.drawX + 5, menu.drawY + 2);
            int count = menu.items.size();

            for(int item = 0; item < count; ++item) {
               g.setColor(0);
               if (item == menu.selected) {
                  g.setColor(Colors.menuSelection());
                  g.fillRect(-3, item * this.rowHeight, (this.menuOnRight ? ContactItem.abs(menu.x + menu.width - menu.drawX) : menu.width) - 3, this.rowHeight + 1);
                  g.setColor(16777215);
               }

               int textY = 2 + item * this.rowHeight;
               TextUtil.drawString(g, ((MenuCommand) menu.items.elementAt(item)).label, 0, textY, 0);
               if (((MenuCommand) menu.items.elementAt(item)).submenu != null) {
                  // The marker sits in the 9 extra pixels openMenu adds when an item has a
                  // submenu.
                  TextUtil.drawString(g, ">", menu.width - 16, textY, 0);
               }
            }

            g.translate(-(menu.drawX + 5), -(menu.drawY + 2));
         }

         g.setClip(-1000, -1000, 2000, 2000);
         Screen.paintSoftkeyBar(g);
         g.setColor(0);
         int softkeyY = GameCanvas.height - (fsHeight >> 1) - (TextUtil.fontHeight >> 1) + 1;
         // The menu softkey labels are fixed. Key 17 activates the item and key 18 closes every
         // level.
         TextUtil.drawString(g, Strings.select(), 4, softkeyY, 0);
         TextUtil.drawString(g, Strings.back(), this.screenWidth - 4, softkeyY, 2);
      } else if (this.gridOpen) {
         // The selection box and the cells sit on a 20 pixel pitch with a 5 pixel margin. Each 18
         // pixel emoticon is centred in its cell.
         g.setClip(this.gridX, this.gridY, this.gridWidth + 1, this.gridHeight + 1);
         g.setColor(Colors.gridShadow());
         Drawing.fillRounded(g, this.gridX + 1, this.gridDrawY + 1, this.gridWidth - 2, this.gridHeight - 2);
         g.setColor(Colors.gridFill());
         g.fillRect(this.gridX + 1, this.gridDrawY + 1, this.gridWidth - 2, this.gridHeight - 2);
         g.setColor(Colors.border());
         // The 21 by 21 frame sits one pixel outside the 20 pixel highlighted cell.
         g.drawRect(5 + this.gridX + this.gridCol * 20 - 1, 5 + this.gridDrawY + this.gridRow * 20 - 1, 21, 21);
         g.setColor(Colors.notifyTop());
         g.fillRect(5 + this.gridX + this.gridCol * 20, 5 + this.gridDrawY + this.gridRow * 20, 20, 20);

         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < 5; ++col) {
               // The emoticon strip index is row * 5 + col. Example: row 1, column 2 uses index 7,
               // read from x = 126 in the strip and drawn centred at x = 56 when gridX is 1.
               g.drawRegion(TextUtil.emoticons, (row * 5 + col) * 18, 0, 18, 18, 0, 5 + this.gridX + col * 20 + 10, 5 + this.gridDrawY + row * 20 + 10, 3);
            }
         }

         g.translate(-g.getTranslateX(), -g.getTranslateY());
         g.setClip(-1000, -1000, 2000, 2000);
         Screen.paintSoftkeyBar(g);
         g.setColor(0);
         TextUtil.drawString(g, Strings.choose(), 4, GameCanvas.height - (fsHeight >> 1) - (TextUtil.fontHeight >> 1), 0);
         TextUtil.drawString(g, Strings.back(), this.screenWidth - 4, GameCanvas.height - (fsHeight >> 1) - (TextUtil.fontHeight >> 1), 2);
      }

      // The info overlay is drawn over everything until infoTimer runs out in handleInput.
      if (this.infoVisible) {
         g.setColor(16777215);
         // The overlay covers the whole screen except a 10 pixel border.
         g.fillRect(10, 10, GameCanvas.width - 20, GameCanvas.height - 20);
         g.setColor(0);
         g.drawRect(10, 10, GameCanvas.width - 20, GameCanvas.height - 20);
         g.setClip(11, 11, GameCanvas.width - 22, GameCanvas.height - 22);
         if (this.infoImage != null) {
            g.drawImage(this.infoImage, GameCanvas.width >> 1, (GameCanvas.height >> 2) + 5, 3);
         }

         // Lines are centred on a point a quarter of the height up from the bottom, less 10.
         // Example: height 320 with two 12 pixel lines gives textTop 320 - 80 - 10 - 12 = 218.
         int textTop = GameCanvas.height - (GameCanvas.height >> 2) - 10 - (this.infoLines.length * TextUtil.fontHeight >> 1);

         for(int line = 0; line < this.infoLines.length; ++line) {
            TextUtil.drawString(g, this.infoLines[line], GameCanvas.width >> 1, textTop + line * TextUtil.fontHeight, 1);
         }
      }

      g.setClip(-1000, -1000, 2000, 2000);
   }

   /**
    * Logout sends the combined byte total to the server before the counters are cleared, then
    * shows a rough traffic estimate to the user.
    */
   public final void logout() {
      this.dirty = false;
      GameLobbyScreen.instance = null;
      AppConfig.reset();
      instance.clearScreens();
      this.addScreenIfNew(this.mainMenu);
      this.mainMenu.onShow(-1);
      SelectionList host;
      if ((host = this.navigator).history.messages != null) {
         host.history.messages.removeAllElements();
      }

      host.history.messages = null;
      host.history.current = null;
      this.chatPane.clear();
      this.callPane.clear();
      int sent = MessageSender.bytesSent;
      int received;
      int total = (received = MessageSender.bytesReceived) + sent;
      Message message = new Message(42, 2);
      MessageWriter.writeInt(total, message);
      // The combined traffic total is sent before the connection is closed below.
      MessageSender.send(message);
      // The estimate is kilobytes rounded up by adding 1, plus 20 percent above 10, then halved.
      // Example: 20480 bytes give 21, then 25, then 12 Kb shown.
      if (sent > 0) {
         sent = sent / 1024 + 1;
      }

      if (received > 0) {
         received = received / 1024 + 1;
      }

      if (sent > 10) {
         sent += sent / 5;
      }

      if (received > 10) {
         received += received / 5;
      }

      int sentKb = sent / 2;
      int receivedKb = received / 2;
      instance.showPromptList(new String[]{Strings.sentLabel() + sentKb + " Kb", Strings.receivedLabel() + receivedKb + " Kb"});
      MessageSender.bytesSent = 0;
      MessageSender.bytesReceived = 0;
      // The connection is closed only after the total has been sent and the counters cleared.
      MessageSender.close();

      try {
         Thread.sleep(50L);
      } catch (InterruptedException e) {
      }
   }

   /**
    * The host screen and the chat pane take turns in the tab list. The buddy list switches to
    * grouped mode only while the host screen is shown.
    */
   public final void showChatHost() {
      this.navigator.setTabWidth(this.tabWidth - 2);
      this.addScreenIfNew(this.navigator);
      // The host screen is added before the chat pane is removed. This way the tab list is never
      // empty when removeScreen calls updateTabs, which looks up the selected index.
      this.removeScreen(this.chatPane);
      this.chatPane.buddyList.setGrouped(true);
      this.chatPane.buddyList.mode = this.chatPane.buddyList.groupedMode;
      this.selectScreenObject(this.navigator);
   }

   /**
    * The chat pane is not selected here. The selection moves only as removeScreen shifts it.
    */
   public final void showChatPane() {
      this.chatPane.setTabWidth(this.tabWidth - 2);
      this.removeScreen(this.navigator);
      this.addScreenIfNew(this.chatPane);
      this.chatPane.buddyList.setGrouped(false);
      this.chatPane.buddyList.mode = this.chatPane.buddyList.flatMode;
   }

   /**
    * Only the centre softkey has a command, labelled back.
    */
   public final void showAlertText(String text) {
      this.showPrompt(text, (MenuCommand) null, new MenuCommand(Strings.back(), new BackAction(this)), (MenuCommand) null);
   }

   /**
    * Both the left and centre softkeys confirm. The centre one has an empty label.
    */
   public final void showConfirm(String text, Action action) {
      this.showPrompt(TextUtil.wrap(text, GameCanvas.width - 40), new MenuCommand(Strings.yes(), action), new MenuCommand("", action), new MenuCommand(Strings.no(), new CancelAction(this)));
   }

   public final void showMessage(String text) {
      this.showPromptList(TextUtil.wrap(text, GameCanvas.width - 40));
   }

   public final void showPromptList(String[] lines) {
      this.showPrompt(lines, (MenuCommand) null, new MenuCommand(Strings.ok(), new ResumeAction(this)), (MenuCommand) null);
   }

   /**
    * Removes the first match found from the end. It then moves the selection and the scroll window
    * so that both still point into the shortened list, and recomputes the layout.
    */
   public final void removeScreen(Screen screen) {
      int index = this.screenStack.size();

      while (--index >= 0) {
         if (this.screenStack.elementAt(index).equals(screen)) {
            // Removing a tab at or before the selection moves the selection back by one, so it
            // keeps pointing at the same screen. Example with tabs 0 to 3 and tab 2 selected:
            // removing tab 1 leaves the selection on the old tab 2, now at index 1. Removing tab 2
            // itself selects tab 1.
            if (index <= this.selectedTab) {
               --this.selectedTab;
               if (this.selectedTab < 0) {
                  this.selectedTab = 0;
               }
            }

            // The scroll start moves back when a tab before it is removed, so the same tabs stay
            // in view.
            if (index < this.tabScrollStart) {
               --this.tabScrollStart;
            }

            if (this.selectedTab < this.tabScrollStart) {
               this.tabScrollStart = this.selectedTab;
            }

            if (this.tabScrollStart < 0) {
               this.tabScrollStart = 0;
            }

            this.screenStack.removeElementAt(index);
            this.screenCount = this.screenStack.size();
            // A single remaining screen gets the same full-width layout as in pushScreen.
            if (this.screenCount == 1) {
               tabLeftWidth = -1;
               tabsPerPage = 0;
               this.visibleTabs = 1;
               this.tabWidth = this.screenWidth + 1;
            } else {
               // Here the marker area is the "<<" width plus 6, and tabs per page use 40 pixel
               // slots, so the layout after a removal can differ from the one pushScreen computes.
               tabLeftWidth = TextUtil.stringWidth("<<") + 6;
               tabsPerPage = (this.screenWidth - 2 * tabLeftWidth - 20) / 40;
               this.visibleTabs = this.screenCount;
               if (this.visibleTabs > tabsPerPage) {
                  this.visibleTabs = tabsPerPage;
               }

               // The scroll window is pulled back so the last page is never partly empty.
               if (this.tabScrollStart + this.visibleTabs > this.screenCount) {
                  this.tabScrollStart = this.screenCount - this.visibleTabs;
               }

               this.tabWidth = (this.screenWidth - (tabLeftWidth << 1)) / this.visibleTabs;
            }

            int remaining = this.screenCount;
            while (--remaining >= 0) {
               ((Screen) this.screenStack.elementAt(remaining)).setTabWidth(this.tabWidth - 2);
            }
            break;
         }
      }

      this.updateTabs();
   }

   /**
    * Leaves selectedScreen null and selectedTab -1. A screen must be added before the next paint
    * or input frame, since both use selectedScreen directly. Adding the first screen through
    * pushScreen selects tab 0 again.
    */
   private void clearScreens() {
      this.screenStack.removeAllElements();
      this.visibleTabs = 0;
      this.tabScrollStart = 0;
      this.selectedTab = -1;
      this.tabWidth = 0;
      this.screenCount = 0;
      this.selectedScreen = null;
   }

   /**
    * Searching from the end means that when titles repeat, the tab nearest the end is returned.
    */
   public final Screen findScreen(String name) {
      int index = this.screenCount;

      do {
         if (--index < 0) {
            return null;
         }
      } while(!((Screen) this.screenStack.elementAt(index)).title.equals(name));

      return (Screen) this.screenStack.elementAt(index);
   }

   /**
    * With all set to false, only the top level closes, unless it is the last one. Closing the last
    * level also ends menu mode.
    */
   public final void closeList(boolean all) {
      if (!all && this.menuItems.size() > 1) {
         this.menuItems.removeElementAt(this.menuItems.size() - 1);
      } else {
         this.menuItems.removeAllElements();
         this.listMode = false;
      }
   }

   /**
    * Ignored while a popup is shown. Opening a root menu discards any stale levels first.
    */
   public final void openMenu(Menu menu, int anchor) {
      if (!this.popupVisible) {
         if (!this.listMode) {
            this.menuItems.removeAllElements();
         }

         this.listMode = true;
         // Submenus are opened with anchor -1. Only the root's anchor decides whether submenus are
         // centred.
         menu.anchor = anchor;
         int overlap;
         // Horizontal overlap between a submenu and its parent: 3 pixels on screens wider than
         // 300, 70 from 140 to 300, and 90 below that.
         if (this.screenWidth > 300) {
            overlap = 3;
         } else if (this.screenWidth <= 300 && this.screenWidth >= 140) {
            overlap = 70;
         } else {
            overlap = 90;
         }

         int parentX = 0;
         int parentY = 0;
         int parentWidth = 0;
         // The parent is the level currently on top of the stack.
         if (this.menuItems.size() > 0) {
            Menu parent;
            parentX = (parent = (Menu) this.menuItems.lastElement()).x;
            parentY = parent.y;
            parentWidth = parent.width;
         }

         // Height is 4 plus one row per item. Width is the widest label plus 10, at least 97, plus
         // 9 when any item has a submenu marker.
         menu.height = 4 + menu.items.size() * this.rowHeight;
         menu.width = 0;
         boolean hasSubmenu = false;
         int index = menu.items.size();

         while (--index >= 0) {
            MenuCommand command;
            if ((command = (MenuCommand) menu.items.elementAt(index)).submenu != null) {
               hasSubmenu = true;
            }

            int labelWidth;
            if ((labelWidth = TextUtil.stringWidth(command.label)) > menu.width) {
               menu.width = labelWidth;
            }
         }

         menu.width += 10;
         if (menu.width < 97) {
            menu.width = 97;
         }

         if (hasSubmenu) {
            menu.width += 9;
         }

         // A root menu is anchored left (0), right (1) or centred (2) above the softkey bar, and
         // slides up from the bar.
         if (this.menuItems.size() == 0) {
            if (anchor == 0) {
               this.menuOnRight = false;
               menu.x = 1;
            } else if (anchor == 1) {
               this.menuOnRight = true;
               menu.x = this.screenWidth - menu.width - 2;
            } else if (anchor == 2) {
               this.menuOnRight = false;
               menu.x = (this.screenWidth >> 1) - (menu.width >> 1);
            }

            // The box ends one pixel above the softkey bar. drawY starts at the bar, so the root
            // slides up into place.
            menu.y = this.screenHeight - fsHeight - menu.height - 1;
            menu.drawX = menu.x;
            menu.drawY = this.screenHeight - fsHeight - 1;
         } else if (this.menuItems.size() > 0) {
            // A submenu cascades to the same side as its parent and flips side when it would run
            // off the screen. When the root was centred, every submenu is centred too.
            if (!this.menuOnRight) {
               // A flip is allowed only when the parent is itself a submenu. The first submenu of
               // a root menu always cascades in the root's direction, even if it runs past the
               // edge.
               if (this.menuItems.size() > 1 && parentX + parentWidth - overlap + menu.width > this.screenWidth) {
                  this.menuOnRight = true;
                  menu.x = parentX - menu.width + overlap;
               } else {
                  menu.x = parentX + parentWidth - overlap;
               }

               if (((Menu) this.menuItems.firstElement()).anchor == 2) {
                  menu.x = (this.screenWidth >> 1) - (menu.width >> 1);
               }
            } else if (this.menuItems.size() > 1 && parentX - menu.width + overlap < 0) {
               this.menuOnRight = false;
               menu.x = parentX + parentWidth - overlap;
            } else {
               menu.x = parentX - menu.width + overlap;
            }

            // The left edge is clamped to 0. The right edge is not clamped.
            if (menu.x < 0) {
               menu.x = 0;
            }

            int top;
            // A submenu starts at the row of the parent's selected item, moved up so it never
            // covers the softkey bar.
            if ((top = parentY + ((Menu) this.menuItems.lastElement()).selected * this.rowHeight) + menu.height > this.screenHeight - fsHeight) {
               menu.y = this.screenHeight - fsHeight - menu.height - 1;
            } else {
               menu.y = top - 1;
            }

            // Submenus do not slide vertically. drawX starts one menu width off to the side of the
            // cascade direction, and handleInput moves it toward x.
            menu.drawY = menu.y;
            if (this.menuOnRight) {
               menu.drawX = menu.x + menu.width;
            } else {
               menu.drawX = menu.x - menu.width;
            }
         }

         // Every newly opened level starts with its first item selected.
         menu.selected = 0;
         this.menuItems.addElement(menu);
      }
   }

   /**
    * Keys used here: 12 up, 13 down, 14 left, 15 right, 16 centre, 17 left softkey and 18 right
    * softkey. A popup, the menus and the emoticon grid each take all input in that order of
    * precedence, and only when none is open does input reach the selected screen.
    */
   public final void handleInput(boolean[] keys, boolean[] held, int[] values) {
      // The frame counter wraps at 100000. Because 100000 is a multiple of 500, the keep-alive
      // below still fires every 500 frames across the wrap, including on the frame that resets the
      // counter to 0.
      ++this.frameCounter;
      if (this.frameCounter >= 100000) {
         this.frameCounter = 0;
      }

      // A session keep-alive is sent every 500 frames, but only while connected and holding a
      // session id.
      if (this.frameCounter % 500 == 0 && MessageSender.connected && MessageDispatcher.sessionId != null) {
         Message message = new Message(50, 2);
         MessageWriter.writeString(MessageDispatcher.sessionId, message);
         MessageSender.send(message);
      }

      // The animator is a one-shot action. It runs once on the next frame and is then dropped.
      if (this.animator != null) {
         // The field is cleared after execute returns. An action that assigns a new animator from
         // inside execute is therefore dropped, not run on the next frame.
         this.animator.execute();
         this.animator = null;
      }

      if (this.infoVisible) {
         --this.infoTimer;
         if (this.infoTimer <= 0) {
            this.infoVisible = false;
         }
      }

      // Scheduled promotion entries are walked newest first. An entry is flagged due when the
      // frame counter is a multiple of its period. A due entry is shown only while the ticker slot
      // is free, so it stays pending until slot 1 finishes scrolling.
      if (this.timers != null) {
         for(int index = this.timers.size() - 1; index >= 0; --index) {
            ImageEntry entry;
            if ((entry = (ImageEntry) this.timers.elementAt(index)) != null) {
               if (this.frameCounter % entry.period == 0L) {
                  entry.due = true;
               }

               if (entry.due && this.notifyActive[1] == 0) {
                  entry.due = false;
                  // The ticker speed is set after showNotify, so it applies from the first scroll
                  // step.
                  this.showNotify(entry.text, entry.icon, 1);
                  this.notifySpeeds[1] = entry.speed;
               }
            }
         }
      }

      // Notification slots animate over 100 ticks. Slot 1 scrolls leftwards at its speed until it
      // has fully left the screen. Slot 0 rises into place during the first notifyHeights ticks
      // and sinks back during the last ones. Slot 2 does the same from above. A slot is free again
      // when notifyActive returns to 0.
      for(int slot = 0; slot < 3; ++slot) {
         if (this.notifyActive[slot] > 0) {
            if (slot == 1) {
               // The slot is freed once its right edge has passed the left screen edge.
               this.notifyX[slot] -= this.notifySpeeds[slot];
               if (this.notifyX[slot] < -this.notifyWidths[slot]) {
                  this.notifyActive[slot] = 0;
               }
            } else if (slot == 0) {
               // With a box height of 18, slot 0 rises during ticks 1 to 17, rests, sinks during
               // ticks 83 to 100, and is freed after tick 100.
               if (this.notifyActive[slot] < this.notifyHeights[slot]) {
                  if (this.itemHeights[slot] > this.itemY[slot]) {
                     --this.itemHeights[slot];
                  }
               } else if (this.notifyActive[slot] > 100 - this.notifyHeights[slot]) {
                  ++this.itemHeights[slot];
               }

               ++this.notifyActive[slot];
               if (this.notifyActive[slot] > 100) {
                  this.notifyActive[slot] = 0;
               }
            } else if (slot == 2) {
               if (this.notifyActive[slot] < this.notifyHeights[slot]) {
                  if (this.itemHeights[slot] < this.itemY[slot]) {
                     ++this.itemHeights[slot];
                  }
               } else if (this.notifyActive[slot] > 100 - this.notifyHeights[slot]) {
                  --this.itemHeights[slot];
               }

               ++this.notifyActive[slot];
               if (this.notifyActive[slot] > 100) {
                  this.notifyActive[slot] = 0;
               }
            }
         }
      }

      // Only the top menu animates. Each frame it closes half of the remaining distance, with a
      // minimum step of 1 pixel, so a 40 pixel gap closes as 20, 10, 5, 3, 1, 1.
      if (this.menuItems.size() > 0) {
         Menu menu;
         if ((menu = (Menu) this.menuItems.lastElement()).drawY > menu.y) {
            int step;
            if ((step = menu.drawY - menu.y >> 1) <= 0) {
               step = 1;
            }

            menu.drawY -= step;
         }

         if (menu.drawX != menu.x) {
            int step;
            if ((step = ContactItem.abs(menu.x - menu.drawX) >> 1) <= 0) {
               step = 1;
            }

            // Each step is at most the remaining distance, so drawX never passes x.
            menu.drawX += this.menuOnRight ? -step : step;
         }
      }

      // The emoticon grid slides up from the softkey bar using the same halving step.
      if (this.gridDrawY > this.gridY) {
         int step;
         if ((step = this.gridDrawY - this.gridY >> 1) <= 0) {
            step = 1;
         }

         this.gridDrawY -= step;
      }

      Screen current;
      // Sliding stops once the offset is within 10 pixels of zero either way. The slide speed
      // therefore has to carry the offset into that band, or the screen never stops sliding.
      if ((current = this.selectedScreen).sliding) {
         current.slideOffset += current.slideSpeed;
         if (current.slideOffset < 10 && current.slideOffset > -10) {
            current.sliding = false;
         }
      }

      // A tap on the softkey bar is split into thirds. The left third maps to key 17, the right
      // third to key 18 and the middle to key 16, so touch and keypad share one code path below.
      if (GameCanvas.pressed) {
         if (GameCanvas.pointerY > GameCanvas.height - fsHeight) {
            if (GameCanvas.pointerX < GameCanvas.width / 3) {
               keys[17] = true;
            } else if (GameCanvas.pointerX > 2 * GameCanvas.width / 3) {
               keys[18] = true;
            } else {
               keys[16] = true;
            }
         } else if (!this.popupVisible) {
            if (this.listMode) {
               // listMode implies at least one open level, so lastElement has an entry to return.
               Menu menu = (Menu) this.menuItems.lastElement();
               // A tap inside the top menu selects the row under it and activates it as if key 16
               // had been pressed. The row index is clamped to the item range. A tap outside the
               // menu closes only that menu level.
               if (GameCanvas.pointerX >= menu.x && GameCanvas.pointerX <= menu.x + menu.width && GameCanvas.pointerY <= menu.y + menu.height && GameCanvas.pointerY >= menu.y) {
                  int item;
                  // Example: with 15 pixel rows, a tap 40 pixels below the menu top selects row 2.
                  if ((item = (GameCanvas.pointerY - menu.y) / this.rowHeight) < 0) {
                     item = 0;
                  }

                  if (item >= menu.items.size()) {
                     item = menu.items.size() - 1;
                  }

                  menu.selected = item;
                  keys[16] = true;
               } else {
                  this.closeList(false);
               }
            } else if (this.gridOpen) {
               // The grid cell under the pointer is clamped to 0..4 in both directions. Tapping
               // the cell that is already selected picks it; tapping any other cell only moves the
               // selection.
               if (GameCanvas.pointerX >= this.gridX && GameCanvas.pointerX <= this.gridX + this.gridWidth && GameCanvas.pointerY <= this.gridY + this.gridHeight && GameCanvas.pointerY >= this.gridY) {
                  int col = (GameCanvas.pointerX - this.gridX - 5) / 18;
                  int row = (GameCanvas.pointerY - this.gridY - 5) / 18;
                  if (col < 0) {
                     col = 0;
                  }

                  if (col > 4) {
                     col = 4;
                  }

                  if (row < 0) {
                     row = 0;
                  }

                  if (row > 4) {
                     row = 4;
                  }

                  if (col == this.gridCol && row == this.gridRow) {
                     keys[16] = true;
                  } else {
                     this.gridCol = col;
                     this.gridRow = row;
                  }
               } else {
                  // A tap outside the grid closes it without choosing.
                  this.gridOpen = false;
               }
            } else if (GameCanvas.pointerY > tabBarY && GameCanvas.pointerY < tabBarY + fsTop) {
               // Tapping the left marker area selects the first visible tab and sets key 14. If
               // the screen then passes the key on, menuPrevious moves one further tab to the
               // left. The right marker mirrors this with key 15.
               if (GameCanvas.pointerX < tabLeftWidth) {
                  this.selectedTab = this.tabScrollStart;
                  keys[14] = true;
               } else if (GameCanvas.pointerX > GameCanvas.width - tabLeftWidth) {
                  this.selectedTab = this.tabScrollStart + this.visibleTabs - 1;
                  keys[15] = true;
               } else {
                  int tab;
                  // Example: tabLeftWidth 19 and tabWidth 67 put a tap at x 100 on visible tab
                  // (100 - 19) / 67 = 1.
                  if ((tab = (GameCanvas.pointerX - tabLeftWidth) / this.tabWidth) >= this.visibleTabs) {
                     tab = this.visibleTabs - 1;
                  }

                  if (tab < 0) {
                     tab = 0;
                  }

                  this.selectedTab = this.tabScrollStart + tab;
               }

               // A tapped tab is selected without scrollTabs or onShow being called.
               this.updateTabs();
            } else {
               // Pointer coordinates given to screens are relative to the top of the content area.
               this.selectedScreen.pointerPressed(GameCanvas.pointerX, GameCanvas.pointerY - Screen.contentY);
            }
         }

         // Each press is handled once and then cleared.
         GameCanvas.pressed = false;
      }

      // The released flag is left set while a popup is shown. The release is then delivered to the
      // screen on the first frame after the popup closes.
      if (GameCanvas.released && !this.popupVisible) {
         this.selectedScreen.pointerReleased(GameCanvas.pointerX, GameCanvas.pointerY - Screen.contentY);
         GameCanvas.released = false;
      }

      if (GameCanvas.dragging && !this.popupVisible) {
         this.selectedScreen.pointerDragged(GameCanvas.pointerX, GameCanvas.pointerY - Screen.contentY);
      }

      // Every record form is updated each frame, whether or not it is the visible tab.
      int index = this.screenCount;
      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)) instanceof RecordForm) {
            ((RecordForm) screen).update();
         }
      }

      // While a popup is shown it owns all input. Only the three softkeys act, and the keys are
      // cleared so nothing reaches the screen beneath.
      if (this.popupVisible) {
         // The softkeys are checked in the order left, right, centre. Each pressed one whose
         // command is set runs on the same frame.
         if (keys[17] && this.leftAction != null) {
            this.leftAction.action.execute();
         }

         if (keys[18] && this.rightAction != null) {
            this.rightAction.action.execute();
         }

         if (keys[16] && this.centerAction != null) {
            this.centerAction.action.execute();
         }

         GameCanvas.clearKeys();
         return;
      }

      // Menu keys: 12 and 13 move the selection up and down with wrap-around, 14 closes one level,
      // 15 opens a submenu, 16 or 17 activate the selected item, and 18 closes every level.
      if (this.listMode) {
         if (keys[12]) {
            Menu menu = (Menu) this.menuItems.lastElement();
            --menu.selected;
            if (menu.selected < 0) {
               menu.selected = menu.items.size() - 1;
            }
         } else if (keys[13]) {
            Menu menu = (Menu) this.menuItems.lastElement();
            ++menu.selected;
            if (menu.selected > menu.items.size() - 1) {
               menu.selected = 0;
            }
         } else if (keys[14]) {
            this.closeList(false);
         } else if (keys[15]) {
            Menu menu;
            MenuCommand command;
            if ((command = (MenuCommand) (menu = (Menu) this.menuItems.lastElement()).items.elementAt(menu.selected)).submenu != null) {
               // A submenu opened with the right key gets anchor -1, the same as one opened by
               // activation.
               this.openMenu(command.submenu, -1);
            }
         } else if (!keys[16] && !keys[17]) {
            if (keys[18]) {
               this.closeList(true);
            }
         } else {
            Menu menu;
            MenuCommand command;
            // A direct action runs and leaves the menus open. A plain action runs and then closes
            // every level. An item with a submenu opens the submenu instead.
            if ((command = (MenuCommand) (menu = (Menu) this.menuItems.lastElement()).items.elementAt(menu.selected)).directAction != null) {
               command.directAction.execute();
            } else if (command.submenu == null) {
               if (command.action != null) {
                  command.action.execute();
                  this.closeList(true);
               }
            } else {
               this.openMenu(command.submenu, -1);
            }
         }

         GameCanvas.clearKeys();
         return;
      }

      // Choosing an emoticon sends it to the current game when the selected screen is the active
      // game table in play, with the game type deciding the message form. The code is also
      // inserted into the text field of the selected screen. Any exception in either step is
      // ignored.
      if (this.gridOpen) {
         if (keys[17] || keys[16]) {
            this.gridOpen = false;

            try {
               Screen target;
               if ((target = this.selectedScreen) == GameLobbyScreen.instance && GameLobbyScreen.playing) {
                  // The emoticon code index is row * 5 + col, the same index paint uses for the
                  // strip.
                  String code = TextUtil.emoticonCodes[this.gridRow * 5 + this.gridCol];
                  if (GameLobbyScreen.screenMode == 1) {
                     MessageHelper.sendKindPair((byte) 1, GameLobbyScreen.instance.gameId, AppConfig.userName, code);
                  } else if (GameLobbyScreen.screenMode == 2) {
                     MessageHelper.sendKindPair((byte) 2, GameLobbyScreen.roomId, ThreeCardTable.getSelected().name, code);
                  } else if (GameLobbyScreen.screenMode == 3) {
                     MessageHelper.sendKindPair((byte) 3, GameLobbyScreen.roomId, ClockState.getCurrentItem().name, code);
                  } else if (GameLobbyScreen.screenMode == 5) {
                     MessageHelper.sendKindPair((byte) 5, GameLobbyScreen.roomId, Config.getCurrentItem().name, code);
                  } else if (GameLobbyScreen.screenMode == 4) {
                     MessageHelper.sendKindPair((byte) 4, GameLobbyScreen.roomId, GoBoard.findCurrentPlayer().name, code);
                  } else if (GameLobbyScreen.screenMode == 6) {
                     MessageHelper.sendKindPair((byte) 6, GameLobbyScreen.roomId, AppConfig.userName, code);
                  }
               }

               // Screens with a code from 2000 to 2003 keep their text field as item 2. Any other
               // screen is used as a Chat. A screen that fits neither throws inside the try, and
               // nothing is inserted.
               if (isSystemCode(target.typeId)) {
                  ((TextInputScreen) target.getItem(2)).insertText(TextUtil.emoticonCodes[this.gridRow * 5 + this.gridCol]);
               } else {
                  ((Chat) this.selectedScreen).input.insertText(TextUtil.emoticonCodes[this.gridRow * 5 + this.gridCol]);
               }
            } catch (Exception e) {
            }
         }

         if (keys[18]) {
            this.gridOpen = false;
         }

         // Arrow keys move the grid cell with wrap-around in both directions.
         if (keys[12]) {
            --this.gridRow;
            if (this.gridRow < 0) {
               this.gridRow = 4;
            }
         }

         if (keys[13]) {
            ++this.gridRow;
            if (this.gridRow > 4) {
               this.gridRow = 0;
            }
         }

         if (keys[14]) {
            --this.gridCol;
            if (this.gridCol < 0) {
               this.gridCol = 4;
            }
         }

         if (keys[15]) {
            ++this.gridCol;
            if (this.gridCol > 4) {
               this.gridCol = 0;
            }
         }

         GameCanvas.clearKeys();
         return;
      }

      // The left and right flags are read before the screen handles input, since the screen may
      // change them. Only when the screen returns true do left and right switch tabs.
      boolean left = keys[14];
      boolean right = keys[15];
      if (this.selectedScreen.handleInput(keys, held, values)) {
         if (left) {
            keys[14] = false;
            this.menuPrevious();
            // The return means right is ignored on a frame where left was also pressed.
            return;
         }

         if (right) {
            keys[15] = false;
            this.menuNext();
         }
      }
   }

   /**
    * Keeps the selected tab inside the visible window of tabsPerPage tabs.
    */
   private void scrollTabs() {
      if (this.tabScrollStart + tabsPerPage - 1 < this.selectedTab) {
         this.tabScrollStart = this.selectedTab - tabsPerPage + 1;
      } else if (this.tabScrollStart > this.selectedTab) {
         this.tabScrollStart = this.selectedTab;
      }
   }

   /**
    * Moving right past the last tab wraps to the first. menuPrevious wraps the other way. The
    * direction is passed to onShow.
    */
   public final void menuNext() {
      if (this.screenCount > 1) {
         ++this.selectedTab;
         if (this.selectedTab >= this.screenCount) {
            this.selectedTab = 0;
         }

         this.updateTabs();
         this.scrollTabs();
         this.selectedScreen.onShow(1);
      }
   }

   public final void menuPrevious() {
      if (this.screenCount > 1) {
         --this.selectedTab;
         if (this.selectedTab < 0) {
            this.selectedTab = this.screenCount - 1;
         }

         this.updateTabs();
         this.scrollTabs();
         this.selectedScreen.onShow(-1);
      }
   }

   /**
    * tab has to be a valid index. Unlike menuNext, no onShow call is made.
    */
   private void selectTab(int tab) {
      this.selectedTab = tab;
      this.updateTabs();
      if (this.tabScrollStart > this.selectedTab) {
         this.tabScrollStart = this.selectedTab;
      }

      if (this.tabScrollStart + tabsPerPage - 1 < this.selectedTab) {
         this.tabScrollStart = this.selectedTab - tabsPerPage + 1;
      }
   }

   public final void selectLastTab() {
      this.selectTab(this.screenCount - 1);
   }

   public final void selectFirstTab() {
      this.selectTab(0);
   }

   /**
    * The name has to be a tab title. A name that is not found leaves selectedTab at -1, which
    * updateTabs cannot look up.
    */
   public final void selectScreen(String name) {
      int index = this.screenCount;
      while (--index >= 0 && !((Screen) this.screenStack.elementAt(index)).title.equals(name)) {
      }

      this.selectedTab = index;
      this.updateTabs();
      if (this.tabScrollStart > this.selectedTab) {
         this.tabScrollStart = this.selectedTab;
      }

      if (this.tabScrollStart + tabsPerPage - 1 < this.selectedTab) {
         this.tabScrollStart = this.selectedTab - tabsPerPage + 1;
      }
   }

   /**
    * A null screen, or one not in the list, selects the first tab.
    */
   public final void selectScreenObject(Screen screen) {
      if (screen == null) {
         this.selectTab(0);
         return;
      }

      int index = this.screenCount;
      while (--index >= 0 && !((Screen) this.screenStack.elementAt(index)).equals(screen)) {
      }

      if (index == -1) {
         this.selectTab(0);
         return;
      }

      this.selectedTab = index;
      this.updateTabs();
      if (this.tabScrollStart > this.selectedTab) {
         this.tabScrollStart = this.selectedTab;
      }

      if (this.tabScrollStart + tabsPerPage - 1 < this.selectedTab) {
         this.tabScrollStart = this.selectedTab - tabsPerPage + 1;
      }
   }

   /**
    * Screens are matched with equals, not by title.
    */
   public final boolean containsScreen(Screen screen) {
      int index = this.screenCount;

      do {
         if (--index < 0) {
            return false;
         }
      } while(!((Screen) this.screenStack.elementAt(index)).equals(screen));

      return true;
   }

   /**
    * The new session list stays marked loading until setSessionList fills it.
    */
   public final void clearSession() {
      this.userSession = new MainMenu();
      this.userSession.list.loading = true;
      MessageHelper.sendLowerCase(Strings.roomsTitle());
      LevelSelect.instance.unlocked[1] = true;
   }

   private static int packInt(byte b0, byte b1, byte b2, byte b3) {
      // Packs four bytes into one int, most significant first. The masks strip the sign extension
      // each byte picks up when it is widened, so bytes {0x00, 0x00, 0x01, 0x82} give 0x182 = 386,
      // not a negative value.
      return b0 << 24 & ~0xffffff | b1 << 16 & 0xff0000 | b2 << 8 & 0xff00 | b3 & 0xff;
   }

   /**
    * Inverse of packInt: writes the int big-endian. 386 becomes {0x00, 0x00, 0x01, 0x82}, and
    * packInt turns those bytes back into 386.
    */
   private static byte[] intBytes(int value) {
      byte[] bytes;
      (bytes = new byte[4])[0] = (byte) (value >> 24);
      bytes[1] = (byte) (value >> 16 & 255);
      bytes[2] = (byte) (value >> 8 & 255);
      bytes[3] = (byte) value;
      return bytes;
   }

   /**
    * Strings are stored as their default-charset bytes plus a single zero byte. readString stops
    * at that zero, so a text that itself holds a zero byte would be cut short on load.
    */
   private static void writeString(ByteArrayOutputStream stream, String text) throws IOException {
      stream.write(text.getBytes());
      stream.write(nullByteBuffer);
   }

   private static void writeInt(ByteArrayOutputStream stream, int value) throws IOException {
      stream.write(intBytes(value));
   }

   /**
    * Reads the four-byte big-endian form written by writeInt.
    */
   private static int readInt(ByteArrayInputStream stream) {
      // Java evaluates arguments left to right, so the first byte read becomes the high byte. This
      // matches the big-endian order intBytes writes. Reading into locals in any other order would
      // scramble the value.
      return packInt((byte) stream.read(), (byte) stream.read(), (byte) stream.read(), (byte) stream.read());
   }

   /**
    * Each byte read becomes one char through a signed byte cast. Only single-byte characters read
    * back the same way they were written.
    */
   private static String readString(ByteArrayInputStream stream) {
      String text = "";

      int read;
      while((read = stream.read()) != 0) {
         // The signed byte cast sign-extends, so a byte from 0x80 to 0xFF becomes a char from
         // U+FF80 to U+FFFF. Only bytes below 0x80 map to the character that was written.
         text = text + (char) ((byte) read);
      }

      return text;
   }

   /**
    * The counter goes to a separate record for each service flag, as four bytes from intBytes.
    */
   private static void saveCounter(int value, boolean yahoo) {
      // Native and Yahoo counters use separate record keys, so one never overwrites the other.
      ViTalk.saveRecord(yahoo ? "yahoocs" : "vitalkcs", intBytes(value));
   }

   /**
    * Returns -1 when the record is absent or is not exactly four bytes long, so callers can tell
    * "never saved" apart from a stored value.
    */
   public static int loadCounter(boolean yahoo) {
      byte[] bytes;
      if ((bytes = ViTalk.loadRecord(yahoo ? "yahoocs" : "vitalkcs")) != null && bytes.length == 4) {
         return packInt(bytes[0], bytes[1], bytes[2], bytes[3]);
      } else {
         return -1;
      }
   }

   /**
    * Record layout: group count, then for each group its name, its item count and, per item, id,
    * name and status. Ints use writeInt and strings use writeString. The record key is the service
    * prefix followed by the player name.
    */
   static boolean saveItemMap(ItemMap playerList, boolean useYahoo, String player) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      Vector groups = playerList.groups;

      try {
         writeInt(stream, groups.size());

         for(int i = 0; i < groups.size(); ++i) {
            // Each group object supplies its name through getName and its entries through items.
            MessageWriter group = (MessageWriter) groups.elementAt(i);
            writeString(stream, group.getName());
            Vector items = group.items;
            writeInt(stream, items.size());

            for(int j = 0; j < items.size(); ++j) {
               ColumnDef item = (ColumnDef) items.elementAt(j);
               writeString(stream, item.getId());
               writeString(stream, item.getName());
               writeInt(stream, item.status);
            }
         }

         ViTalk.saveRecord((useYahoo ? "ybuddy" : "vbuddy") + player, stream.toByteArray());
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Reads the layout written by saveItemMap. Returns null when no record exists or when the data
    * cannot be parsed.
    */
   public static ItemMap loadItemMap(boolean yahoo, String user) {
      byte[] bytes;
      if ((bytes = ViTalk.loadRecord((yahoo ? "ybuddy" : "vbuddy") + user)) == null) {
         return null;
      } else {
         ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
         ItemMap map = new ItemMap();

         try {
            map.groups = new Vector();
            int groupCount = readInt(stream);

            for(int i = 0; i < groupCount; ++i) {
               MessageWriter group;
               (group = new MessageWriter(readString(stream))).items = new Vector();
               int itemCount = readInt(stream);

               for(int j = 0; j < itemCount; ++j) {
                  ColumnDef item;
                  (item = new ColumnDef()).setId(readString(stream));
                  item.setName(readString(stream));
                  item.status = readInt(stream);
                  group.add(item);
               }

               map.groups.addElement(group);
            }

            return map;
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Yahoo chats are keyed by the name with a "Y! " prefix, so they never clash with native chats
    * of the same name.
    */
   public final void receiveYahooOfflineMessage(String sender, String text, String time) {
      String screenName = "Y! " + sender;
      Chat chat;
      if ((chat = (Chat) this.findScreen(screenName)) == null) {
         (chat = new Chat(screenName, true, false, null)).displayName = sender;
         chat.yahooId = sender;
         this.addScreenIfNew(chat);
      }

      // The alert fires only for chats that are not on screen.
      if (!chat.title.equals(this.selectedScreen.title)) {
         this.vibrateAndPlay();
      }

      // Offline messages carry the send time in the sender line and always scroll to the end.
      chat.log.addMessage(sender + " (" + time + ")", text, 1);
      chat.log.scrollToBottom();
   }

   public final void receiveOfflineMessage(String sender, String text, String time) {
      // Messages from names in contactVector are dropped.
      if (hasPlayer(sender)) {
         return;
      }

      // Incoming text is converted unless the language setting is 2.
      if (Strings.language != 2) {
         text = VietnameseText.removeAccents(text);
      }

      Chat chat;
      if (!(chat = this.getOrCreateChat(sender)).title.equals(this.selectedScreen.title)) {
         this.vibrateAndPlay();
      }

      chat.log.addMessage(chat.displayName + " (" + time + ")", text, 1);
      chat.log.scrollToBottom();
   }

   /**
    * Unlike getOrCreateContact, a null nickname also falls back to the name.
    */
   public final Chat getOrCreateChat(String name) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(name)) == null) {
         ItemInfo info;
         if ((info = this.chatPane.buddyList.findBuddy(name)) == null) {
            chat = new Chat(name, false, false, null);
         } else {
            (chat = new Chat(name, false, false, info.image)).setAvatar(Integer.toString(info.status.id));
         }

         if (info != null && info.nickname != null && !info.nickname.equals("")) {
            chat.displayName = info.nickname;
         } else {
            chat.displayName = name;
         }

         this.addScreenIfNew(chat);
      }

      return chat;
   }

   /**
    * Only a chat that was already scrolled to the end follows the new message.
    */
   public final void receiveMessage(String sender, String text) {
      if (hasPlayer(sender)) {
         return;
      }

      if (Strings.language != 2) {
         text = VietnameseText.removeAccents(text);
      }

      Chat chat;
      if (!(chat = this.getOrCreateChat(sender)).title.equals(this.selectedScreen.title)) {
         this.vibrateAndPlay();
      }

      // The chat scrolls to the newest line only if it was already at the bottom, so a user
      // reading older lines keeps their place.
      boolean atBottom = chat.log.isAtBottom();
      chat.log.addMessage(chat.displayName, text, 1);
      if (atBottom) {
         chat.log.scrollToBottom();
      }
   }

   /**
    * Yahoo senders are not checked against contactVector.
    */
   public final void receiveYahooMessage(String sender, String text) {
      if (Strings.language != 2) {
         text = VietnameseText.removeAccents(text);
      }

      String screenName = "Y! " + sender;
      Chat chat;
      if ((chat = (Chat) this.findScreen(screenName)) == null) {
         (chat = new Chat(screenName, true, false, null)).displayName = sender;
         chat.yahooId = sender;
         this.addScreenIfNew(chat);
      }

      if (!chat.title.equals(this.selectedScreen.title)) {
         this.vibrateAndPlay();
      }

      boolean atBottom = chat.log.isAtBottom();
      chat.log.addMessage(sender, text, 1);
      if (atBottom) {
         chat.log.scrollToBottom();
      }
   }

   /**
    * busy is cleared first so the disconnect prompt shows no busy icon.
    */
   public final void onDisconnected() {
      this.busy = false;
      this.showPrompt(Strings.disconnected(), (MenuCommand) null, new MenuCommand(Strings.ok(), new LogoutAction(this)), (MenuCommand) null);
      stopRing();
   }

   /**
    * loginScreen must have been created by openRegisterForm. The main menu is added back before
    * the form is removed, so the tab list is never empty.
    */
   public final void applyProfile() {
      this.hidePopup();
      this.mainMenu.idItem.setText(this.loginScreen.loginName);
      this.mainMenu.statusItem.setText(this.loginScreen.password);
      ViTalk.saveUserName(this.loginScreen.loginName);
      ViTalk.savePassword(this.loginScreen.password);
      this.addScreenIfNew(this.mainMenu);
      this.removeScreen(this.loginScreen);
   }

   public final void showLoginError() {
      this.busy = false;
      this.showMessage(Strings.loginFailed());
      stopRing();
   }

   /**
    * The flag stays set, so showPendingPrompt can show the challenge later when the prompt is not
    * shown here.
    */
   public final void showPendingChallenge() {
      this.busy = false;
      this.pendingChallenge = true;
      if (GameCanvas.state == 1) {
         stopRing();
         this.showPrompt(Strings.challengeText(), (MenuCommand) null, (MenuCommand) null, new MenuCommand(Strings.close(), new DismissAction(this)));
      }
   }

   /**
    * Service 1 updates the native buddy list and service 2 the call pane list. Any other service
    * is ignored, and failures for service 2 are ignored too.
    */
   public final void updateStatusMessage(String name, String encoded, int service) {
      String text = TextCodec.decode(encoded);
      if (Strings.language != 2) {
         text = VietnameseText.removeAccents(text);
      }

      switch (service) {
         case 1:
            if (this.chatPane.buddyList != null) {
               this.chatPane.buddyList.setStatusText(name, text);
               return;
            }
            break;
         case 2:
            try {
               this.callPane.list.setStatusText(name, text);
               return;
            } catch (Exception e) {
               break;
            }
         default:
            break;
      }
   }

   /**
    * A notice is shown only when setOnline reports a change. An unknown name or an unchanged state
    * shows nothing.
    */
   public final void updateOnlineStatus(String name, int state, int service) {
      switch (service) {
         case 1:
            if (this.chatPane.buddyList.setOnline(name, state)) {
               String suffix = state == 1 ? Strings.cameOnline() : Strings.wentOffline();
               // Online and offline notices go to the top slot while a chat is open, and to the
               // bottom slot otherwise.
               int slot = this.selectedScreen instanceof Chat ? 2 : 0;
               this.showNotify(name + suffix, state == 1 ? ContactItem.statusIcons[1] : ContactItem.statusIcons[0], slot);
               if (state == 1) {
                  if (this.userSession != null) {
                     // A buddy who comes online is removed from the session list.
                     this.userSession.list.remove(name);
                  }
               }

               try {
                  Chat chat;
                  if ((chat = (Chat) this.findScreen(name)) == null) {
                     break;
                  }

                  chat.log.addNotice(name + suffix, state == 1 ? 1 : 2);
                  chat.log.scrollToBottom();
                  // An open chat is marked offline only when the new state is 0.
                  if (state != 0) {
                     break;
                  }

                  chat.markOffline();
                  return;
               } catch (Exception e) {
                  return;
               }
            }
            break;
         case 2:
            try {
               if (this.callPane != null && this.callPane.list != null && this.callPane.list.setOnline(name, state)) {
                  String suffix = state == 1 ? Strings.cameOnline() : Strings.wentOffline();
                  int slot = this.selectedScreen instanceof Chat ? 2 : 0;
                  this.showNotify("Y! " + name + suffix, state == 1 ? ContactItem.statusIcons[1] : ContactItem.statusIcons[0], slot);

                  try {
                     Chat chat;
                     // The Yahoo chat is found by its prefixed title, while the notice text uses
                     // the bare name.
                     if ((chat = (Chat) this.findScreen("Y! " + name)) == null) {
                        break;
                     }

                     chat.log.addNotice(name + suffix, state == 1 ? 1 : 2);
                     chat.log.scrollToBottom();
                     return;
                  } catch (Exception e) {
                     return;
                  }
               }
               break;
            } catch (Exception e) {
               break;
            }
         default:
            break;
      }
   }

   public final void showMessageWithSound(String text) {
      this.showMessage(text);
      stopRing();
   }

   /**
    * mainMenu has to exist. It becomes the only tab and is selected by pushScreen.
    */
   public final void resetToMainMenu() {
      GameLobbyScreen.instance = null;
      this.clearScreens();
      this.addScreenIfNew(this.mainMenu);
      this.showNotify(Strings.loggedOut(), (Image) null, 0);
   }

   public final void showPrefixNotice(String text) {
      this.showMessage(Strings.noticePrefix() + text);
   }

   public final void showSuffixNotice(String text) {
      this.showMessage(text + Strings.noticeSuffix());
   }

   /**
    * The map is saved before the counter, and both are saved after the list is refreshed.
    */
   public final void addBuddy(int counter, ColumnDef buddy, String group) {
      this.chatPane.buddyList.data.add(group, buddy);
      this.chatPane.buddyList.refresh();
      saveItemMap(this.chatPane.buddyList.data, false, AppConfig.userName);
      saveCounter(counter, false);
   }

   public final void onBuddyAdded(String name, int state, String statusText, String nickname, int counter) {
      this.chatPane.buddyList.setNickname(name, nickname);
      this.chatPane.buddyList.setOnline(name, state);
      this.chatPane.buddyList.setStatusText(name, statusText);
      saveCounter(counter, false);
      this.showMessage(Strings.buddyAddedPrefix() + name + Strings.buddyAddedSuffix());
      stopRing();
   }

   public final void showRequestFailed() {
      this.showMessage(Strings.requestFailed());
      stopRing();
   }

   public final void openChatHost(String hostName, String hostInfo) {
      this.hidePopup();
      // The tab title and the host name share the same string.
      this.navigator.title = this.navigator.hostName = hostName;
      this.navigator.hostInfo = hostInfo;
      instance.showChatHost();
   }

   /**
    * An existing conference chat with the same id, compared by reference or by equals, replaces
    * the newly built one.
    */
   public final void openConference(String id, String[] members, String owner) {
      Chat chat;
      (chat = new Chat(owner + " - CF" + id, false, true, null)).conferenceId = id;
      int index = this.screenCount;

      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)).conferenceId == id || screen.conferenceId != null && screen.conferenceId.equals(id)) {
            chat = (Chat) screen;
         }
      }

      if (members != null) {
         this.rowCount = members.length;

         for(int i = 0; i < this.rowCount; ++i) {
            chat.log.addNotice(Strings.conferenceMember() + members[i] + "...", 1);
         }

         chat.log.scrollToBottom();
      }

      // The new chat is added only if no tab has its title yet.
      this.addScreenIfNew(chat);
      this.selectScreenObject(chat);
   }

   /**
    * The left softkey declines, the centre accepts and the right goes back.
    */
   public final void onConferenceInvite(String inviter, String id, String text) {
      if (hasPlayer(inviter)) {
         return;
      }

      this.showPrompt(new String[]{inviter + Strings.inviteSuffix(), text}, new MenuCommand(Strings.no(), new RejectInviteAction(this, id, inviter)), new MenuCommand(Strings.yes(), new AcceptInviteAction(this, id, inviter, text)), new MenuCommand(Strings.back(), new RefreshAction3(this)));
   }

   public final void onConferenceJoin(String member, String id) {
      int index = this.screenCount;

      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)).conferenceId.equals(id)) {
            Chat chat;
            (chat = (Chat) screen).log.addNotice(member + Strings.joinedSuffix(), 2);
            chat.log.scrollToBottom();
         }
      }
   }

   public final void onConferenceDecline(String member, String id) {
      int index = this.screenCount;

      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)).conferenceId.equals(id)) {
            Chat chat;
            (chat = (Chat) screen).log.addNotice(member + Strings.declinedSuffix(), 2);
            chat.log.scrollToBottom();
         }
      }
   }

   public final void onConferenceLeave(String member, String id) {
      int index = this.screenCount;

      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)).conferenceId.equals(id)) {
            Chat chat;
            (chat = (Chat) screen).log.addNotice(member + Strings.leftSuffix(), 2);
            chat.log.scrollToBottom();
         }
      }
   }

   /**
    * More than 3 messages in a row from the same sender are dropped, until another sender's
    * message resets the count. Texts longer than 100 characters are cut to 99 plus "...".
    */
   public final void receiveConferenceMessage(String sender, String id, String text) {
      if (sender.equals(this.lastSender)) {
         ++this.repeatCount;
         if (this.repeatCount > 3) {
            return;
         }
      } else {
         this.lastSender = sender;
         this.repeatCount = 0;
      }

      int index = this.screenCount;

      while (--index >= 0) {
         Screen screen;
         if ((screen = (Screen) this.screenStack.elementAt(index)).conferenceId.equals(id)) {
            Chat chat = (Chat) screen;
            if (text.length() > 100) {
               text = text.substring(0, 99) + "...";
            }

            chat.log.addMessage(sender, text, 1);
            chat.log.scrollToBottom();
         }
      }
   }

   /**
    * Only the first matching tab, counting from the end, receives the member notices.
    */
   public final void onConferenceMembers(String id, String[] members) {
      int index = this.screenCount;
      Screen screen;

      do {
         if (--index < 0) {
            return;
         }
      } while(!(screen = (Screen) this.screenStack.elementAt(index)).conferenceId.equals(id));

      Chat chat = (Chat) screen;
      this.rowCount = members.length;

      for(int i = 0; i < this.rowCount; ++i) {
         chat.log.addNotice(members[i] + Strings.joinedSuffix(), 1);
      }

      chat.log.scrollToBottom();
   }

   public final void onYahooLogout() {
      this.callPane.setConnected(false);
      this.showNotify(Strings.yahooLoggedOut(), (Image) null, 0);
   }

   public final void onYahooLoginError() {
      this.callPane.setConnected(false);
      this.showMessage(Strings.yahooLoginFailed());
   }

   public final void receiveYahooBuzz(String sender) {
      this.receiveYahooMessage(sender, Strings.buzz());
      stopRing();
      this.vibrateAndPlay();
   }

   public final Screen getSelectedScreen() {
      return this.selectedScreen;
   }

   public final void receiveBuzz(String sender) {
      this.receiveMessage(sender, Strings.buzz());
      stopRing();
      this.vibrateAndPlay();
   }

   public final void addSessionEntry(String name) {
      this.userSession.list.data.addName(name);
      this.userSession.list.refresh();
   }

   /**
    * An entry with id "administrator" at the head of the first group is coloured red. An "other"
    * entry is then added to that group. Any failure is only printed.
    */
   public final void setSessionList(ItemMap list) {
      try {
         MessageWriter group;
         ColumnDef first;
         if ((first = (ColumnDef) (group = (MessageWriter) list.groups.elementAt(0)).items.elementAt(0)).getId().equals("administrator")) {
            first.color = 16711680;
         }

         group.add(new ColumnDef(Strings.otherEntry(), "", 4, "", new int[0], 0, 0));
         this.userSession.list.setData(list);
         this.userSession.list.loading = false;
         // addPromotionEntry is run again here because the new list replaced the one that may
         // already have held the entry.
         this.addPromotionEntry();
         // The session tab is added and selected only while online.
         if (this.userSession != null && online) {
            this.addScreenIfNew(this.userSession);
            this.selectScreenObject(this.userSession);
         }

         this.hidePopup();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void showLinkPrompt(String text, String link) {
      this.showPrompt(Strings.linkPrompt() + text, new MenuCommand(Strings.open(), new OpenUrlAction(this, link)), (MenuCommand) null, new MenuCommand(Strings.no(), new RefreshOnceAction(this)));
   }

   /**
    * Both getters fall back to the default URL while no value has been set.
    */
   public final String getStatus() {
      if (this.status == null) {
         return defaultServerUrl;
      }
      return this.status;
   }

   public final String getCustomStatus() {
      if (this.customStatus == null) {
         return defaultServerUrl;
      }
      return this.customStatus;
   }

   public final void setStatusAndConfirm(String status, String text) {
      this.hidePopup();
      this.status = status;
      this.busy = false;
      this.showConfirm(Strings.statusConfirm(), new SendMessageAction2(this, text));
      stopRing();
   }

   public final void setCustomStatus(String status) {
      this.customStatus = status;
      if (this.mainMenu != null) {
         this.mainMenu.askForCode();
      }
   }

   /**
    * An empty nickname is stored, but it does not overwrite lastNickname.
    */
   public final void setProfile(String nickname, byte gender, String birthday, int age, int avatar) {
      AppConfig.nickname = nickname;
      if (!nickname.equals("")) {
         AppConfig.lastNickname = AppConfig.nickname;
      }

      AppConfig.gender = gender;
      AppConfig.birthday = birthday;
      AppConfig.age = age;
      AppConfig.avatarId = Integer.toString(avatar);
      Chat.refreshProfile();
   }

   /**
    * True when the name matches the id of any entry in contactVector.
    */
   private static boolean hasPlayer(String name) {
      int index = contactVector.size();

      do {
         if (--index < 0) {
            return false;
         }
      } while(!((ColumnDef) contactVector.elementAt(index)).getId().equals(name));

      return true;
   }

   public final void showYahooScreen() {
      this.addScreenIfNew(this.callPane);
      this.selectScreenObject(this.callPane);
      this.callPane.setConnected(false);
      this.hidePopup();
      LevelSelect.instance.unlocked[2] = true;
   }

   /**
    * contactVector is cleared on every login, so earlier entries do not carry over.
    */
   public final void onLoginSuccess() {
      online = true;
      if (AppConfig.statusMessage.length() > 0) {
         MessageHelper.sendChoice(AppConfig.statusMessage, 1);
      }

      contactVector.removeAllElements();
      Message message = new Message(37, 10);
      MessageWriter.writeString("0.75", message);
      MessageSender.send(message);
      String saved;
      if ((saved = ViTalk.loadStatusMessage(AppConfig.userName)) != null) {
         AppConfig.statusMessage = saved;
         if (AppConfig.statusMode == 1) {
            MessageHelper.sendChoice(AppConfig.statusMessage, 1);
         }
      }

      ViTalk.saveLastUser(AppConfig.userName);
      this.hidePopup();
      this.addScreenIfNew(new LevelSelect());
      // LevelSelect is added before the main menu is removed, so the tab list is never empty.
      this.removeScreen(this.mainMenu);
      MessageHelper.sendId(Strings.language);
   }

   public final void setBuddyGroups(Vector groups) {
      this.clearSession();
      this.chatPane.buddyList.setGroups(groups);
      this.chatPane.buddyList.refresh();
      MessageHelper.sendId(Strings.language);
   }

   /**
    * The counter and the map are saved before they are applied to the list.
    */
   public final void setBuddyList(ItemMap list, int counter) {
      saveCounter(counter, false);
      saveItemMap(list, false, AppConfig.userName);
      this.chatPane.buddyList.infoLines = TextUtil.wrap(Strings.buddyListInfo(), GameCanvas.width - 40);
      this.chatPane.buddyList.setData(list);
      this.hidePopup();
      LevelSelect.instance.unlocked[0] = true;
   }

   public final void saveYahooCounter(int counter) {
      saveCounter(counter, true);
   }

   public final void onYahooLogin() {
      this.callPane.setConnected(true);
      this.callPane.list.loading = false;
      if (ViTalk.countRecords(CallPane.yahooUser) == 0) {
         this.callPane.login();
      }
   }

   public final void setYahooBuddyList(ItemMap list) {
      saveItemMap(list, true, CallPane.yahooUser);
      this.callPane.list.setData(list);
   }

   /**
    * The form is added with addScreen and is not selected. With no groups, the message field
    * defaults to a fixed text.
    */
   public final void showAddBuddyForm(String name) {
      Screen form;
      (form = new Screen()).title = Strings.addBuddyTitle();
      MenuCommand.addLabel(form, name + Strings.addBuddyPrompt(), -1);
      TextInputScreen messageField = MenuCommand.addTextField(form, Strings.messageLabel(), 0);
      ChoiceItem groupBox;
      (groupBox = MenuCommand.addChoice(form, Strings.groupLabel(), this.chatPane.buddyList.getGroupNames())).onChange = new ApplySelectedAction(this, groupBox, messageField);
      if (groupBox.options != null && groupBox.options.length != 0) {
         messageField.setText(groupBox.getSelectedText());
      } else {
         messageField.setText("Friends ♥");
      }

      form.leftCommand = new MenuCommand(Strings.no(), new BuddyFormLeftAction(this, messageField, name, form));
      form.rightCommand = new MenuCommand(Strings.ok(), new SaveAndOpenAction(this, messageField, name, form));
      form.centerCommand = new MenuCommand(Strings.close(), new OpenFormAction(this, form));
      form.focus((BaseScreen) form.items.elementAt(0));
      this.addScreen(form);
   }

   public final void receiveRoomMessage(String sender, String encoded) {
      String text = TextCodec.decode(encoded);
      if (this.userSession != null) {
         this.userSession.list.setStatusText(sender, text);
      }
   }

   /**
    * Width is the screen minus 30. Above 150 it becomes 180, and it is never below 100. An empty
    * room list shows the single entry "---", which is not copied into the name field.
    */
   public final void showRoomList(Vector rooms) {
      Screen screen;
      (screen = new Screen()).title = Strings.roomListTitle();
      int width;
      if ((width = GameCanvas.width - 30) > 150) {
         width = 180;
      }

      if (width < 100) {
         width = 100;
      }

      int left = GameCanvas.width - width >> 1;
      BaseScreen title = new LabelItem(Strings.roomListTitle(), left, 10, TextUtil.fontHeight);
      int boxY = 10 + (1 + title.height);
      String[] names;
      if (rooms.size() != 0) {
         names = new String[rooms.size()];

         for(int i = 0; i < rooms.size(); ++i) {
            names[i] = (String) rooms.elementAt(i);
         }
      } else {
         (names = new String[1])[0] = "---";
      }

      ChoiceItem roomBox = new ChoiceItem(names, left, boxY, width, TextUtil.fontHeight + 6);
      int labelY = boxY + (8 + roomBox.height);
      LabelItem nameLabel = new LabelItem(Strings.roomNameLabel(), left, labelY, TextUtil.fontHeight);
      int fieldY = labelY + (3 + title.height);
      TextInputScreen nameField;
      (nameField = new TextInputScreen()).setBounds(left, fieldY, width, TextUtil.fontHeight + 6);
      int buttonY = fieldY + (10 + nameField.height);
      Drawing joinButton = new Drawing(Strings.join() + "/" + Strings.create(), left, buttonY, width, TextUtil.fontHeight + 6);
      roomBox.onChange = new ApplyChoiceAction(this, roomBox, nameField);
      String selected;
      if (!(selected = roomBox.getSelectedText()).equals("---")) {
         nameField.setText(selected);
      }

      joinButton.action = new AddItemAction(this, nameField, screen, roomBox);
      screen.addItem(title);
      screen.addItem(roomBox);
      screen.addItem(nameLabel);
      screen.addItem(nameField);
      screen.addItem(joinButton);
      screen.focus(roomBox);
      screen.leftCommand = new MenuCommand(Strings.back(), new ShowFormAction(this, screen));
      instance.addScreenIfNew(screen);
      instance.selectLastTab();
      this.hidePopup();
   }

   public final void showResult(boolean success) {
      if (success) {
         this.showMessage(Strings.success());
      } else {
         this.showMessage(Strings.failure());
      }
   }

   /**
    * True only for codes 2000 to 2003.
    */
   public static boolean isSystemCode(int code) {
      return code == 2000 || code == 2002 || code == 2003 || code == 2001;
   }

   /**
    * Promotion types: 4 adds a list entry, 0 schedules a ticker, 1 replaces the background, 2
    * stores text, and 3 shows the info overlay for duration ticks. Any failure is ignored.
    */
   public final void onPromotion(int type, String text, byte[] data, long period, long duration, String link) {
      try {
         if (type == 4) {
            // The server period is multiplied by 25 to get ticks.
            this.pendingEntry = new ImageEntry(type, text, data, period * 25L, duration, link);
            this.addPromotionEntry();
            return;
         }

         if (type == 0) {
            // A period below 1 is raised to 1 so the modulo in handleInput never divides by zero.
            if (period <= 0L) {
               period = 1L;
            }

            ImageEntry entry = new ImageEntry(type, text, data, period * 25L, duration, link);
            this.timers.addElement(entry);
            return;
         }

         if (type == 1) {
            if (data != null) {
               // bottomBarTop is recomputed with the same formula as initScreen, so the new image
               // keeps its 5 pixel gap above the bar.
               backgroundImage = Image.createImage(data, 0, data.length);
               this.bottomBarTop = GameCanvas.height - backgroundImage.getHeight() - fsHeight - 5;
            }
            return;
         }

         if (type == 2) {
            currentRemote = text;
            return;
         }

         if (type != 3) {
            return;
         }

         this.infoVisible = true;
         this.infoImage = Image.createImage(data, 0, data.length);
         this.infoLines = TextUtil.wrap(text, GameCanvas.width - 50);
         // duration is counted in frames and is cut to an int here.
         this.infoTimer = (int) duration;
      } catch (Exception e) {
      }
   }

   /**
    * The pending entry's link becomes the list id and its text the shown name.
    */
   private void addPromotionEntry() {
      try {
         ColumnDef entry = new ColumnDef(this.pendingEntry.link, this.pendingEntry.text, 8, "", new int[0], 0, 0);
         ((MessageWriter) this.userSession.list.data.groups.elementAt(0)).add(entry);
         this.userSession.list.refresh();
      } catch (Exception e) {
      }
   }

   public final void showRequestPrompt(String name) {
      this.showPrompt(name + Strings.requestSuffix(), new MenuCommand(Strings.yes(), new SaveUrlZeroAction(this, name)), (MenuCommand) null, new MenuCommand(Strings.no(), new SaveUrlOneAction(this, name)));
   }

   /**
    * The platform report is sent once per installation, guarded by the stored "report" setting.
    * The client code message is sent on every call.
    */
   public final void onServerList(String[] hosts, int[] ports) {
      ViTalk.saveServerHosts(hosts);
      ViTalk.saveServerPorts(ports);
      if (!ViTalk.getBoolSetting("report", false)) {
         ViTalk.setBoolSetting("report", true);
         if (ViTalk.platform == null) {
            ViTalk.platform = "null";
         }

         Message report = new Message(88, 21);
         MessageWriter.writeInt(0, report);
         MessageWriter.writeString(ViTalk.platform, report);
         MessageWriter.writeInt(GameCanvas.height, report);
         MessageWriter.writeString("0.75", report);
         MessageSender.send(report);
      }

      Message message = new Message(324, 13);
      MessageWriter.writeInt(Config2.clientCode, message);
      MessageSender.send(message);
   }

   /**
    * When ids repeat, the tab nearest the end is returned.
    */
   public final Screen findScreenById(int id) {
      int index = this.screenCount;
      Screen screen;

      do {
         if (--index < 0) {
            return null;
         }
      } while((screen = (Screen) this.screenStack.elementAt(index)).typeId != id);

      return screen;
   }

   public final void onImageData(byte[] data) {
      ImageEntry.load(data);
      this.hidePopup();
   }

   public final void onDone() {
      this.hidePopup();
   }

   public final void onCachedImage(int id, byte[] data) {
      ImageCache.putImage(id, data);
   }

   /**
    * The user's own avatar goes to AppConfig. For anyone else, every group is scanned and the
    * first match in each group is updated.
    */
   public final void updateBuddyAvatar(String name, int[] avatar) {
      if (name.equals(AppConfig.userName)) {
         AppConfig.avatarParts = avatar;
         return;
      }

      ItemMap data = this.chatPane.buddyList.data;

      for(int i = data.groups.size() - 1; i >= 0; --i) {
         MessageWriter group = (MessageWriter) data.groups.elementAt(i);

         for(int j = group.items.size() - 1; j >= 0; --j) {
            if (((ColumnDef) group.items.elementAt(j)).getId().equals(name)) {
               ((ColumnDef) group.items.elementAt(j)).avatar = avatar;
               break;
            }
         }
      }

      this.chatPane.buddyList.refresh();
   }

   public final void onBuddyRemoved(String name, int counter) {
      instance.chatPane.buddyList.remove(name);
      saveItemMap(this.chatPane.buddyList.data, false, AppConfig.userName);
      saveCounter(counter, false);
      instance.showMessage(Strings.buddyRemoved());
   }

   public final void onBuddyMoved(int counter, String name, String group) {
      instance.showMessage(Strings.buddyMoved());
      this.chatPane.buddyList.move(name, group);
      saveItemMap(this.chatPane.buddyList.data, false, AppConfig.userName);
      saveCounter(counter, false);
   }

   public final void onGroupChanged(int counter, String name, String group) {
      this.chatPane.buddyList.changeGroup(name, group);
      instance.showMessage(Strings.groupChanged());
      saveItemMap(this.chatPane.buddyList.data, false, AppConfig.userName);
      saveCounter(counter, false);
   }

   public final void onIgnored(String text) {
   }

   /**
    * A negative size cancels the upload. Otherwise the size is in kilobytes, so 3 becomes 3072
    * bytes, and a size of 0 becomes 5120.
    */
   public final void startUpload(String text, int size) {
      this.hidePopup();
      if (size < 0) {
         this.recorder.cancel();
         this.showMessage(Strings.uploadFailed());
      } else {
         if (this.recorder.active) {
            // A null text is stored as an empty string.
            this.lastText = text == null ? "" : text;
            this.recorder.bufferSize = size << 10;
            VoiceRecorder current;
            (current = this.recorder).active = true;
            current.sent = 0;
            // The transfer counters restart at 0 for each new upload.
            current.received = 0;
            if (current.bufferSize < 1024) {
               current.bufferSize = 5120;
            }

            current.send();
         }
      }
   }

   public final void continueUpload(boolean accepted) {
      if (accepted) {
         this.recorder.send();
      } else {
         this.recorder.cancel();
      }
   }

   public final void onFileAccepted(boolean accepted, String name) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(name)) != null && chat.fileTransfer) {
         if (accepted) {
            chat.log.addNotice(Strings.sendingFile() + name + "...", 2);
            chat.sending = true;
            chat.sentBytes = 0;
            chat.sendOffset = 0;
            chat.startSending();
         } else {
            chat.finishSend(3);
         }

         chat.log.scrollToBottom();
      }
   }

   public final void onFileContinue(String name) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(name)) != null && chat.fileTransfer) {
         chat.startSending();
      }
   }

   public final void onFileRejected(String name) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(name)) != null && chat.fileTransfer) {
         chat.finishSend(2);
      }
   }

   /**
    * Offers that arrive while a popup is shown are dropped without a reply.
    */
   public final void onFileOffer(String fileName, int size, String sender) {
      if (!this.popupVisible) {
         Chat chat;
         (chat = this.getOrCreateContact(sender)).fileName = fileName;
         chat.receiving = true;
         // Sizes above 2000 bytes are shown as whole thousands of KBs, so 3500 shows as 3 KBs.
         this.showPrompt(sender + Strings.fileOffer() + fileName + " (" + (size > 2000 ? size / 1000 : size) + (size > 2000 ? " KBs" : " bytes") + ")" + "?", new MenuCommand(Strings.no(), new DeclineFileAction(this, chat, sender)), new MenuCommand(Strings.yes(), new AcceptFileAction(this, chat, size)), new MenuCommand(Strings.back(), new ReloadAction(this)));
      }
   }

   public final void onFileData(byte[] data, String sender) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(sender)) != null && chat.receiving && data != null) {
         // The last chunk is the one that reaches the expected file length. It finishes the
         // transfer, and the file is saved only when no popup is on screen.
         if (chat.receivedBytes + data.length >= chat.fileData.length) {
            chat.appendData(data);
            chat.finishReceive(0);
            if (!this.popupVisible) {
               chat.saveFile(chat.fileData, sender, chat.fileName, false);
            }
         } else {
            chat.appendData(data);
         }
      }
   }

   public final void onFileFailed(String sender) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(sender)) != null && chat.receiving) {
         chat.finishReceive(1);
      }
   }

   public final void setFileSize(String name, int size) {
      Chat chat;
      if ((chat = (Chat) this.findScreen(name)) != null && chat.fileTransfer) {
         // The size arrives in kilobytes and is stored in bytes, so 4 becomes 4096.
         chat.fileSize = size << 10;
      }
   }

   public final void showPurchaseResult(boolean success, long balance) {
      this.busy = false;
      if (success) {
         instance.showPrompt(new String[]{Strings.purchaseSuccess(), balance + "huni " + Strings.purchaseBalance(), Strings.purchaseThanks()}, new MenuCommand(Strings.yes(), new ReloadAction2(this)), (MenuCommand) null, new MenuCommand(Strings.no(), new ShowDefaultAction(this)));
      } else {
         instance.showPrompt(new String[]{Strings.purchaseFailed(), Strings.purchaseRetry()}, new MenuCommand(Strings.yes(), new ReturnAction(this)), (MenuCommand) null, new MenuCommand(Strings.no(), new ShowDefaultTwoAction(this)));
      }
   }

   public final void setProfileData(String[] data) {
      this.hidePopup();
      Screen current;
      if ((current = this.selectedScreen) != null && current instanceof RegisterForm) {
         ((RegisterForm) current).buildForm(data);
      }
   }

   /**
    * The recorder is created once with init(1) and reused. Mode 0 opens the camera and any other
    * mode starts recording directly.
    */
   public final void startRecording(int mode) {
      this.hidePopup();
      if (this.recorder == null) {
         this.recorder = new VoiceRecorder();
         this.recorder.init(1);
      }

      if (mode == 0) {
         VoiceRecorder current = this.recorder;
         CameraCanvas.getInstance().listener = new CameraListener(current);
         CameraCanvas.getInstance().show(true);
      } else {
         this.recorder.start();
      }
   }

   /**
    * Matches the first RecordForm from the end whose peer equals the given peer. Other screen
    * types are skipped.
    */
   private RecordForm findRecord(String peer) {
      int index = this.screenCount;
      Screen screen;
      RecordForm form;

      do {
         if (--index < 0) {
            return null;
         }
      } while(!((screen = (Screen) this.screenStack.elementAt(index)) instanceof RecordForm) || !(form = (RecordForm) screen).peer.equals(peer));

      return form;
   }

   public final void startCall(String peer) {
      this.hidePopup();
      RecordForm form;
      (form = new RecordForm(peer)).peer = peer;
      form.state = 1;
      this.addScreenIfNew(form);
      this.selectLastTab();
      form.addText(Strings.calling());
   }

   public final void onCallRequest(String peer, String caller) {
      if (hasPlayer(caller)) {
         return;
      }

      this.showPrompt(caller + " " + Strings.callRequest(), new MenuCommand(Strings.no(), new ChannelOpenAction(this, peer)), new MenuCommand(Strings.yes(), new ChannelJoinAction(this, peer)), new MenuCommand(Strings.back(), new RefreshAction4(this)));
   }

   public final void onCallAnswer(String peer, boolean accepted, String caller) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      if (accepted) {
         form.addText(caller + Strings.callAccepted());
         return;
      }

      form.addText(caller + Strings.callRejected());
      // A rejected call gets a timeout of 10000 on its form.
      form.timeout = 10000;
   }

   public final void setCallInfo(String peer, String[] info) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      form.setInfo(info);
   }

   public final void setCallTimer(String peer, String text, int seconds) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      // A new deadline is set only while the call has no end reason.
      if (form.endReason == null) {
         form.pendingText = text;
         // Example: 30 seconds sets the deadline 30000 milliseconds after now.
         form.deadline = seconds * 1000 + System.currentTimeMillis();
      }
   }

   public final void updateCall(String peer, String sender, int audio, int video, int mode) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      form.setMedia(audio, video, mode);
      // Only updates from the other party change the call state: mode 1 gives state 2, any other
      // mode gives state 1.
      if (!sender.equals(AppConfig.userName)) {
         form.state = mode == 1 ? 2 : 1;
      }
   }

   public final void endCallWith(String peer, String reason) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      form.pendingText = null;
      form.endReason = reason;
   }

   public final void showCallPrompt(String peer, String caller) {
      this.showConfirm(caller + Strings.callPrompt(), new NotifyAction(this, peer));
   }

   public final void onCallData(String peer, byte[] data) {
      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      form.addData(data);
   }

   public final void onCallFailed() {
      this.hidePopup();
      this.showMessage(Strings.callFailed());
   }

   public final void acceptCall(String peer) {
      this.hidePopup();
      RecordForm form;
      (form = new RecordForm(peer)).peer = peer;
      form.state = 2;
      form.incoming = true;
      this.addScreenIfNew(form);
      this.selectLastTab();
      this.hidePopup();
   }

   public final void receiveCallText(String sender, String peer, String text) {
      if (hasPlayer(sender)) {
         return;
      }

      RecordForm form;
      if ((form = this.findRecord(peer)) == null) {
         return;
      }

      form.addText(sender + ": " + text);
   }

   /**
    * Open menus are closed first, so none stays over the new table.
    */
   public final void startClockGame(long bet, String[] names, long[] money, boolean[] ready, int[] levels, String room) {
      this.closeList(true);
      selectedItem = new ThreeCardTable(bet, names, money, ready, levels);
      GameLobbyScreen.roomId = room;
      GameLobbyScreen.instance.showClockGame(selectedItem, true);
      GameLobbyScreen.instance.bet = bet;
   }

   public final void setClockReady(String[] names, boolean[] ready) {
      setReady(names, ready, ThreeCardTable.items);
   }

   /**
    * Hands arrive in ThreeCardTable.items order, and each player pays the bet when the cards are
    * dealt.
    */
   public final void dealClockCards(long bet, Vector hands) {
      GameLobbyScreen.menuItems.removeElement(GameLobbyScreen.playerMenuItem);
      this.closeList(true);
      selectedItem.grid = new CardView[hands.size()][3];

      for(byte index = 0; index < hands.size(); ++index) {
         byte[] hand = (byte[]) hands.elementAt(index);
         ChatUser player;
         (player = (ChatUser) ThreeCardTable.items.elementAt(index)).loadCards(hand, player.cards);
         player.money -= bet;
      }

      GameLobbyScreen.instance.rightCommand.label = Strings.playing();
      ThreeCardTable.dealt = true;
      ThreeCardTable.getSelected().waiting = false;
      ThreeCardTable.playing = true;
   }

   public final void markClockPlayer(String name) {
      for(byte index = 0; index < ThreeCardTable.items.size(); ++index) {
         ChatUser player = (ChatUser) ThreeCardTable.items.elementAt(index);
         if (name.equals(player.name)) {
            player.done = true;
         }
      }
   }

   /**
    * names, hands, won and money are indexed in ThreeCardTable.items order.
    */
   public final void endClockGame(String[] names, Vector hands, long[] won, long[] money) {
      String summary = "";
      this.closeList(true);

      for(byte index = 0; index < ThreeCardTable.items.size(); ++index) {
         ChatUser player;
         (player = (ChatUser) ThreeCardTable.items.elementAt(index)).done = true;
         player.money = money[index];
         player.hand = (byte[]) hands.elementAt(index);
         summary = summary + names[index] + ": +" + won[index] + "\n";
      }

      GameLobbyScreen.instance.centerCommand = null;
      GameLobbyScreen.instance.rightCommand.label = "";
      instance.showPrompt(summary, (MenuCommand) null, new MenuCommand(Strings.close(), new ThreeCardResultCloseAction(this)), (MenuCommand) null);
   }

   public final void onClockPlayerLeft(String name, String[] remaining) {
      GameLobbyScreen.playerItems.removeElement(GameLobbyScreen.findItem(name));
      this.closeList(true);
      if (remaining.length > 0) {
         for(byte index = 0; index < ThreeCardTable.items.size(); ++index) {
            ChatUser player;
            if ((player = (ChatUser) ThreeCardTable.items.elementAt(index)).name.equals(name)) {
               ThreeCardTable.items.removeElementAt(index);
               break;
            }
         }

         ((ChatUser) ThreeCardTable.items.elementAt(0)).seat = 0;
      }

      if (name.equals(GameLobbyScreen.currentUser)) {
         ThreeCardTable.playing = false;
         ThreeCardTable.dealt = false;
         GameLobbyScreen.close((byte) 2);
         return;
      }

      GameLobbyScreen.instance.showClockGame(selectedItem, false);
   }

   public final void openGameRoom(StoredSetting[] settings, String name, long money, String owner) {
      this.closeList(true);
      if (contactsList == null) {
         contactsList = new GameRoomScreen();
      }

      contactsList.setRoom(settings, name, money, owner);
      this.addScreenIfNew(contactsList);
      this.selectLastTab();
   }

   public final void updateGameRoomEntry(String name, String text, long money, int seat, int state) {
      contactsList.addPlayer(name, text, money, seat, state);
   }

   public final void updateGameRoomMoney(String name, long money) {
      contactsList.setBet(name, money);
   }

   public final void onGameRoomJoin(String name, String text) {
      contactsList.markReady(name, text);
   }

   public final void onGameRoomLeave(String name, String text) {
      contactsList.markUnready(name, text);
   }

   public final void onGameRoomData(String name, byte[] data, String text, int value) {
      contactsList.dealCards(name, data, text, value);
   }

   public final void onGameRoomText(String name, String sender, String text) {
      contactsList.showMessage(name, sender, text);
   }

   public final void startScoreGame(long bet, String[] names, long[] money, boolean[] ready, int[] levels, int[] extra, String room) {
      this.closeList(true);
      selectedPlayers = new Config(bet, names, money, ready, levels);
      GameLobbyScreen.roomId = room;
      GameLobbyScreen.instance.showScoreGame(selectedPlayers);
      GameLobbyScreen.instance.bet = bet;
   }

   public final void onScorePlayerLeft(String name) {
      this.closeList(true);
      if (GameLobbyScreen.playing) {
         if (name.equals(GameLobbyScreen.currentUser)) {
            Config.playing = false;
            GameLobbyScreen.playing = false;
            Config.dealt = false;
            GameLobbyScreen.close((byte) 5);
            return;
         }

         // After a removal the index is stepped back, so the element that shifted into this
         // position is checked on the next pass and not skipped.
         for(byte index = 0; index < Config.players.size(); ++index) {
            ChatUser player;
            if ((player = (ChatUser) Config.players.elementAt(index)).name.equals(name)) {
               Config.players.removeElement(player);
               --index;
            }
         }

         GameLobbyScreen.instance.showScoreGame(selectedPlayers);
      }
   }

   public final void setScoreReady(String[] names, boolean[] ready) {
      setReady(names, ready, Config.players);
   }

   /**
    * Every player is given the same board array. Until updateScores assigns each player their own
    * board, a change made through one player's grid shows in all of them.
    */
   public final void dealScoreBoard(int[][] board, int first) {
      Config.selection[0] = -1;
      Config.dragging = false;

      for(int index = 0; index < Config.players.size(); ++index) {
         ChatUser player;
         (player = (ChatUser) Config.players.elementAt(index)).grid = board;
         Config.playing = true;
         player.scoreText = "0 điểm";
      }

      Config.countdownSeconds = first;
      Config.startTime = (int) System.currentTimeMillis() / 1000;
   }

   public final void endScoreGame(String[] names, String leaver, long[] won, long[] money) {
      this.closeList(true);
      // When the local user is the one leaving, the table closes and no results are shown.
      if (leaver.equals(GameLobbyScreen.currentUser)) {
         Config.playing = false;
         GameLobbyScreen.playing = false;
         Config.dealt = false;
         GameLobbyScreen.close((byte) 5);
         return;
      }

      for(byte index = 0; index < Config.players.size(); ++index) {
         ChatUser player;
         if (!(player = (ChatUser) Config.players.elementAt(index)).name.equals(leaver)) {
            for(byte i = 0; i < names.length; ++i) {
               if (player.name.equals(names[i])) {
                  player.money = money[i];
                  break;
               }
            }
         } else {
            Config.players.removeElement(player);
            --index;
         }
      }

      Config.playing = false;
      String summary = "";
      this.closeList(true);

      for(byte index = 0; index < names.length; ++index) {
         summary = summary + names[index] + ": " + won[index] + "$" + "\n";
      }

      instance.showPrompt(summary, (MenuCommand) null, (MenuCommand) null, new MenuCommand(Strings.close(), new SaveAction(this)));
   }

   public final void updateScores(String[] names, String[] scores, Vector boards) {
      for(int index = 0; index < Config.players.size(); ++index) {
         ChatUser player = (ChatUser) Config.players.elementAt(index);

         for(int i = 0; i < names.length; ++i) {
            if (player.name.equals(names[i])) {
               player.grid = (int[][]) boards.elementAt(i);
               player.scoreText = scores[i] + " điểm";
            }
         }
      }
   }

   public final void startCardGame(long bet, String[] names, long[] money, boolean[] ready, int[] levels, int[] extra, String room) {
      this.closeList(true);
      selectedItemList = new ClockState(bet, names, money, ready, levels);
      GameLobbyScreen.roomId = room;
      GameLobbyScreen.instance.showCardGame(selectedItemList);
      GameLobbyScreen.instance.bet = bet;
   }

   public final void setCardReady(String[] names, boolean[] ready) {
      setReady(names, ready, ClockState.items);
   }

   /**
    * The turn time arrives in milliseconds and is kept in seconds, so 15000 becomes 15.
    */
   public final void dealCards(String first, byte[] cards, int time) {
      this.closeList(true);
      ClockState.getCurrentItem().loadCards(cards, ClockState.getCurrentItem().cards);
      ClockState.showHand = true;
      ClockState.getCurrentItem().waiting = false;
      ClockState.active = true;
      ClockState.label = first;
      ClockState.turnTime = time / 1000;

      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player;
         (player = (ChatUser) ClockState.items.elementAt(index)).ready = true;
         if (player.name.equals(first)) {
            player.timeLeft = time / 1000;
            player.turnStart = System.currentTimeMillis() / 1000L;
            if (player.seat == 0) {
               GameLobbyScreen.instance.setState(4507);
            }
         }
      }
   }

   public final void drawCard(boolean drawn, byte cardId, boolean hasMeld) {
      if (drawn) {
         CardView card;
         (card = createCard(cardId)).selected = true;
         ClockState.getCurrentItem().cards.addElement(card);
         GameLobbyScreen.instance.setTurn(false);
         if (hasMeld) {
            GameLobbyScreen.instance.setState(4511);
            return;
         }

         GameLobbyScreen.instance.setState(4507);
      }
   }

   /**
    * The next player's turn timer restarts. Every other player loses the chance to eat and has the
    * timer cleared.
    */
   public final void discardCard(String name, byte cardId, String next, boolean canEat) {
      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player;
         if ((player = (ChatUser) ClockState.items.elementAt(index)).name.equals(name)) {
            CardView card = createCard(cardId);
            player.discards.addElement(card);
            if (player.seat == 0) {
               ChatUser.removeCard(player.cards, card);
               GameLobbyScreen.instance.rightCommand = null;
               ClockState.pendingCount = 0;
            }
         } else if (player.name.equals(next)) {
            player.canEat = canEat;
            if (player.seat == 0) {
               GameLobbyScreen.instance.setState(4509);
               GameLobbyScreen.instance.setTurn(canEat);
            }

            player.timeLeft = ClockState.turnTime;
            player.turnStart = System.currentTimeMillis() / 1000L;
         } else {
            player.canEat = false;
            player.timeLeft = 0L;
         }
      }

      ClockState.label = next;
   }

   /**
    * The card id holds rank and suit: rank is id / 4 and suit is id % 4. Id 13 gives rank 3 and
    * suit 1.
    */
   private static CardView createCard(byte id) {
      CardView card;
      (card = new CardView()).value = id;
      card.suit = (byte) (id / 4);
      card.flags = (byte) (id % 4);
      return card;
   }

   public final void eatCard(String eater, String loser, byte cardId, String amount, boolean replaceHand, boolean passCard, byte[] hand, boolean[] marks, String giver, String receiver, byte passedCard, boolean hasMeld) {
      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player;
         if ((player = (ChatUser) ClockState.items.elementAt(index)).name.equals(eater)) {
            if (replaceHand) {
               player.cards.removeAllElements();
               int selectedCount = 0;

               // When a hand is replaced, the marked cards keep their order at the front and the
               // unmarked ones follow.
               for(byte i = 0; i < hand.length; ++i) {
                  CardView card;
                  (card = createCard(hand[i])).selected = marks[i];
                  if (marks[i]) {
                     player.cards.insertElementAt(card, selectedCount);
                     ++selectedCount;
                  } else {
                     player.cards.addElement(card);
                  }
               }

               if (hasMeld) {
                  GameLobbyScreen.instance.setState(4511);
               } else {
                  GameLobbyScreen.instance.setState(4507);
               }
            } else {
               CardView card;
               (card = createCard(cardId)).selected = false;
               player.cards.addElement(createCard(cardId));
            }

            // An amount of "0" moves no money. Any other amount has to parse as a long.
            if (!amount.equals("0")) {
               player.eatText = "Ăn +" + amount + "$";
               player.eatTime = (byte) ((int) (System.currentTimeMillis() / 1000L));
               player.money += Long.parseLong(amount);
            }
         } else if (player.name.equals(loser)) {
            ChatUser.removeCard(player.discards, createCard(cardId));
            if (!amount.equals("0")) {
               player.eatText = "Bị ăn -" + amount + "$";
               player.eatTime = (byte) ((int) (System.currentTimeMillis() / 1000L));
               player.money -= Long.parseLong(amount);
            }

            player.eaten = false;
         }

         if (passCard) {
            if (player.name.equals(giver)) {
               ChatUser.removeCard(player.discards, createCard(passedCard));
            } else if (player.name.equals(receiver)) {
               player.discards.addElement(createCard(passedCard));
            }
         }
      }
   }

   public final void showMelds(String name, String[] names, Vector meldCards, Vector meldMarks) {
      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player = (ChatUser) ClockState.items.elementAt(index);
         byte i = 0;

         while (i < names.length) {
            // Melds are applied only to the player named both as the meld owner and in the names
            // list.
            if (!player.name.equals(name) || !player.name.equals(names[i])) {
               ++i;
               continue;
            }

            byte[] cards;
            // An empty meld list leaves the player's existing melds unchanged.
            if ((cards = (byte[]) meldCards.elementAt(i)).length > 0) {
               player.melds.removeAllElements();
               boolean[] marks = (boolean[]) meldMarks.elementAt(i);

               for(byte c = 0; c < cards.length; ++c) {
                  CardView card;
                  (card = createCard(cards[c])).selected = marks[c];
                  player.melds.addElement(card);
                  ChatUser.removeCard(player.cards, card);
               }
            }

            if (player.seat == 0) {
               GameLobbyScreen.instance.setState(4507);
            }
            break;
         }
      }
   }

   public final void onCardPlayerLeft(String name, boolean changeTurn, String next, boolean canEat) {
      this.closeList(true);
      if (GameLobbyScreen.playing) {
         if (name.equals(GameLobbyScreen.currentUser)) {
            ClockState.active = false;
            GameLobbyScreen.playing = false;
            ClockState.showHand = false;
            GameLobbyScreen.close((byte) 3);
            return;
         }

         for(byte index = 0; index < ClockState.items.size(); ++index) {
            ChatUser player;
            if ((player = (ChatUser) ClockState.items.elementAt(index)).name.equals(name)) {
               ClockState.items.removeElement(player);
               --index;
            } else if (changeTurn && !ClockState.label.equals(next)) {
               if (player.name.equals(next)) {
                  player.canEat = canEat;
                  if (player.seat == 0) {
                     GameLobbyScreen.instance.setState(4509);
                     GameLobbyScreen.instance.setTurn(canEat);
                  }

                  player.timeLeft = ClockState.turnTime;
                  player.turnStart = System.currentTimeMillis() / 1000L;
                  ClockState.label = next;
               } else {
                  player.canEat = false;
                  player.timeLeft = 0L;
               }
            }
         }

         GameLobbyScreen.instance.showCardGame(selectedItemList);
      }
   }

   public final void endCardGame(String leaver, String[] names, int[] ranks, long[] won, long[] money) {
      this.closeList(true);
      if (leaver.equals(GameLobbyScreen.currentUser)) {
         ClockState.active = false;
         GameLobbyScreen.playing = false;
         ClockState.showHand = false;
         GameLobbyScreen.close((byte) 3);
         return;
      }

      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player;
         if (!(player = (ChatUser) ClockState.items.elementAt(index)).name.equals(leaver)) {
            for(byte i = 0; i < names.length; ++i) {
               if (player.name.equals(names[i])) {
                  player.money = money[i];
                  break;
               }
            }
         } else {
            ClockState.items.removeElement(player);
            --index;
         }
      }

      this.showCardResults(names, ranks, won);
   }

   /**
    * Ranks from -1 to 5 each add one line. Any other rank adds nothing.
    */
   private void showCardResults(String[] names, int[] ranks, long[] won) {
      ClockState.active = false;
      String summary = "";
      this.closeList(true);

      for(byte index = 0; index < names.length; ++index) {
         switch (ranks[index]) {
            case -1:
               summary = summary + names[index] + ": Thắng Ù (+" + won[index] + "$)" + "\n";
               break;
            case 0:
               summary = summary + names[index] + ": Thua (" + won[index] + "$)" + "\n";
               break;
            case 1:
               summary = summary + names[index] + ": Nhất (+" + won[index] + "$)" + "\n";
               break;
            case 2:
               summary = summary + names[index] + ": Nhì (" + won[index] + "$)" + "\n";
               break;
            case 3:
               summary = summary + names[index] + ": Ba (" + won[index] + "$)" + "\n";
               break;
            case 4:
               summary = summary + names[index] + ": Bét (" + won[index] + "$)" + "\n";
               break;
            case 5:
               summary = summary + names[index] + ": Móm (" + won[index] + "$)" + "\n";
               break;
            default:
               break;
         }
      }

      instance.showPrompt(summary, (MenuCommand) null, new MenuCommand(Strings.close(), new UpdateAction(this)), (MenuCommand) null);
   }

   /**
    * Each named player's cards, discards and melds are replaced, and every meld card is shown
    * unmarked.
    */
   public final void endCardGameWithHands(String[] names, int[] ranks, long[] won, long[] money, Vector hands, Vector discards, Vector melds) {
      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ChatUser player = (ChatUser) ClockState.items.elementAt(index);

         for(byte i = 0; i < names.length; ++i) {
            if (player.name.equals(names[i])) {
               player.money = money[i];
               player.loadCards((byte[]) hands.elementAt(i), player.cards);
               player.loadCards((byte[]) discards.elementAt(i), player.discards);
               player.loadCards((byte[]) melds.elementAt(i), player.melds);

               for(byte c = 0; c < player.melds.size(); ++c) {
                  ((CardView) player.melds.elementAt(c)).selected = false;
               }
               break;
            }
         }
      }

      this.showCardResults(names, ranks, won);
   }

   public final void startTableGame(String round, String mover, int move, byte[] cards, int unused, String[] names, int[] ranks, long[] won, long[] money, byte[][] hands, boolean[] finished) {
      GameLobbyScreen.instance.onMove(mover, move, cards, (String) null, false);
      GameLobbyScreen.instance.leftFlags = finished;
      GameLobbyScreen.instance.ranks = ranks;
      GameLobbyScreen.instance.startRound(round, (byte) names.length, names, won, money, (byte) names.length, names, hands);
   }

   public final void onTableMove(String round, String mover, int move, byte[] cards, String next, boolean newTurn, boolean scored, int score) {
      for(int index = 0; index < GameLobbyScreen.instance.players.length; ++index) {
         if (GameLobbyScreen.instance.players[index].name.equals(mover) && scored) {
            GameLobbyScreen.instance.players[index].scoreText = Strings.scorePrefix() + score;
            GameLobbyScreen.instance.players[index].eaten = scored;
         }
      }

      GameLobbyScreen.instance.onMove(mover, move, cards, next, newTurn);
   }

   /**
    * Reason 1 adds a ticker notice before the local user leaves the table.
    */
   public final void onTablePlayerLeft(String name, String dealer, String[] names, int reason) {
      if (name.equals(GameLobbyScreen.currentUser)) {
         if (reason == 1) {
            this.showNotify(Strings.tableClosed(), (Image) null, 1);
         }

         GameLobbyScreen.leaveScreen();
         return;
      }

      if (names.length > 0) {
         GameLobbyScreen.instance.players = findTablePlayers(names);
         GameLobbyScreen.instance.localName = dealer;
         long[] money = new long[names.length];
         int[] levels = new int[names.length];
         GameLobbyScreen.instance.readyFlags = new boolean[names.length];

         for(int index = 0; index < names.length; ++index) {
            money[index] = GameLobbyScreen.instance.players[index].money;
            levels[index] = GameLobbyScreen.instance.players[index].level;
            GameLobbyScreen.instance.readyFlags[index] = GameLobbyScreen.instance.players[index].ready;
            if (names[index].equals(dealer)) {
               GameLobbyScreen.playerItems.removeElement(GameLobbyScreen.findItem(name));
            }
         }

         GameLobbyScreen.instance.initPlayers((byte) names.length, names, money, levels);
      }
   }

   public final void onTableAction(String round, String name, String text, boolean flag) {
      GameLobbyScreen.instance.updateTurn(name, text, flag);
   }

   /**
    * The player data is copied and the players are initialised only for a view-only table.
    */
   public final void onTableJoin(String owner, long bet, String[] names, long[] money, int[] status, boolean[] ready, String dealer) {
      GameLobbyScreen table;
      (table = GameLobbyScreen.instance).waiting = true;
      table.activeCount = names.length;
      table.activeNames = names;
      table.activeScores = money;
      table.totalScore = bet;
      table.activeLevels = status;
      table.localName = dealer;
      table.readyFlags = new boolean[names.length];
      if (table.viewOnly) {
         table.turn = (byte) names.length;
         table.bet = bet;
         table.names = new String[names.length];
         table.levels = new int[names.length];
         table.gameId = owner;

         for(byte index = 0; index < names.length; ++index) {
            table.names[index] = names[index];
            table.levels[index] = status[index];
            table.readyFlags[index] = ready[index];
         }

         instance.hidePopup();
         table.initPlayers((byte) names.length, names, money, status);
      }
   }

   public final void onTableCards(byte[] cards, String dealer, boolean first) {
      GameLobbyScreen.instance.waiting = false;
      GameLobbyScreen.active = false;
      GameLobbyScreen.instance.started = true;
      GameLobbyScreen.instance.setCards(cards, dealer, first, true);
      GameLobbyScreen.instance.rightCommand.label = "";
   }

   public final void setTableReady(String[] names, boolean[] ready) {
      for(byte index = 0; index < GameLobbyScreen.instance.players.length; ++index) {
         for(int i = 0; i < names.length; ++i) {
            if (GameLobbyScreen.instance.players[index].name.equals(names[i])) {
               GameLobbyScreen.instance.players[index].ready = ready[i];
               break;
            }
         }
      }
   }

   /**
    * A name with no matching player leaves a null entry in the result.
    */
   public static ChatUser[] findTablePlayers(String[] names) {
      ChatUser[] players = new ChatUser[names.length];

      for(byte index = 0; index < names.length; ++index) {
         for(byte i = 0; i < GameLobbyScreen.instance.players.length; ++i) {
            if (names[index].equals(GameLobbyScreen.instance.players[i].name)) {
               players[index] = GameLobbyScreen.instance.players[i];
            }
         }
      }

      return players;
   }

   public final void onTableSkip(String round, String name, String text, boolean flag) {
      GameLobbyScreen.instance.setActive(name, text, flag);
   }

   public final void restartTableGame(String round, String dealer, byte count, String[] names, int[] ranks, long[] won, long[] money, byte[][] hands) {
      GameLobbyScreen.instance.leftFlags = new boolean[names.length];

      for(int index = 0; index < names.length; ++index) {
         GameLobbyScreen.instance.leftFlags[index] = false;
         if (names[index].equals(GameLobbyScreen.currentUser)) {
            while (index < names.length) {
               if (GameLobbyScreen.instance.players[0].name.equals(names[index])) {
                  GameLobbyScreen.instance.players[0].hand = hands[index];
                  GameLobbyScreen.instance.setCards(hands[index], dealer, false, false);
                  break;
               }

               ++index;
            }
         }
      }

      GameLobbyScreen.instance.ranks = ranks;
      GameLobbyScreen.instance.startRound(round, count, names, won, money, count, names, hands);
   }

   /**
    * A table that is in play is never closed here.
    */
   private void closeTable() {
      if (GameLobbyScreen.instance != null && !GameLobbyScreen.playing) {
         this.removeScreen(GameLobbyScreen.instance);
         GameLobbyScreen.instance = null;
      }
   }

   public final void showBonus(long amount) {
      this.showNotify(Strings.bonusPrefix() + amount + " huni", (Image) null, 1);
   }

   public final void onEmoticonMessage(String sender, String text, int gameId) {
      // Short texts that match an emoticon are shown over the sender's seat in the game given by
      // gameId. Any other text, or a sender not at the table, becomes a bottom notification.
      if (text.length() < 5) {
         int emoticon;
         if ((emoticon = TextUtil.emoticonIndex(text)) != 100) {
            ChatUser[] players = null;
            if (gameId == 39) {
               players = GameLobbyScreen.instance.players;
            } else if (gameId == 36) {
               players = new ChatUser[ThreeCardTable.items.size()];
               // Each player vector is copied into an array, so all game types can be searched the
               // same way below.
               ThreeCardTable.items.copyInto(players);
            } else if (gameId == 45) {
               players = new ChatUser[ClockState.items.size()];
               ClockState.items.copyInto(players);
            } else if (gameId == 47) {
               players = new ChatUser[Config.players.size()];
               Config.players.copyInto(players);
            }

            if (players != null) {
               int length = players.length;

               for(int index = 0; index < length; ++index) {
                  if (players[index].name.equals(sender)) {
                     players[index].showEmoticon = true;
                     players[index].emoticon = emoticon;
                     players[index].emoticonTime = (byte) ((int) (System.currentTimeMillis() / 1000L));
                     return;
                  }
               }
            }

            this.showNotify(sender + ": " + text, (Image) null, 0);
            return;
         }

         this.showNotify(sender + ": " + text, (Image) null, 0);
         return;
      }

      this.showNotify(sender + ": " + text, (Image) null, 0);
   }

   /**
    * Any table that is not in play is closed first. A table already in the tab list with play
    * running is not opened twice.
    */
   public final void openTable(String roomName, StoredRecord[] records, byte gameType) {
      this.closeTable();
      GameLobbyScreen table = GameLobbyScreen.getInstance(gameType);
      if (this.screenStack.contains(table) && GameLobbyScreen.playing) {
         this.showMessage(Strings.alreadyInTable());
         return;
      }

      GameLobbyScreen.roomName = roomName;
      this.pushScreen(GameLobbyScreen.instance);
      GameLobbyScreen.instance.startSession(records, gameType);
      this.selectScreenObject(GameLobbyScreen.instance);
      this.gameScreen = null;
      this.boardScreen = null;
   }

   /**
    * Copies each player's ready flag from the first matching name. Players not named keep their
    * old flag.
    */
   private static void setReady(String[] names, boolean[] ready, Vector players) {
      for(byte index = 0; index < players.size(); ++index) {
         ChatUser player = (ChatUser) players.elementAt(index);

         for(byte i = 0; i < names.length; ++i) {
            if (player.name.equals(names[i])) {
               player.ready = ready[i];
               break;
            }
         }
      }
   }

   public final void startBoardGame(String room, long bet, int turn, String[] names, boolean[] ready, long[] money, int[] levels, int[] extra) {
      instance.hidePopup();
      GameLobbyScreen.roomId = room;
      selectedRemote = new GoBoard(bet, turn, names, ready, money, levels, extra);
      GameLobbyScreen.instance.openGame(selectedRemote);
   }

   public final void updateBoardPlayers(String room, int turn, String[] names, boolean[] ready) {
      instance.hidePopup();
      if (GameLobbyScreen.roomId.equals(room)) {
         GoBoard.updatePlayers(turn, names, ready);
      }
   }

   public final void updateBoard(String room, byte[] board, byte[] marks, int turn) {
      instance.hidePopup();
      if (GameLobbyScreen.roomId.endsWith(room)) {
         selectedRemote.turn = turn;
         selectedRemote.setPieces(board, marks);
      }
   }

   /**
    * Returns the smaller value, or b when the two are equal.
    */
   public static long min(long a, long b) {
      if (a < b) {
         return a;
      }
      return b;
   }

   /**
    * Both bounds are inclusive.
    */
   public static boolean inRange(long value, long low, long high) {
      return value >= low && value <= high;
   }

   public final void closeResults() {
      if (this.pendingLogin != null) {
         this.removeScreen(this.pendingLogin);
      }
   }

   /**
    * Any previous result screen is removed before the new one replaces it.
    */
   public final void showResults(ListItem[] tables, long money) {
      this.closeTable();
      if (this.pendingLogin != null) {
         this.removeScreen(this.pendingLogin);
         this.pendingLogin = null;
      }

      this.pendingLogin = new ResultScreen(tables, money);
      this.addScreenIfNew(this.pendingLogin);
      this.selectLastTab();
      this.hidePopup();
   }

   /**
    * With keepClosed set, the result screen is not brought back.
    */
   public final void closeRoom(boolean keepClosed) {
      if (this.pendingSearch != null) {
         this.pendingSearch.exited = false;
         this.removeScreen(this.pendingSearch);
      }

      if (!keepClosed && this.pendingLogin != null) {
         this.addScreenIfNew(this.pendingLogin);
         this.selectScreenObject(this.pendingLogin);
      }
   }

   /**
    * The room screen object is reused and is pushed only if it is not already in the list.
    */
   public final void openRoom(ChatUser[] players, String name, String owner) {
      if (this.pendingLogin != null) {
         this.removeScreen(this.pendingLogin);
      }

      if (this.pendingSearch == null) {
         this.pendingSearch = new RoomScreen();
      }

      this.pendingSearch.enterRoom(players, name, owner);
      if (!this.containsScreen(this.pendingSearch)) {
         this.pushScreen(this.pendingSearch);
      }
      this.selectLastTab();
   }

   public final void onRoomBet(String name, String text, long amount) {
      this.pendingSearch.setPlayerScore(name, text, amount);
   }

   public final void onRoomState(String name, byte[] data, ChatUser[] players, long amount) {
      this.pendingSearch.onDeal(name, data, players, amount);
   }

   public final void onRoomMessage(String name, String text) {
      this.pendingSearch.onPlayerPassed(name, text);
   }

   public final void onRoomDeal(String name, String first, String second, long amount, byte[] cards, int value) {
      this.pendingSearch.onCardsDealt(name, first, second, amount, cards, value);
   }

   public final void onRoomTurn(String name, String first, String second, long amount, int value) {
      this.hidePopup();
      this.pendingSearch.onPlayerChanged(name, first, second, amount, value);
   }

   public final void onRoomPlay(String name, String first, String second, long amount, byte[] cards, int value, boolean flag) {
      this.hidePopup();
      this.pendingSearch.onRoundEnd(name, first, second, amount, cards, value, flag);
   }

   public final void onRoomReady(String name, String text, boolean flag) {
      this.pendingSearch.onPlayerLeft(name, text, flag);
   }

   public final void onRoomFold(String name, String first, String second, long amount, int value, boolean flag) {
      this.pendingSearch.onPlayerTimeout(name, first, second, amount, value, flag);
   }

   public final void updateRoomPlayers(ChatUser[] players, String name, String owner) {
      this.pendingSearch.markReady(players, name, owner);
   }

   public final void startRoomRound(ChatUser[] players, String name, String first, String second, long amount, long total, int value) {
      this.pendingSearch.onRoundStart(players, name, first, second, amount, total, value);
   }

   public final void onRoomPay(String name, String text, long amount, long total, int value) {
      this.pendingSearch.onBetRaised(name, text, amount, total, value);
   }

   public final void onRoomJoin(String name, ChatUser[] players) {
      this.pendingSearch.onStateSync(name, players);
   }

   public final void onRoomLeave(String name, String text, int value) {
      this.pendingSearch.onPlayerStatus(name, text, value);
   }

   public final void endRoomRound(String name, String first, long amount, String second, long firstMoney, byte[] cards, long secondMoney, int value, long total, long pot, int result) {
      this.pendingSearch.onFullSync(name, first, amount, second, firstMoney, cards, secondMoney, value, total, pot, result);
   }

   public final void endRoomRoundNoCards(String name, String first, long amount, String second, long firstMoney, long secondMoney, int value, long total, long pot, int result) {
      this.pendingSearch.onSync(name, first, amount, second, firstMoney, secondMoney, value, total, pot, result);
   }

   /**
    * Names longer than 12 characters are cut to their first 11.
    */
   public static String shortenName(String name) {
      String shortName = name;
      if (name.length() > 12) {
         shortName = name.substring(0, 11);
      }

      return shortName;
   }

   public final void showInfoPopup() {
      instance.showPrompt(new String[]{Strings.sessionEndTitle(), Strings.sessionEndText()}, (MenuCommand) null, (MenuCommand) null, new MenuCommand(Strings.close(), new QuitAction(this)));
   }

   /**
    * While a result is showing, the players are held back by setPending and not shown yet.
    */
   public final void openGameScreen(long bet, Vector players) {
      this.boardMode = false;
      if (this.gameScreen == null) {
         this.gameScreen = new ChatScreen();
      }

      this.gameScreen.setCounter(bet);
      if (this.gameScreen.showingResult) {
         this.gameScreen.setPending(players);
      } else {
         this.gameScreen.showUsers(players);
      }

      this.addScreenIfNew(this.gameScreen);
      this.selectLastTab();
   }

   public final void onGameScreenValue(String name, int value) {
      this.gameScreen.showPendingMessage(name, value);
   }

   /**
    * Moves go to the board screen in board mode and to the game screen otherwise.
    */
   public final void onGameMove(int move, String name, int x, int y, int value, byte piece) {
      if (this.boardMode) {
         this.boardScreen.applyMove(move, name, x, y, value, piece);
         return;
      }

      this.gameScreen.recordMove(move, name, x, y, value, piece);
   }

   /**
    * Each name that is not the host's updates the opponent. Unless the game has finished, the
    * leaving player is left out of the list.
    */
   public final void onGamePlayers(String name, boolean finished, String[] names, long[] money, boolean[] winners) {
      Vector players = new Vector();

      for(int index = 0; index < names.length; ++index) {
         int level;
         if (this.gameScreen.host.name.equals(names[index])) {
            this.gameScreen.host.money = money[index];
            level = this.gameScreen.host.level;
         } else {
            this.gameScreen.opponent.money = money[index];
            level = this.gameScreen.opponent.level;
         }

         ChatUser player;
         (player = new ChatUser()).name = names[index];
         player.money = money[index];
         player.level = level;
         if (winners[index]) {
            player.winner = true;
         }

         if (!finished && name.equals(names[index])) {
            continue;
         }

         players.addElement(player);
      }

      if (!finished) {
         instance.showNotify(name + Strings.leftGame(), (Image) null, 1);
      }

      this.gameScreen.confirmRequest(name, players);
   }

   /**
    * pendingNotice suppresses the opponent-left notice once and is then cleared.
    */
   public final void onGamePlayerLeft(String name) {
      if (AppConfig.userName.equals(name)) {
         this.pendingText = "";
         if (!this.pendingNotice) {
            this.showNotify(Strings.opponentLeft(), (Image) null, 1);
         } else {
            this.pendingNotice = false;
         }

         this.removeScreen(this.gameScreen);
         this.gameScreen = null;
         MessageHelper.sendUpdate(GameLobbyScreen.roomName);
         return;
      }

      this.gameScreen.sendMessage(name);
   }

   public final void closeBoardScreen() {
      this.boardMode = false;
      this.pendingText = "";
      this.removeScreen(this.boardScreen);
      this.boardScreen = null;
      MessageHelper.sendUpdate(GameLobbyScreen.roomName);
   }

   public final void onGameOpponentLeft() {
      if (AppConfig.userName.equals(this.gameScreen.opponent.name)) {
         this.pendingText = "";
         this.removeScreen(this.gameScreen);
         this.gameScreen = null;
         MessageHelper.sendUpdate(GameLobbyScreen.roomName);
         instance.showNotify(Strings.gameEnded(), (Image) null, 1);
         return;
      }

      this.gameScreen.sendMessage(this.gameScreen.opponent.name);
   }

   public final void openBoardScreen(String name, String first, String second, int value, byte[] board) {
      this.boardMode = true;
      if (this.boardScreen == null) {
         this.boardScreen = new BoardScreen();
      }

      this.boardScreen.setGame(name, first, second, value, board);
      this.addScreenIfNew(this.boardScreen);
      this.selectLastTab();
   }

   public final void onBoardMessage(String text, boolean unused) {
      this.boardScreen.sendInvite(text);
   }

   static void finishClockGame(ScreenManager screen) {
      GameLobbyScreen.instance.showClockGame(selectedItem, true);
      instance.hidePopup();
      if (ThreeCardTable.getSelected().seat == 0) {
         GameLobbyScreen.instance.rightCommand.label = Strings.waiting();
      } else {
         GameLobbyScreen.instance.rightCommand.label = Strings.yourTurn();
      }

      ThreeCardTable.dealt = false;
      ThreeCardTable.playing = false;
      ThreeCardTable.startRequested = false;
   }

   static void finishScoreGame(ScreenManager screen) {
      for(byte index = 0; index < Config.players.size(); ++index) {
         ((ChatUser) Config.players.elementAt(index)).reset();
      }

      Config.dealt = false;
      Config.started = false;
      instance.hidePopup();
      GameLobbyScreen.instance.setDialItem(4704);
   }

   static void finishCardGame(ScreenManager screen) {
      for(byte index = 0; index < ClockState.items.size(); ++index) {
         ((ChatUser) ClockState.items.elementAt(index)).reset();
      }

      ClockState.showHand = false;
      ClockState.ready = false;
      instance.hidePopup();
      GameLobbyScreen.instance.setState(4505);
      GameLobbyScreen.instance.setTurn(false);
   }

   /**
    * Resets every static field. instance stays null until cinitclone runs again.
    */
   public static void clears() {
      serverAddresses = null;
      serverPorts = null;
      defaultServerUrl = null;
      instance = null;
      busyIcon = null;
      backgroundImage = null;
      fsLeft = null;
      fsTop = 0;
      firstRow = 0;
      fsHeight = 0;
      bottomBarY = 0;
      tabBarY = 0;
      contentY = 0;
      tabLeftWidth = 0;
      tabsPerPage = 0;
      currentLabel = null;
      soundOn = false;
      vibrateOn = false;
      logOn = false;
      ringPlayer = null;
      ringPlayerFailed = false;
      selectedItemList = null;
      selectedItem = null;
      selectedPlayers = null;
      contactsList = null;
      selectedRemote = null;
      contactVector = null;
      online = false;
      nullByteBuffer = null;
      currentRemote = null;
   }
}
