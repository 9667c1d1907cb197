package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Single screen that hosts the game lobby grid, the table seating view, the clock, config and
 * board screens, and their menus; one shared instance is kept in instance.
 */
public final class GameLobbyScreen extends Screen {
    public String localName;
    public static boolean active;
    static int counter;
    private StoredRecord[] records;
    private PageGridScreen pageScreen;
    public static String currentUser;
    /**
     * Fixed at four slots; initPlayers writes one entry per name it receives.
     */
    public String[] names = new String[4];
    private long[] times = new long[4];
    /**
     * The local seat's position, saved in initPlayers and used by setCards to place the board.
     */
    private static int savedX;
    private static int savedY;
    public String gameId;
    public long bet = 0L;
    public Object current;
    public boolean waiting = false;
    public ChatUser[] players;
    public String[] extraNames;
    private static TextInputScreen inviteInput;
    public static boolean inputDisabled;
    public static TextInputScreen chatInput;
    /**
     * Holds the seat count set in initPlayers, not a turn index; the seat loops run up to it.
     */
    public byte turn;
    public int[] levels;
    int[] ranks;
    boolean[] leftFlags;
    boolean[] readyFlags;
    public GameSession session;
    private boolean myTurn;
    public boolean ready;
    public static GameLobbyScreen instance;
    private static MenuCommand settingsItem;
    private static Vector settingsEntries;
    private static MenuCommand firstSettingItem;
    private static MenuCommand secondSettingItem;
    private static MenuCommand thirdSettingItem;
    public static boolean playing;
    byte round;
    String[] resultNames;
    private long[] resultScores;
    private long[] resultTotals;
    private byte rankCount;
    private String[] rankNames;
    byte[][] resultBoard;
    public boolean viewOnly = true;
    public boolean started = false;
    public int activeCount;
    public String[] activeNames;
    public long[] activeScores;
    public long totalScore;
    public int[] activeLevels;
    /**
     * Set to 1 by initPlayers, 2 by showClockGame, 3 by showCardGame, 4 by openGame and 5 by
     * showScoreGame; clears() resets it to 0.
     */
    public static int screenMode;
    /**
     * Copied from roomName in startSession; leaveScreen and close send it as the target name.
     */
    public static String currentHost;
    public static String roomName;
    public static String roomId;
    public static Vector menuItems;
    public static boolean menuOpen;
    public static Vector playerItems;
    public static MenuCommand playerMenuItem;
    /**
     * Reassigned by each show method, so it always holds the back command of the last view shown.
     */
    public static MenuCommand backItem;
    private MenuCommand closeItem;
    private Vector gameMenuItems;
    Menu menu;
    /**
     * Built per instance, so a new instance after clears() gets its own Home command bound to it.
     */
    private MenuCommand homeItem = new MenuCommand(Strings.home(), new HomeAction(this));

    static {
        Static.regClass(31);
        cinitclone();
    }

    /**
     * Resets every static field to its start value; the static initializer calls it, and it can be
     * called again after clears() nulls them.
     */
    public static void cinitclone() {
        inputDisabled = false;
        instance = null;
        settingsItem = new MenuCommand(Strings.settings(), null);
        settingsEntries = new Vector<>();
        firstSettingItem = new MenuCommand(Strings.firstSetting(), new FirstSettingAction());
        secondSettingItem = new MenuCommand(Strings.secondSetting(), new SecondSettingAction());
        thirdSettingItem = new MenuCommand(Strings.thirdSetting(), new ThirdSettingAction());
        menuItems = null;
        menuOpen = false;
        playerItems = new Vector<>();
        playerMenuItem = new MenuCommand(Strings.players(), null);
    }

    /**
     * Only sets the title; modes other than 1 to 7 leave the title unset.
     */
    private GameLobbyScreen(byte mode) {
        // Read again whenever an instance is built, so after clears() the name is taken from
        // AppConfig once more.
        currentUser = AppConfig.userName;
        if (mode == 2) {
            this.title = Strings.titleMode2();
        } else if (mode == 1) {
            this.title = Strings.titleMode1();
        } else if (mode == 3) {
            this.title = Strings.titleMode3();
        } else if (mode == 5) {
            this.title = Strings.titleMode5();
        } else if (mode == 7) {
            this.title = Strings.titleMode7();
        } else if (mode == 4) {
            this.title = Strings.titleMode4();
        } else if (mode == 6) {
            this.title = Strings.titleMode6();
        }
    }

