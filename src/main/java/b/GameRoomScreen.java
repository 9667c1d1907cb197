/*
 * Shows one card-game room: its seats, each seat's ready state, the dealt cards, a centred balance
 * line and context softkeys. Each room event handler (setRoom, addPlayer, setBet, markReady,
 * markUnready, dealCards, showMessage) checks the room id where it takes one, updates the seats
 * and the static menuState, and then calls buildMenu. buildMenu turns menuState into softkey
 * commands and the options menu. paint lays the seats out relative to the local player's seat.
 * Small Action classes hold this screen and call back into it, reaching its private fields through
 * the static getters.
 */
package b;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRoomScreen extends Screen
{
    /**
     * Index into seats, in Vector order, that paint marks with a small red square while kicked is
     * true.
     */
    public int extra;
    /**
     * 0 before dealing and 1 after dealCards; confirmLeave and ReportNotReadyAction branch on it,
     * and leaving sends it.
     */
    public int phase;
    public boolean ready;
    public boolean kicked;
    Vector seats;
    /**
     * Matches seats.size() after setRoom or addPlayer; paint iterates this many seats.
     */
    private int seatCount;
    /**
     * Every handler that takes a room id ignores events for any other id.
     */
    public String roomId;
    /**
     * Seat number (entry.count) of the room owner, fixed in setRoom; every owner test looks the
     * seat up by this number, so a seated entry must carry it.
     */
    public int ownerSeat;
    /**
     * Number drawn beside the ownerName seat while it is positive and phase is 1.
     */
    public int extra3;
    /**
     * Set by dealCards; updateButtons compares the local player against it to choose which button
     * row to show.
     */
    public String ownerName;
    private long balance;
    /**
     * Index into the local seat's cards under the hand cursor; paint offsets the cursor 10 px per
     * index, which matches the card spacing set in dealCards.
     */
    public int selectedCard;
    /**
     * Static layout, filled by cinitclone from the screen size and zeroed by clears.
     */
    private static int hostButtonX;
    private static int joinButtonX;
    private static int buttonRowY;
    private Drawing joinButton;
    private Drawing chatButton;
    private Drawing hostButton1;
    private Drawing hostButton2;
    private Drawing hostButton3;
    /**
     * Static, so it is shared by every room screen; buildMenu handles states 1 to 5, and any other
     * value (0, 6, 7, 8) leaves the previous softkeys in place.
     */
    private static int menuState;
    /**
     * Focus home: removeButton returns focus here after a text field closes.
     */
    private final InputBox titleBox;
    private TextInputScreen chatButtonField;
    private TextInputScreen editButton;
    /**
     * Options list (kick, edit, leave), rebuilt only in menu states 1 and 2 and opened from the
     * centre softkey.
     */
    private Menu menu;
    /**
     * Cursor image drawn under the selected card during card selection (state 3).
     */
    private Image handImage;
    private Vector menuItems;

    public GameRoomScreen()
    {
        extra = 1;
        phase = 0;
        ready = false;
        kicked = false;
        extra3 = 0;
        selectedCard = 0;
        title = Strings.roomTitle();
        titleBox = new InputBox("");
        titleBox.focusable = true;
        addItem(titleBox);
        focus(titleBox);
        // If CardView.loadImages throws, the offsets below are not applied and handImage stays
        // null; the trace is only printed.
        try
        {
            CardView.loadImages();
            CardView.shadowOffsetX = 6;
            CardView.shadowOffsetY = 8;
            CardView.valueOffsetX = 6;
            CardView.valueOffsetY = 21;
            if(handImage == null)
                handImage = Image.createImage("/hand.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        editButton = new TextInputScreen("", 9, 1);
        editButton.setInputMode(1);
        editButton.showFocus = false;
        // Both text fields share this rectangle, at y = screenHeight - fsHeight - 2*fontHeight -
        // 10; with 320, 20 and a 14 px font that is 320 - 20 - 28 - 10 = 262, with height 20.
        editButton.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
        // The edit field gets its right command only when EditNumberAction opens it.
        editButton.leftCommand = new MenuCommand(Strings.backLabel(), new RoomBackAction(this));
        chatButtonField = new TextInputScreen("", 100, 0);
        chatButtonField.showFocus = false;
        chatButtonField.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) - 10, Screen.screenWidth - 1, TextUtil.fontHeight + 6);
        chatButtonField.leftCommand = new MenuCommand(Strings.backLabel(), new HideChatAction(this));
        chatButtonField.rightCommand = new MenuCommand(Strings.inviteLabel(), new SendInviteAction(this));
    }

    /**
     * Replaces all seats with one SeatSlot per entry, each with an empty card list, records the
     * owner seat, and shows the waiting softkeys (state 2); any previous seats and cards are
     * dropped.
     */
    public final void setRoom(StoredSetting storedsetting[], String s, long l, String s1)
    {
        seats = new Vector();
        roomId = s;
        balance = l;
        seatCount = storedsetting.length;
        for(int i = 0; i < seatCount; i++)
        {
            SeatSlot seatslot = new SeatSlot(this, storedsetting[i]);
            seatslot.tokens = new Vector();
            seats.addElement(seatslot);
        }

        // s1 must name one of the entries, otherwise findSeatByName returns null and this line
        // throws NullPointerException.
        ownerSeat = findSeatByName(s1).entry.count;
        menuState = 2;
        buildMenu();
    }

    /**
     * Appends a newcomer who starts not ready; i becomes the entry priority, which picks the
     * avatar, and j becomes its seat number.
     */
    public final void addPlayer(String s, String s1, long l, int i, int j)
    {
        if(s.equals(roomId))
        {
            StoredSetting storedsetting = new StoredSetting();
            storedsetting.name = s1;
            storedsetting.timestamp = l;
            storedsetting.priority = i;
            storedsetting.count = j;
            storedsetting.active = false;
            SeatSlot seatslot = new SeatSlot(this, storedsetting);
            seatslot.tokens = new Vector();
            seats.addElement(seatslot);
            seatCount = seats.size();
            // State 1 only appears once every other seat is ready, so a new unready player sends
            // the owner back to state 2.
            if(AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name) && menuState == 1)
            {
                menuState = 2;
                buildMenu();
            }
        }
    }

    /**
     * Stores the new balance and clears the ready flag of every seat whose name differs from the
     * owner seat's, so all other players must ready again.
     */
    public final void setBet(String s, long l)
    {
        if(s.equals(roomId))
        {
            balance = l;
            for(int i = 0; i < seats.size(); i++)
            {
                SeatSlot seatslot = (SeatSlot)seats.elementAt(i);
                if(!seatslot.entry.name.equals(findSeatByPosition(ownerSeat).entry.name))
                {
                    seatslot.entry.active = false;
                    // This is set whenever a non-owner seat exists, whoever the local player is;
                    // buildMenu runs once per seat.
                    menuState = 2;
                }
                buildMenu();
            }

            if(AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                menuState = 2;
                buildMenu();
            }
            return;
        }
    }

    /**
     * Sets the named seat ready, then offers the owner the start command (state 1) once every seat
     * other than the owner's is ready.
     */
    public final void markReady(String s, String s1)
    {
        if(s.equals(roomId))
        {
            for(int i = 0; i < seats.size(); i++)
            {
                SeatSlot seatslot = (SeatSlot)seats.elementAt(i);
                if(s1.equals(seatslot.entry.name))
                {
                    seatslot.entry.active = true;
                    buildMenu();
                }
            }

            GameRoomScreen gameroomscreen = this;
            boolean flag = true;
            // Example: owner at 0, seat 1 ready, seat 2 not ready: the loop stops at seat 2 and
            // flag becomes false. With only the owner seated, nothing fails and flag stays true.
            for(int j = 0; j < gameroomscreen.seats.size(); j++)
                if(((SeatSlot)gameroomscreen.seats.elementAt(j)).entry.count != gameroomscreen.ownerSeat && !((SeatSlot)gameroomscreen.seats.elementAt(j)).entry.active)
                {
                    flag = false;
                    break;
                }

            boolean flag1 = flag && gameroomscreen.seats.size() > 0;
            // A screen already in state 8 keeps it.
            if(flag1 && AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name) && menuState != 8)
            {
                menuState = 1;
                buildMenu();
            }
            return;
        }
    }

    /**
     * Clears the named seat's ready flag; if the local player owns the room, the start offer is
     * withdrawn by returning to state 2.
     */
    public final void markUnready(String s, String s1)
    {
        if(s.equals(roomId))
        {
            for(int i = 0; i < seats.size(); i++)
            {
                SeatSlot seatslot = (SeatSlot)seats.elementAt(i);
                if(s1.equals(seatslot.entry.name))
                {
                    seatslot.entry.active = false;
                    buildMenu();
                }
            }

            if(AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                menuState = 2;
                buildMenu();
            }
            return;
        }
    }

    /**
     * Starts a hand: it sets phase 1, records ownerName and extra3, gives each seat two cards
     * built from the first two bytes, and enters card selection (state 3). cardBytes needs at
     * least two elements.
     */
    public final void dealCards(String s, byte cardBytes[], String s1, int i)
    {
        if(s.equals(roomId))
        {
            // Non-owners are moved to state 1 first; state 3 replaces it further down.
            if(!AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                menuState = 1;
                buildMenu();
            }
            phase = 1;
            ownerName = s1;
            extra3 = i;
            System.currentTimeMillis();
            for(int j = 0; j < seats.size(); j++)
            {
                SeatSlot seatslot = (SeatSlot)seats.elementAt(j);
                if(seatslot.entry.name.equals(AppConfig.playerName))
                {
                    for(int k = 0; k < 2; k++)
                    {
                        CardView cardview = new CardView();
                        cardview.value = cardBytes[k];
                        // Each byte splits into suit = b >> 2 and flags = b % 4; for b = 13 that
                        // gives suit 3 and flags 1. Java keeps the sign, so a negative byte gives
                        // negative parts.
                        cardview.suit = (byte)(cardBytes[k] >> 2);
                        cardview.flags = (byte)(cardBytes[k] % 4);
                        // Cards sit 10 px apart from the seat's x, at half the avatar's height.
                        cardview.setPosition(seatslot.x + k * 10, seatslot.y + (seatslot.image.getHeight() >> 1));
                        // Only the local player's cards carry a value and start unselected, so
                        // only those wait to be chosen.
                        cardview.selected = false;
                        seatslot.tokens.addElement(cardview);
                    }

                } else
                {
                    for(int l = 0; l < 2; l++)
                    {
                        CardView cardview1 = new CardView();
                        cardview1.suit = (byte)(cardBytes[l] >> 2);
                        cardview1.flags = (byte)(cardBytes[l] % 4);
                        cardview1.setPosition(seatslot.x + l * 10, seatslot.y + (seatslot.image.getHeight() >> 1));
                        // Other seats get suit and flags from the same bytes but no value, and
                        // their cards start selected.
                        cardview1.selected = true;
                        seatslot.tokens.addElement(cardview1);
                    }

                }
            }

            menuState = 3;
            // The local player must be seated, because findSeatByName returns null otherwise.
            SeatSlot seatslot1 = findSeatByName(AppConfig.playerName);
            // cursor starts on the first card not yet selected
            int firstUnselected = 0;
            for(int i1 = 0; i1 < seatslot1.tokens.size(); i1++)
                if(!((CardView)seatslot1.tokens.elementAt(i1)).selected)
                {
                    firstUnselected = i1;
                    break;
                }

            // If every card is already selected the loop never breaks and the cursor stays on 0.
            selectedCard = firstUnselected;
            buildMenu();
            return;
        }
    }

    /**
     * Runs when the local player's cards are all selected. Players other than ownerName remove the
     * button row for their seat and go to state 6. The ownerName player gets three buttons in the
     * owner seat (state 4) or two elsewhere (state 5), with focus on the first.
     */
    public final void updateButtons()
    {
        if(!AppConfig.playerName.equals(ownerName))
        {
            SeatSlot seatslot = findSeatByName(AppConfig.playerName);
            if(seatslot.entry.count == ownerSeat)
            {
                removeItem(hostButton1);
                removeItem(hostButton2);
                removeItem(hostButton3);
            } else
            {
                removeItem(joinButton);
                removeItem(chatButton);
            }
            menuState = 6;
            // State 6 has no case in buildMenu, so the current softkeys stay.
            buildMenu();
        }
        SeatSlot seatslot1 = findSeatByName(AppConfig.playerName);
        if(seatslot1.entry.name.equals(ownerName))
        {
            if(seatslot1.entry.count == ownerSeat)
            {
                // With screenWidth 240, hostButtonX is 30, which gives 60 px buttons at x 29, 90
                // and 151.
                hostButton1 = new Drawing(Strings.joinLabel(), hostButtonX - 1, buttonRowY, 60, 20);
                hostButton2 = new Drawing(Strings.hostPauseLabel(), hostButtonX + 60, buttonRowY, 60, 20);
                hostButton3 = new Drawing(Strings.hostStopLabel(), hostButtonX + 120 + 1, buttonRowY, 60, 20);
                addItem(hostButton1);
                addItem(hostButton2);
                addItem(hostButton3);
                focus(hostButton1);
                menuState = 4;
            } else
            {
                // With screenWidth 240, joinButtonX is 60, so the two buttons sit at x 60 and 120.
                joinButton = new Drawing(Strings.joinLabel(), joinButtonX, buttonRowY, 60, 20);
                chatButton = new Drawing(Strings.chatLabel(), joinButtonX + 60, buttonRowY, 60, 20);
                addItem(joinButton);
                addItem(chatButton);
                focus(joinButton);
                menuState = 5;
            }
            buildMenu();
        }
    }

    /**
     * For this room it shows s1 and s2, joined by a colon, as a notification and empties the chat
     * field.
     */
    public final void showMessage(String s, String s1, String s2)
    {
        if(s.equals(roomId))
        {
            ScreenManager.getInstance().showNotify(s1 + ": " + s2, null, 0);
            chatButtonField.setText("");
        }
    }

    /**
     * Rebuilds the softkeys from menuState; the three commands below are created on every call,
     * but only states 1 and 2 put them into a new options menu.
     */
    public final void buildMenu()
    {
        MenuCommand kickCommand = new MenuCommand("Kick", new KickAction(this));
        MenuCommand editCommand = new MenuCommand(Strings.editLabel(), new EditNumberAction(this));
        MenuCommand leaveCommand = new MenuCommand("R\u1EDDi b\u00E0n", new ConfirmLeaveAction(this));
        switch(menuState)
        {
        // Waiting: the owner gets kick (only when someone else is seated) and edit; everyone gets
        // the leave entry and Chat.
        case 2: // '\002'
            menuItems = new Vector();
            if(AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                if(seats.size() > 1)
                    menuItems.addElement(kickCommand);
                menuItems.addElement(editCommand);
            }
            menuItems.addElement(leaveCommand);
            menu = new Menu(menuItems);
            centerCommand = new MenuCommand(Strings.playersLabel(), new ShowPlayerListAction(this));
            // Non-owners toggle readiness; the label chosen here also decides which message
            // ReadyToggleAction sends.
            if(!AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                String s = "Ready";
                if(findSeatByName(AppConfig.playerName).entry.active)
                    s = "Unready";
                leftCommand = new MenuCommand(s, new ReadyToggleAction(this, s));
            } else
            {
                leftCommand = null;
            }
            rightCommand = new MenuCommand("Chat", new OpenChatMenuAction(this));
            break;

        // Everyone else is ready: the player in the owner seat gets Start, and others get a left
        // key with an empty label that does nothing.
        case 1: // '\001'
            menuItems = new Vector();
            if(AppConfig.playerName.equals(findSeatByPosition(ownerSeat).entry.name))
            {
                if(seats.size() > 1)
                    menuItems.addElement(kickCommand);
                menuItems.addElement(editCommand);
            }
            menuItems.addElement(leaveCommand);
            menu = new Menu(menuItems);
            centerCommand = new MenuCommand(Strings.playersLabel(), new ShowPlayerListMenuAction(this));
            SeatSlot seatslot = findSeatByName(AppConfig.playerName);
            if(seatslot.entry.count == ownerSeat)
                leftCommand = new MenuCommand(Strings.startLabel(), new ReportNotReadyAction(this));
            else
                leftCommand = new MenuCommand("", new NoOpAction2(this));
            rightCommand = new MenuCommand("Chat", new OpenChatAction(this));
            break;

        // Card selection: left marks the card under the cursor, right marks all cards, and centre
        // asks to leave.
        case 3: // '\003'
            centerCommand = new MenuCommand(Strings.leaveLabel(), new ConfirmLeaveAction(this));
            leftCommand = new MenuCommand(Strings.readyLabel(), new SeatReadyAction(this));
            rightCommand = new MenuCommand(Strings.allReadyLabel(), new ReadyAllAction(this));
            break;

        // Button rows from updateButtons: no left key, leave in the centre and Chat on the right.
        case 4: // '\004'
            centerCommand = new MenuCommand(Strings.leaveLabel(), new ConfirmLeaveMenuAction(this));
            leftCommand = null;
            rightCommand = new MenuCommand("Chat", new OpenChatTabAction(this));
            break;

        case 5: // '\005'
            centerCommand = new MenuCommand(Strings.leaveLabel(), new ConfirmLeaveTabAction(this));
            leftCommand = null;
            rightCommand = new MenuCommand("Chat", new OpenChatAltAction(this));
            break;
        }
    }

    /**
     * Called with phase. In phase 1 with others seated it shows a confirmation dialog whose
     * confirm sends the same message; alone in phase 1, or in phase 0, it sends roomId and phase
     * at once. Any other value does nothing.
     */
    public final void confirmLeave(int i)
    {
        if(i == 1)
            if(seats.size() > 1)
            {
                ScreenManager.getInstance().showConfirm(Strings.leaveConfirmText(), new LeaveConfirmAction(this));
            } else
            {
                MessageHelper.sendNamedInt(roomId, phase);
            }
        if(i == 0)
            MessageHelper.sendNamedInt(roomId, phase);
    }

    /**
     * Draws the cards in list order, so each later card is painted over the one before it.
     */
    public static void drawSeatTokens(Graphics g, SeatSlot seatslot)
    {
        if(seatslot.tokens.size() > 0)
        {
            for(int i = 0; i < seatslot.tokens.size(); i++)
            {
                CardView cardview = (CardView)seatslot.tokens.elementAt(i);
                cardview.drawCard(g);
            }

        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // The clip keeps seats from drawing over the softkey bar at the bottom.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight - Screen.softkeyHeight);
        GameRoomScreen gameroomscreen = this;
        // Each pass rescans all seats for the local player's seat number k, which stays 0 if the
        // player is not seated.
        for(int i = 0; i < gameroomscreen.seatCount; i++)
        {
            SeatSlot seatslot = (SeatSlot)gameroomscreen.seats.elementAt(i);
            int j = seatslot.entry.count;
            int k = 0;
            for(int l = 0; l < gameroomscreen.seats.size(); l++)
            {
                SeatSlot seatslot1 = (SeatSlot)gameroomscreen.seats.elementAt(l);
                if(AppConfig.playerName.equals(seatslot1.entry.name))
                    k = seatslot1.entry.count;
            }

            // seat position relative to the local player's seat
            j = (j - k + 5) % 5;
            // Adding 5 keeps the result in 0..4 for seat numbers 0..4; with the local player at 3,
            // seat 1 gives (1 - 3 + 5) % 5 = 3, the top-left slot. Any other result leaves x and y
            // as they were.
            switch(j)
            {
            case 0: // '\0'
                // Slot 0 holds the local player: bottom centre, which on a 240x320 screen is x 85,
                // y 198.
                seatslot.x = (Screen.screenWidth >> 1) - 35;
                seatslot.y = Screen.screenHeight - Screen.screenHeight / 3 - 16;
                break;

            case 1: // '\001'
                // Slots 1 and 2 run up the right side, and slots 3 and 4 down the left.
                seatslot.x = Screen.screenWidth - 80;
                seatslot.y = Screen.screenHeight - (Screen.screenHeight / 3 << 1);
                break;

            case 2: // '\002'
                seatslot.x = Screen.screenWidth - 80;
                seatslot.y = 10;
                break;

            case 3: // '\003'
                seatslot.x = 15;
                seatslot.y = 10;
                break;

            case 4: // '\004'
                seatslot.x = 15;
                seatslot.y = (Screen.screenHeight - (Screen.screenHeight / 3 << 1)) - 5;
                break;
            }
            // This compares the Vector index i, not the seat number, with extra.
            boolean flag = i == gameroomscreen.extra && gameroomscreen.kicked;
            g.setColor(0xff0000);
            // The box and avatar sit to the left of x by the avatar's width; anchor 20 is
            // Graphics.TOP | Graphics.LEFT.
            g.drawRoundRect(seatslot.x - seatslot.image.getWidth() - 5, seatslot.y, 80, 45, 10, 10);
            g.drawImage(seatslot.image, seatslot.x - seatslot.image.getWidth() - 3, seatslot.y + 3, 20);
            if(seatslot.entry.count == gameroomscreen.ownerSeat)
                TextUtil.drawString(g, "Chủ bàn", seatslot.x - 5, seatslot.y + 32, 0);
            TextUtil.drawString(g, seatslot.entry.name, seatslot.x, seatslot.y, 0);
            g.setColor(0);
            // The entry's timestamp field is printed with a trailing $ on the second line.
            g.drawString(seatslot.entry.timestamp + "$", seatslot.x, seatslot.y + 10, 0);
            String s = "Unready";
            if(seatslot.entry.active)
                s = "Ready";
            g.drawString(s, seatslot.x, seatslot.y + 20, 0);
            if(seatslot.entry.name.equals(gameroomscreen.ownerName) && gameroomscreen.extra3 > 0 && gameroomscreen.phase == 1)
                TextUtil.drawString(g, new StringBuffer().append(gameroomscreen.extra3).toString(), seatslot.x + 8, seatslot.y + 1, 0);
            if(flag)
            {
                g.setColor(0xff0000);
                g.drawRect(seatslot.x - 2, seatslot.y - 2, 4, 4);
            }
            drawSeatTokens(g, seatslot);
            // Hand cursor under the card at selectedCard, only on the local seat and only during
            // selection.
            if(menuState == 3 && seatslot.entry.name.equals(AppConfig.playerName))
                g.drawImage(gameroomscreen.handImage, seatslot.x + gameroomscreen.selectedCard * 10, seatslot.y + seatslot.image.getHeight(), 0);
            if(0L != 0L && menuState == 8)
            {
                long l1 = 5 - (int)(System.currentTimeMillis() / 1000L);
                if(l1 > 0L)
                {
                    String s1 = "-" + Math.abs(0L);
                    if(0L > 0L)
                        s1 = "+" + Math.abs(0L);
                    TextUtil.drawString(g, s1, seatslot.x, seatslot.y - 12, 0);
                }
            }
        }

        // Centres the balance line: x = width/2 - textWidth/2, just above the middle of the
        // screen.
        String s2 = "C\u01B0\u1EE3c:" + balance;
        TextUtil.drawString(g, s2, (Screen.screenWidth >> 1) - (TextUtil.stringWidth(s2) >> 1), (Screen.screenHeight >> 1) - 5, 0);
    }

    /**
     * Linear search by seat number; it returns null when no seat has that number, and callers read
     * .entry straight away, so the number must belong to a seated entry.
     */
    private SeatSlot findSeatByPosition(int i)
    {
        for(int j = 0; j < seats.size(); j++)
        {
            SeatSlot seatslot = (SeatSlot)seats.elementAt(j);
            if(i == seatslot.entry.count)
                return seatslot;
        }

        return null;
    }

    /**
     * Returns the first seat whose name equals s, or null; s must not be null.
     */
    public final SeatSlot findSeatByName(String s)
    {
        for(int i = 0; i < seats.size(); i++)
        {
            SeatSlot seatslot = (SeatSlot)seats.elementAt(i);
            if(s.equals(seatslot.entry.name))
                return seatslot;
        }

        return null;
    }

    /**
     * Sets the shared state without rebuilding; callers must call buildMenu themselves.
     */
    public static void setPhase(int i)
    {
        menuState = i;
    }

    public final void addButton(TextInputScreen textinputscreen)
    {
        addItem(textinputscreen);
        focus(textinputscreen);
    }

    /**
     * Takes the field off the screen, hides its focus and sends focus back to titleBox.
     */
    public final void removeButton(TextInputScreen textinputscreen)
    {
        removeItem(textinputscreen);
        textinputscreen.showFocus = false;
        focus(titleBox);
    }

    /**
     * These static accessors let the Action classes reach private fields.
     */
    static TextInputScreen getEditButton(GameRoomScreen gameroomscreen)
    {
        return gameroomscreen.editButton;
    }

    static TextInputScreen getChatField(GameRoomScreen gameroomscreen)
    {
        return gameroomscreen.chatButtonField;
    }

    static Menu getMenu(GameRoomScreen gameroomscreen)
    {
        return gameroomscreen.menu;
    }

    /**
     * Zeroes the static layout and menu state; cinitclone must run again before any buttons are
     * placed.
     */
    public static void clears()
    {
        hostButtonX = 0;
        joinButtonX = 0;
        buttonRowY = 0;
        menuState = 0;
    }

    /**
     * Centres a 180 px three-button row (hostButtonX) and a 120 px two-button row (joinButtonX),
     * 22 px above the softkey bar, so the 20 px buttons leave a 2 px gap.
     */
    public static void cinitclone()
    {
        hostButtonX = (Screen.screenWidth >> 1) - 90;
        joinButtonX = (Screen.screenWidth >> 1) - 60;
        buttonRowY = Screen.screenHeight - Screen.softkeyHeight - 22;
    }

    /**
     * Runs at class load, so Screen.screenWidth, screenHeight and softkeyHeight must already hold
     * their values.
     */
    static 
    {
        Static.regClass(18);
        cinitclone();
    }
}