    /**
     * The mode is used only on the first call; later calls return the existing instance with its
     * original title.
     */
    public static GameLobbyScreen getInstance(byte mode) {
        // Relies on settingsEntries and settingsItem existing, so after clears() cinitclone() must
        // run before this.
        if (instance == null) {
            instance = new GameLobbyScreen(mode);
            // The settings submenu is built once, together with the instance, so the three entries
            // are not appended again on later calls.
            settingsEntries.addElement(firstSettingItem);
            settingsEntries.addElement(secondSettingItem);
            settingsEntries.addElement(thirdSettingItem);
            settingsItem.submenu = new Menu(settingsEntries);
        }

        return instance;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * keyCodes[0] above 32 means a printable character rather than a space or control code, so
     * typing starts a chat line without a menu step.
     */
    public final boolean handleInput(boolean[] keysDown, boolean[] keysUp, int[] keyCodes) {
        // a printable key opens the chat input while a game screen is active
        if (keyCodes[0] > 32 && active && !inputDisabled) {
            // chatInput is whichever chat field the last view built, so typed text goes to that
            // view's target.
            addItem(chatInput);
            focus(chatInput);
        }

        return super.handleInput(keysDown, keysUp, keyCodes);
    }

    private void resetHeight() {
        // Shifts content up by the title height less 2 pixels, so it is drawn over the title area.
        this.offsetY = -Screen.contentY + 2;
    }

    /**
     * Shows the lobby grid for a game mode and builds its menu; records are copied from items.
     */
    public final void startSession(StoredRecord[] items, byte mode) {
        this.clear();
        active = false;
        ScreenManager.instance.hidePopup();
        this.viewOnly = true;
        this.session = null;
        if (this.closeItem == null) {
            this.closeItem = new MenuCommand(Strings.close(), new GridCloseAction(this));
        }

        // The array is reused when the length matches, so PageGridScreen.items from an earlier
        // call sees the new entries written into the same array; a different length allocates a
        // fresh array.
        if (this.records == null || this.records.length != items.length) {
            this.records = new StoredRecord[items.length];
        }

        // Copies element references from last to first; an empty items array leaves records empty
        // and the loop never runs.
        int index = this.records.length;
        while (--index >= 0) {
            this.records[index] = items[index];
        }

        this.resetHeight();
        this.gridMode = true;
        // The grid shares this array; initPlayers sets the static back to null when the table view
        // replaces the grid.
        PageGridScreen.items = this.records;
        // From here on leaveScreen and close address the room taken from roomName.
        currentHost = roomName;
        // Cleared a second time because gridMode is switched on between the two clears.
        this.clear();
        byte gameMode = mode;
        GameLobbyScreen screen = this;
        int screenWidth = Screen.screenWidth;
        int screenHeight = Screen.screenHeight;
        screen.pageScreen = new PageGridScreen(gameMode);
        screen.addItem(screen.pageScreen);
        screen.focus(screen.pageScreen);
        // menuItems is created only here, and cinitclone() and clears() leave it null, so
        // startSession must run before showClockGame, showCardGame, showScoreGame or openGame,
        // which call removeAllElements on it.
        menuItems = null;
        menuItems = new Vector<>();
        MenuCommand createItem = null;
        // Mode 7 and 4 get no create command.
        if (gameMode == 1) {
            createItem = new MenuCommand(Strings.create(), new CreateMode1Action(screen));
        } else if (gameMode == 2) {
            createItem = new MenuCommand(Strings.create(), new CreateMode2Action(screen));
        } else if (gameMode == 3) {
            createItem = new MenuCommand(Strings.create(), new CreateMode3Action(screen));
        } else if (gameMode == 5) {
            createItem = new MenuCommand(Strings.create(), new CreateMode5Action(screen));
        } else if (gameMode == 6) {
            createItem = new MenuCommand(Strings.create(), new CreateMode6Action(screen));
        }

        if (createItem != null) menuItems.addElement(createItem);
        MenuCommand infoItem = null;
        // Mode 4 gets no info command.
        if (gameMode == 1) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode1Action(screen));
        } else if (gameMode == 2) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode2Action(screen));
        } else if (gameMode == 3) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode3Action(screen));
        } else if (gameMode == 5) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode5Action(screen));
        } else if (gameMode == 7) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode7Action(screen));
        } else if (gameMode == 6) {
            infoItem = new MenuCommand(Strings.info(), new InfoMode6Action(screen));
        }

        if (infoItem != null) menuItems.addElement(infoItem);
        // Settings and Home always close the list, after the optional create and info entries;
        // mode 4 gets only Settings and Home, and mode 7 gets Info, Settings and Home.
        menuItems.addElement(settingsItem);
        menuItems.addElement(screen.homeItem);
        screen.leftCommand = new MenuCommand(Strings.menu(), new LobbyMenuAction(screen));
        screen.rightCommand = new MenuCommand(Strings.back(), new LobbyBackAction(screen));
        System.gc();
    }

    /**
     * Sends message 3402/39 carrying the host name to tell the server the screen was left.
     */
    public static void leaveScreen() {
        active = false;
        playing = false;
        String target = currentHost;
        Message message = new Message(3402, 39);
        MessageWriter.writeString(target, message);
        MessageSender.send(message);
    }

    /**
     * Builds the table view with one seat per player, rotated so the local user sits in seat 0.
     */
    public final void initPlayers(byte count, String[] playerNames, long[] scores, int[] playerLevels) {
        active = true;
        playing = true;
        screenMode = 1;
        ScreenManager.getInstance().hidePopup();
        this.clear();
        // Drops the grid's reference to the records while the table view is shown.
        PageGridScreen.items = null;
        this.session = null;
        this.viewOnly = true;
        this.players = null;
        System.gc();
        byte joined = 0;
        // The turn field holds the seat count; later loops use it as the number of players.
        this.players = new ChatUser[count];
        this.turn = count;
        // Keeps a reference to the caller's array rather than a copy.
        this.levels = playerLevels;
        boolean localReady = false;

        // Copies playerNames.length entries into four-slot arrays, so more than four names throws.
        for (byte index = 0; index < playerNames.length; index++) {
            this.names[index] = playerNames[index];
            this.times[index] = scores[index];
        }

        for (byte index = 0; index < count; index++) {
            // Every seat first gets an empty user, so empty seats still have a non-null entry for
            // the name checks below.
            this.players[index] = new ChatUser();
            // Reads playerNames up to count, so playerNames must hold at least count entries, with
            // null for an empty seat.
            if (playerNames[index] != null) {
                joined++;
            }
        }

        byte[] order = new byte[count];
        byte next = 0;
        int offset = 0;
        // seats are listed starting from the local user
        for (byte index = 0; index < count; index++) {
            // If the local user is not among the names, next stays 0 and the seats keep the server
            // order.
            if (currentUser.equals(playerNames[index])) {
                next = index;
                break;
            }
        }

        // Walks the seats in a circle; with count 4 and the local user at index 2 the order is 2,
        // 3, 0, 1.
        for (byte seat = 0; seat < count; seat++) {
            order[seat] = next;
            if (next == count - 1) {
                next = 0;
            } else {
                next++;
            }

            byte source = order[seat];
            if (playerNames[source] != null) {
                // The last constructor argument is true only for the seat whose name equals
                // localName, the same name the host checks below compare against.
                if (playerNames[source].equals(localName)) {
                    this.players[seat] = new ChatUser(playerNames[source], scores[source], seat, playerLevels[source], true);
                } else {
                    this.players[seat] = new ChatUser(playerNames[source], scores[source], seat, playerLevels[source], false);
                }

                // readyFlags is indexed by the server position, not by the rotated seat.
                this.players[seat].ready = this.readyFlags[source];
            }

            // The local seat's position is saved for placing the game board in startGame.
            if (currentUser.equals(this.players[seat].name)) {
                savedX = this.players[seat].x;
                savedY = this.players[seat].y;
                localReady = this.players[seat].ready;
            }

            // Always true, because the earlier loop filled every seat with at least a blank user.
            if (this.players[seat] != null) {
                this.addItem(this.players[seat]);
            }
        }

        this.gameMenuItems = new Vector<>();
        // Only the host gets a players submenu, listing every seat except its own seat 0.
        if (currentUser.equals(localName) && this.players.length > 1) {
            // playerItems is a shared static list, so it is emptied first to drop entries from an
            // earlier table.
            playerItems.removeAllElements();

            for (byte index = 0; index < this.players.length; index++) {
                if (index != 0) {
                    // The action gets the rotated seat index, not the server position.
                    MenuCommand item = new MenuCommand(this.players[index].name, new PlayerSelectAction(this, index));
                    playerItems.addElement(item);
                }
            }

            Menu list = new Menu(playerItems);
            playerMenuItem.submenu = list;
            this.gameMenuItems.addElement(playerMenuItem);
        }

        // The invite command is offered only while the host is alone at the table.
        if (joined == 1) {
            this.gameMenuItems.addElement(new MenuCommand(Strings.invite(), new TableInviteAction(this)));
        }

        this.gameMenuItems.addElement(new MenuCommand("Chat", new TableChatAction(this)));
        this.gameMenuItems.addElement(new MenuCommand(Strings.members(), new TableMembersAction(this)));
        this.gameMenuItems.addElement(new MenuCommand(Strings.back(), new DialAction(this)));
        this.menu = new Menu(this.gameMenuItems);
        this.leftCommand = new MenuCommand(Strings.menu(), new TableMenuAction(this));
        // No right soft key is set at the table; leaving goes through the Back entry of the menu.
        this.rightCommand = null;
        // The host gets Start; another player gets Ready only if not ready yet.
        if (currentUser.equals(localName)) {
            this.centerCommand = new MenuCommand(Strings.start(), new TableStartAction(this));
        } else if (!localReady) {
            this.centerCommand = new MenuCommand(Strings.ready(), new TableReadyAction(this));
        }

        // Both inputs target seat 0, which is the local user's seat after the rotation when the
        // local user was found.
        inviteInput = this.createInviteInput((byte) 1, this.players[0]);
        chatInput = this.createChatInput((byte) 1, this.players[0]);
        this.focus(this.players[0]);
        this.resetHeight();
    }

    /**
     * Replaces the table view with a new game session built from the board and marks who moves
     * first.
     */
    public final void setCards(byte[] board, String turnPlayer, boolean localTurn, boolean spectator) {
        // The old session is dropped before gc so it can be reclaimed before the new one is built.
        this.session = null;
        // The old chat input, built for the table view, is removed because a new one targeting the
        // session is built below.
        this.removeItem(chatInput);
        System.gc();
        this.session = new GameSession(board);
        // spectator is static on GameSession, so it applies to every session, not just this one.
        GameSession.spectator = spectator;
        this.session.turnPlayer = turnPlayer;
        this.current = turnPlayer;
        // myTurn is taken from localTurn when the local user is the turn player; otherwise it is
        // cleared.
        if (currentUser.equals(turnPlayer)) {
            this.myTurn = localTurn;
            this.session.myTurn = localTurn;
        } else {
            this.myTurn = false;
            this.session.myTurn = false;
        }

        this.session.newRound = true;
        this.session.selected = false;
        this.session.originX = savedX;
        // The board is drawn 8 pixels below the local seat saved in initPlayers.
        this.session.originY = savedY + 8;
        GameSession gameSession = this.session;
        GameLobbyScreen screen = this;

        for (byte index = 0; index < screen.players.length; index++) {
            if (screen.players[index] != null) {
                screen.players[index].setMarked(false);
            }
        }

        screen.started = false;
        screen.viewOnly = false;
        screen.ready = false;
        // Always true here, since the session was constructed a few lines above.
        if (gameSession != null) {
            gameSession.myTurn = screen.myTurn;
            gameSession.moved = false;
            screen.addItem(gameSession);
            screen.focus(gameSession);
        }

        screen.rightCommand = new MenuCommand(Strings.quitGame(), new GameQuitAction(screen, gameSession));
        // The chat input is rebuilt so sent lines target the new session.
        chatInput = screen.createChatInput((byte) 1, screen.session);
        screen.leftCommand = new MenuCommand(Strings.menu(), new GameMenuAction(screen));

        // Blinks only the first seat whose name matches the turn player, then stops.
        for (byte index = 0; index < instance.turn; index++) {
            if (instance.players[index].name != null && instance.players[index].name.equals(turnPlayer)) {
                instance.players[index].blink(30);
                return;
            }
        }
    }

    /**
     * Shows the contact list table; seat 0 of the selected user marks the host.
     */
    public final void showClockGame(ThreeCardTable contacts, boolean lastIsLocal) {
        active = true;
        playing = true;
        screenMode = 2;
        this.clear();
        this.addItem(contacts);
        this.focus(contacts);
        playerItems.removeAllElements();
        // Both inputs target the user held in ScreenManager.selectedItem.
        inviteInput = this.createInviteInput((byte) 2, ScreenManager.selectedItem);
        chatInput = this.createChatInput((byte) 2, ScreenManager.selectedItem);
        // Needs menuItems to exist, which only startSession provides.
        menuItems.removeAllElements();
        MenuCommand chatItem = new MenuCommand("Chat", new ContactsChatAction(this));
        MenuCommand inviteItem = new MenuCommand(Strings.invite(), new TableInviteAction(this));
        // backItem is static and shared; setTurn(false) later puts this same command back on the
        // right key.
        backItem = new MenuCommand(Strings.back(), new ContactsBackAction(this));

        // Item 0 is skipped in the players submenu, as with seat 0 at the table.
        for (byte index = 0; index < ThreeCardTable.items.size(); index++) {
            if (index != 0) {
                byte position = index;
                ChatUser user = (ChatUser) ThreeCardTable.items.elementAt(index);
                MenuCommand item = new MenuCommand(user.name, new ContactsPlayerAction(this, position));
                playerItems.addElement(item);
            }
        }

        menuItems.addElement(chatItem);
        menuItems.addElement(new MenuCommand(Strings.members(), new ContactsMembersAction(this)));
        // Invite is offered only to the host while the list has at most one entry.
        if (ThreeCardTable.getSelected().seat == 0 && ThreeCardTable.items.size() <= 1) {
            menuItems.addElement(inviteItem);
        }

        Menu list = new Menu(playerItems);
        // For seat 0 this is the complement of the invite test above, so the host gets either
        // Invite or the players submenu, never both.
        if (ThreeCardTable.getSelected().seat == 0 && ThreeCardTable.items.size() > 1) {
            playerMenuItem.submenu = list;
            menuItems.addElement(playerMenuItem);
        }

        this.leftCommand = new MenuCommand(Strings.menu(), new ContactsMenuAction(this));
        ChatUser last;
        // Throws if the list is empty, since the last item is read unguarded.
        if ((last = (ChatUser) ThreeCardTable.items.elementAt(ThreeCardTable.items.size() - 1)).name.equals(currentUser) && lastIsLocal) {
            this.updateSideMenu();
        } else if (ThreeCardTable.getSelected().seat == 0 && !ThreeCardTable.startRequested) {
            this.updateSideMenu();
        }

        this.rightCommand = backItem;
    }

    /**
     * Applies a move from the server and passes the turn to nextPlayer.
     */
    public final void onMove(String mover, int move, byte[] board, String nextPlayer, boolean newRound) {
        // Set before the session is updated, marking that a move has been received.
        this.ready = true;
        // A blank user stands in when the mover is not seated, so the move is still applied.
        ChatUser moving = new ChatUser();

        // No break, so if two seats share the mover's name the later seat is used.
        for (byte index = 0; index < this.turn; index++) {
            if (this.players[index].name != null && this.players[index].name.equals(mover)) {
                moving = this.players[index];
            }
        }

        this.session.moved = true;
        this.session.newRound = newRound;
        this.session.mover = mover;
        this.session.turnPlayer = nextPlayer;
        this.current = nextPlayer;
        this.session.move = move;
        this.session.myTurn = false;
        this.session.pending = false;
        // A new round clears the turn mark on every seat; otherwise only the mover's mark is
        // cleared.
        if (this.session.newRound) {
            this.session.selected = false;

            for (int index = 0; index < instance.turn; index++) {
                this.players[index].setTurn(false);
            }
        } else {
            moving.setTurn(false);
        }

        this.session.applyMove(board, moving.x, moving.y);

        for (byte index = 0; index < this.turn; index++) {
            if (this.players[index].name != null) {
                if (this.players[index].name.equals(this.current)) {
                    this.players[index].blink(30);
                } else {
                    this.players[index].blinking = false;
                }
            }
        }
    }

    /**
     * Hands the turn to nextPlayer; outside a new round the previous player keeps the turn mark.
     */
    public final void setActive(String previousPlayer, String nextPlayer, boolean newRound) {
        this.session.newRound = newRound;
        this.session.turnPlayer = nextPlayer;
        this.current = nextPlayer;
        this.session.previousPlayer = previousPlayer;
        // The local turn always ends here, whatever player comes next.
        if (this.session.myTurn) {
            this.session.myTurn = false;
        }

        if (this.session.newRound) {
            this.session.selected = false;
            this.session.selection = null;
            this.session.target = null;

            for (byte index = 0; index < this.turn; index++) {
                this.players[index].setTurn(false);
            }
        } else {
            for (byte index = 0; index < this.turn; index++) {
                // Assumes every seat has a name; a blank seat throws here.
                if (this.players[index].name.equals(previousPlayer)) {
                    this.players[index].setTurn(true);
                    break;
                }
            }
        }

        // previousPlayer is tested first, so when previous and next are the same name that seat
        // stops blinking and is not blinked.
        for (byte index = 0; index < this.turn; index++) {
            if (this.players[index].name.equals(previousPlayer)) {
                this.players[index].blinking = false;
            } else if (this.players[index].name.equals(nextPlayer)) {
                this.players[index].blink(30);
            }
        }
    }

    /**
     * Stores round results only when they belong to the current game id.
     */
    public final void startRound(String id, byte round, String[] resultNames, long[] scores, long[] resultTotals, byte rankCount, String[] rankNames, byte[][] board) {
        // gameId must be non-null; results for another id are dropped entirely, including the
        // board.
        if (this.gameId.equals(id)) {
            this.round = round;
            this.resultNames = resultNames;
            this.resultScores = scores;
            this.resultTotals = resultTotals;
            this.rankCount = rankCount;
            this.rankNames = rankNames;

            for (byte index = 0; index < this.turn; index++) {
                if (this.players[index] != null) {
                    this.players[index].blinking = false;

                    // Each seat's money becomes its total from the result entry with the same
                    // name.
                    for (byte result = 0; result < resultNames.length; result++) {
                        // Each non-null seat must have a name, since equals is called on it.
                        if (this.players[index].name.equals(resultNames[result])) {
                            this.players[index].money = resultTotals[result];
                            break;
                        }
                    }
                }
            }

            this.waiting = false;
            if (this.gameId.equals(id)) {
                this.resultBoard = board;
                // session must exist, so setCards has to run before results arrive.
                this.session.refresh();
            }
        }
    }

    /**
     * Shows the result text, then pairs each ranked name with its seat's score and rating.
     */
    public final void showStatus() {
        String[] rankedNames = new String[this.rankCount];
        long[] rankedScores = new long[this.rankCount];
        int[] rankedRatings = new int[this.rankCount];
        // With names {"a", "b"} and scores {10, -5} the text is the results title, then "a: 10",
        // then "b: -5", one per line.
        String text = String.valueOf(Strings.results()) + "\n";

        for (int index = 0; index < this.resultNames.length; index++) {
            text = String.valueOf(text) + this.resultNames[index] + ": " + this.resultScores[index] + "\n";
        }

        ScreenManager.instance.showPrompt(text, (MenuCommand) null, (MenuCommand) null, (MenuCommand) null);
        int belowLimit = 0;

        // For each rank the first seat with that name is used; resultNames and resultTotals are
        // read by seat index, so both must hold at least turn entries.
        for (int rank = 0; rank < this.rankCount; rank++) {
            for (int index = 0; index < this.turn; index++) {
                // belowLimit becomes 1 once the local user's total is under scoreLimit.
                if (belowLimit == 0 && this.resultTotals[index] < this.bet && this.resultNames[index] != null && currentUser.equals(this.resultNames[index])) {
                    belowLimit = 1;
                }

                if (this.players[index].name != null && this.players[index].name.equals(this.rankNames[rank])) {
                    rankedNames[rank] = this.players[index].name;
                    rankedScores[rank] = this.players[index].money;
                    rankedRatings[rank] = this.players[index].getRating();
                    break;
                }
            }
        }

        // The popup's right key gets Close while the screen's own right key moves on with Next.
        ScreenManager.getInstance().rightAction = new MenuCommand(Strings.close(), new ResultCloseAction(this));
        this.rightCommand = new MenuCommand(Strings.next(), new ResultContinueAction(this));
    }

    /**
     * Keeps the ranked names whose leftFlags entry is false and reloads those users for the next
     * round.
     */
    public final void rebuildPlayers() {
        Vector remaining = new Vector<>();

        // leftFlags is read with the same index as rankNames, so it must not be longer than
        // rankNames.
        for (int index = 0; index < this.leftFlags.length; index++) {
            if (!this.leftFlags[index]) {
                remaining.addElement(this.rankNames[index]);
            }
        }

        String[] remainingNames = new String[remaining.size()];
        remaining.copyInto(remainingNames);
        this.players = ScreenManager.findTablePlayers(remainingNames);
        // activeCount follows the number of remaining names; turn keeps the seat count from
        // initPlayers.
        this.activeCount = remainingNames.length;

        for (int index = 0; index < remainingNames.length; index++) {
            // activeNames, activeScores and activeLevels must be at least as long as the remaining
            // names.
            this.activeNames[index] = instance.players[index].name;
            this.activeScores[index] = instance.players[index].money;
            this.activeLevels[index] = instance.players[index].level;
            // Only the first activeCount ready flags are cleared; later entries keep their old
            // values.
            this.readyFlags[index] = false;
        }
    }

    /**
     * Passes the turn and marks the finished player; seats are blinked only when it is not the
     * local turn.
     */
    public final void updateTurn(String finishedPlayer, String nextPlayer, boolean newRound) {
        this.session.turnPlayer = nextPlayer;
        this.session.newRound = newRound;
        instance.current = nextPlayer;
        if (this.session.newRound) {
            this.session.selected = false;
            this.session.selection = null;
            this.session.target = null;
        }

        for (int index = 0; index < this.players.length; index++) {
            if (this.players[index] != null) {
                this.players[index].setTurn(false);
                // Seats are blinked only while it is not the local user's turn.
                if (!this.session.myTurn && this.players[index].name.equals(nextPlayer)) {
                    this.players[index].blink(30);
                }
            }
        }

        // This loop has no null check, unlike the one above.
        for (byte index = 0; index < this.players.length; index++) {
            if (this.players[index].name.equals(finishedPlayer)) {
                this.players[index].setFinished(true);
            }
        }
    }

    /**
     * Chat line input of up to 50 characters, placed two lines above the bottom bar.
     */
    private TextInputScreen createChatInput(byte mode, BaseScreen target) {
        TextInputScreen input = new TextInputScreen("", 50, 0);
        input.showFocus = false;
        // y is screenHeight - fsHeight - 2 * fontHeight - 10; with a 320 pixel screen, fsHeight 20
        // and font height 14 the input sits at y 262 and is 20 pixels tall.
        input.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
        input.leftCommand = new MenuCommand(Strings.back(), new ChatInputBackAction(this, input, target));
        input.rightCommand = new MenuCommand(Strings.send(), new ChatInputSendAction(this, input, target, mode));
        return input;
    }

    /**
     * Invite input of up to 9 characters, at the same place as the chat input.
     */
    private TextInputScreen createInviteInput(byte mode, BaseScreen target) {
        TextInputScreen input = new TextInputScreen("", 9, 1);
        input.showFocus = false;
        input.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
        input.leftCommand = new MenuCommand(Strings.close(), new ChatInputBackAction(this, input, target));
        input.rightCommand = new MenuCommand(Strings.invite(), new InviteInputConfirmAction(this, input, target, mode));
        return input;
    }

    /**
     * Returns the first player submenu item with that label, or null.
     */
    public static MenuCommand findItem(String label) {
        for (byte index = 0; index < playerItems.size(); index++) {
            MenuCommand item;
            // Every label in playerItems must be non-null, since equals is called on it; labels
            // come from player names.
            if ((item = (MenuCommand) playerItems.elementAt(index)).label.equals(label)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Seat 0 gets Start, any other seat gets Ready.
     */
    private void updateSideMenu() {
        // The two tests are exclusive, so exactly one command is set, and getSelected() must
        // return a non-null user.
        if (ThreeCardTable.getSelected().seat != 0) {
            this.centerCommand = new MenuCommand(Strings.ready(), new ContactsReadyAction(this));
        }

        if (ThreeCardTable.getSelected().seat == 0) {
            this.centerCommand = new MenuCommand(Strings.start(), new ContactsStartAction(this));
        }
    }

    /**
     * Sends a leave message whose code depends on the mode, followed by the host name; mode 1 also
     * writes a 0 int first.
     */
    public static void close(byte mode) {
        active = false;
        playing = false;
        String target = currentHost;
        int index = 0;
        byte selectedMode = mode;
        // Mode 7, or any code not listed, sends a Message built with no codes, still carrying the
        // host name.
        Message message = new Message();
        if (selectedMode == 1) {
            // Mode 1 writes the int 0 before the host name, so the body is the int followed by the
            // string.
            message = new Message(302, 39);
            MessageWriter.writeInt(0, message);
        } else if (selectedMode == 2) {
            message = new Message(3602, 36);
        } else if (selectedMode == 3) {
            message = new Message(4502, 45);
        } else if (selectedMode == 5) {
            message = new Message(4701, 47);
        } else if (selectedMode == 4) {
            message = new Message(4601, 46);
        } else if (selectedMode == 6) {
            message = new Message(3702, 40);
        }

        MessageWriter.writeString(target, message);
        MessageSender.send(message);
    }

    /**
     * Shows the clock table; Ready is shown while any user with role 0 is not ready.
     */
    public final void showCardGame(ClockState clock) {
        active = true;
        playing = true;
        screenMode = 3;
        this.clear();
        this.addItem(clock);
        this.focus(clock);
        inviteInput = this.createInviteInput((byte) 3, ScreenManager.selectedItemList);
        chatInput = this.createChatInput((byte) 3, ScreenManager.selectedItemList);
        menuItems.removeAllElements();
        MenuCommand chatItem = new MenuCommand("Chat", new ClockChatAction(this));
        MenuCommand inviteItem = new MenuCommand(Strings.invite(), new TableInviteAction(this));
        backItem = new MenuCommand(Strings.back(), new ClockBackAction(this));
        menuItems.addElement(chatItem);
        menuItems.addElement(new MenuCommand(Strings.members(), new ClockMembersAction(this)));
        // Invite is offered only to a role 0 user while the list has at most one entry.
        if (ClockState.getCurrentItem().role == 0 && ClockState.items.size() <= 1) {
            menuItems.addElement(inviteItem);
        }

        this.leftCommand = new MenuCommand(Strings.menu(), new ClockMenuAction(this));

        for (int index = 0; index < ClockState.items.size(); index++) {
            ChatUser user;
            // Ready is set once at most, on the first role 0 user found not ready.
            if (!(user = (ChatUser) ClockState.items.elementAt(index)).ready && user.role == 0) {
                this.setState(4505);
                break;
            }
        }

        this.rightCommand = backItem;
    }

    /**
     * Sets the middle command for codes 4505, 4507, 4509 and 4511; other codes leave it as it was.
     */
    public final void setState(int code) {
        switch (code) {
            case 4505:
                this.centerCommand = new MenuCommand(Strings.ready(), new ClockReadyAction(this));
                return;
            case 4507:
                this.centerCommand = new MenuCommand(Strings.code4507Label(), new ClockDiscardAction(this));
                return;
            case 4509:
                this.centerCommand = new MenuCommand(Strings.code4509Label(), new ClockDrawAction(this));
                return;
            case 4511:
                this.centerCommand = new MenuCommand(Strings.code4511Label(), new ClockMeldAction(this));
                // Same effect as the returns above, since nothing follows the switch.
                break;
            default:
                break;
        }
    }

    /**
     * True shows an abort command; false restores the shared back command.
     */
    public final void setTurn(boolean enabled) {
        if (enabled) {
            this.rightCommand = new MenuCommand(Strings.abort(), new ClockAbortAction(this));
            return;
        }

        this.rightCommand = backItem;
    }

    /**
     * Shows the config table, with the same invite and ready rules as the clock table.
     */
    public final void showScoreGame(Config config) {
        active = true;
        playing = true;
        screenMode = 5;
        this.clear();
        this.addItem(config);
        this.focus(config);
        inviteInput = this.createInviteInput((byte) 5, ScreenManager.selectedPlayers);
        chatInput = this.createChatInput((byte) 5, ScreenManager.selectedPlayers);
        menuItems.removeAllElements();
        MenuCommand chatItem = new MenuCommand("Chat", new ConfigChatAction(this));
        MenuCommand inviteItem = new MenuCommand(Strings.invite(), new TableInviteAction(this));
        backItem = new MenuCommand(Strings.back(), new ConfigBackAction(this));
        menuItems.addElement(chatItem);
        menuItems.addElement(new MenuCommand(Strings.members(), new ConfigMembersAction(this)));
        // Uses Config.players for both the size test and the ready check below.
        if (Config.getCurrentItem().role == 0 && Config.players.size() <= 1) {
            menuItems.addElement(inviteItem);
        }

        this.leftCommand = new MenuCommand(Strings.menu(), new ConfigMenuAction(this));
        // The right command is set before the loop here because the loop can return early.
        this.rightCommand = backItem;

        for (int index = 0; index < Config.players.size(); index++) {
            ChatUser user;
            if (!(user = (ChatUser) Config.players.elementAt(index)).ready && user.role == 0) {
                // Returns at the first role 0 user found not ready.
                this.setDialItem(4704);
                return;
            }
        }
    }

    /**
     * The code is not used; the Ready command is always set.
     */
    public final void setDialItem(int code) {
        this.centerCommand = new MenuCommand(Strings.ready(), new ConfigReadyAction(this));
    }

    /**
     * Shows the board table; invite is offered while at most one player is present.
     */
    public final void openGame(GoBoard board) {
        active = true;
        playing = true;
        screenMode = 4;
        this.clear();
        this.addItem(board);
        this.focus(board);
        inviteInput = this.createInviteInput((byte) 4, ScreenManager.selectedRemote);
        chatInput = this.createChatInput((byte) 4, ScreenManager.selectedRemote);
        menuItems.removeAllElements();
        MenuCommand chatItem = new MenuCommand("Chat", new GoChatAction(this));
        MenuCommand inviteItem = new MenuCommand(Strings.invite(), new TableInviteAction(this));
        menuItems.addElement(chatItem);
        if (GoBoard.players.size() <= 1) {
            menuItems.addElement(inviteItem);
        }

        this.leftCommand = new MenuCommand(Strings.menu(), new GoMenuAction(this));
        backItem = new MenuCommand(Strings.back(), new GoLeaveAction(this));
        this.rightCommand = backItem;
        // findCurrentPlayer() must return a non-null user.
        if (!GoBoard.findCurrentPlayer().ready) {
            this.centerCommand = new MenuCommand(Strings.ready(), new GoReadyAction(this));
        }
    }

    /**
     * Package access for other classes that need the current invite field.
     */
    static TextInputScreen getInput() {
        return inviteInput;
    }

    /**
     * Package access so other classes can reapply the content offset.
     */
    static void resetSize(GameLobbyScreen screen) {
        screen.resetHeight();
    }

    /**
     * Nulls all static state; cinitclone() must run before the shared menus are used again.
     */
    public static void clears() {
        active = false;
        counter = 0;
        currentUser = null;
        savedX = 0;
        savedY = 0;
        inviteInput = null;
        inputDisabled = false;
        chatInput = null;
        instance = null;
        settingsItem = null;
        settingsEntries = null;
        firstSettingItem = null;
        secondSettingItem = null;
        thirdSettingItem = null;
        playing = false;
        screenMode = 0;
        currentHost = null;
        roomName = null;
        roomId = null;
        menuItems = null;
        menuOpen = false;
        playerItems = null;
        playerMenuItem = null;
        backItem = null;
    }
}
