package b;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One conversation tab: a private chat (title = the buddy's id), a Yahoo chat ("Y! " + id) or a
 * conference. A header with the avatar and name, the message log, and the chat line at the bottom
 * whose right soft key sends (this action); up and down scroll the log. It also holds the state of
 * one outgoing and one incoming file transfer.
 */
public final class Chat extends Screen implements Action
{
    /** The name shown for the user's own lines; refreshProfile sets it. */
    private static String selfName;

    public String name;
    public String displayName;
    public String yahooId;
    /** Whom a leave message names: the conference id, else the buddy. */
    public String peerId;
    private boolean yahoo;
    private boolean conference;
    private Image avatar;
    public ChatLog log;
    public TextInputScreen input;
    public boolean pending;
    /** Set once the buddy went offline; a file is then not offered. */
    public boolean unavailable;

    public boolean fileTransfer;
    public boolean sending;
    public int sentBytes;
    public int sendOffset;
    /** Bytes per chunk, as the server sets it (249). */
    public int fileSize;
    private byte[] sendData;
    private String sendName;

    public String fileName;
    public boolean receiving;
    public int receivedBytes;
    public byte[] fileData;

    public Chat(String name, boolean yahoo, boolean conference, Image avatar)
    {
        this.title = name;
        this.name = name;
        this.displayName = name;
        this.peerId = name;
        this.yahoo = yahoo;
        this.conference = conference;
        this.avatar = avatar;
        this.gridMode = true;
        // The chat line sits fontHeight + 8 above the soft keys and is fontHeight + 6 tall,
        // leaving a 2 px gap below; fontHeight 14 puts it 22 px up.
        int bottom = Screen.contentHeight - Screen.softkeyHeight;
        input = new TextInputScreen("", 100, 0);
        input.setBounds(0, bottom - TextUtil.fontHeight - 8, Screen.contentWidth - 1, TextUtil.fontHeight + 6);
        input.rightCommand = new MenuCommand(Strings.sendLabel(), this);
        log = new ChatLog();
        // The log runs from below the header to 2 px above the chat line, so the input must get
        // its bounds first.
        log.setBounds(0, headerHeight(), Screen.contentWidth, input.top - headerHeight() - 2);
        leftCommand = new MenuCommand(Strings.menuLabel(), new ChatMenuAction(this, 0));
        addItem(log);
        addItem(input);
        focus(input);
    }

    /**
     * The taller of the font and the avatar, plus 4 px; a 20 px avatar with a 14 px font gives 24.
     */
    private int headerHeight()
    {
        int h = TextUtil.fontHeight;
        if(avatar != null && avatar.getHeight() > h)
        {
            h = avatar.getHeight();
        }
        return h + 4;
    }

    /**
     * A non-numeric id throws in parseInt and is ignored, keeping the old avatar; the log is
     * resized either way, since the header height may change.
     */
    public final void setAvatar(String id)
    {
        try
        {
            avatar = ImageCache.getImage(Integer.parseInt(id));
        }
        catch(Exception e)
        {
        }
        log.setBounds(0, headerHeight(), Screen.contentWidth, input.top - headerHeight() - 2);
    }

    /**
     * The own name for the chat lines: the nickname of the profile, else the login id.
     */
    public static void refreshProfile()
    {
        // An empty nickname counts as none, so self() falls back to the login id.
        selfName = AppConfig.nickname != null && !AppConfig.nickname.equals("") ? AppConfig.nickname : null;
    }

    private static String self()
    {
        return selfName != null ? selfName : AppConfig.userName;
    }

    /**
     * The send command: an empty line sends nothing. A conference line goes as 1005 (conference
     * id, sender, text, the form the server relays), a Yahoo line as 3 on kind 20, else as 3
     * (recipient, sender, text); the line is then echoed in the log.
     */
    public final void execute()
    {
        String text = input.getText();
        // Only an exactly empty line is skipped; spaces alone are still sent.
        if(text.equals(""))
        {
            return;
        }
        if(conference)
        {
            Message message = new Message(1005, 1000);
            MessageWriter.writeString(conferenceId, message);
            MessageWriter.writeString(AppConfig.userName, message);
            MessageWriter.writeString(text, message);
            MessageSender.send(message);
        }
        else
        if(yahoo)
        {
            MessageHelper.sendTriple(yahooId, CallPane.yahooUser, text, 2);
        }
        else
        {
            MessageHelper.sendTriple(name, AppConfig.userName, text, 1);
        }
        // Echoed locally under the own name even for Yahoo lines, whose sender is
        // CallPane.yahooUser.
        log.addMessage(self(), text, 0);
        log.scrollToBottom();
        input.setText("");
    }

    /**
     * Buzz: code 27 (recipient, sender), the form of the incoming buzz.
     */
    public final void buzz()
    {
        // Kind 20 and the Yahoo ids for a Yahoo tab, kind 2 and the login ids otherwise.
        Message message = new Message(27, yahoo ? 20 : 2);
        MessageWriter.writeString(yahoo ? yahooId : name, message);
        MessageWriter.writeString(yahoo ? CallPane.yahooUser : AppConfig.userName, message);
        MessageSender.send(message);
        log.addMessage(self(), Strings.buzz(), 0);
        log.scrollToBottom();
    }

    /**
     * The tab menu. Conferences have no file, call or buzz; closing one leaves it (1008).
     */
    public final Menu getMenu()
    {
        java.util.Vector items = new java.util.Vector();
        items.addElement(new MenuCommand(Strings.sendLabel(), this));
        items.addElement(new MenuCommand(Strings.emoticonLabel(), new ChatMenuAction(this, 1)));
        if(!conference)
        {
            items.addElement(new MenuCommand(Strings.buzz(), new ChatMenuAction(this, 2)));
            if(!yahoo)
            {
                items.addElement(new MenuCommand(Strings.sendFileLabel(), new BackgroundRunAction(this, false)));
                items.addElement(new MenuCommand(Strings.callLabel(), new ShowStatusAction(this)));
            }
        }
        else
        {
            // peerId is switched to the conference id only when this menu is built.
            peerId = conferenceId;
        }
        items.addElement(new MenuCommand(Strings.closeLabel(), new RemoveChatAction(this, conference)));
        return new Menu(items);
    }

    public final void markOffline()
    {
        unavailable = true;
    }

    /**
     * Keeps the file chosen in the file browser and offers it to the buddy: code 243 on kind 13
     * (file name, size, recipient), the form the server relays. Runs on the file browser's thread.
     */
    public final void attach(int size, boolean unused)
    {
        // The second argument is not used; a negative size skips reading and reports the file
        // error.
        FileBrowser browser = FileBrowser.getInstance();
        String path = browser.getSelectedPath(true);
        ScreenManager.showFullscreen();
        byte[] data = null;
        try
        {
            data = size < 0 ? null : FileAccessor.createAccessor().readFile(path);
        }
        catch(ClassNotFoundException e)
        {
        }
        // A failed read and a swallowed ClassNotFoundException both end here, with the error
        // notice and no offer.
        if(data == null)
        {
            log.addNotice(Strings.fileErrorText(), 2);
            log.scrollToBottom();
            return;
        }
        sendData = data;
        sendName = browser.getSelectedPath(false);
        fileTransfer = true;
        // Only the offer is sent here; no chunk goes out until startSending is called.
        sending = false;
        Message message = new Message(243, 13);
        MessageWriter.writeString(sendName, message);
        MessageWriter.writeInt(data.length, message);
        MessageWriter.writeString(name, message);
        MessageSender.send(message);
        log.addNotice(sendName + " (" + data.length + " bytes)...", 1);
        log.scrollToBottom();
    }

    /**
     * Sends the next chunk (239), fileSize bytes or 5120 when the server set none; the last one
     * ends the transfer.
     */
    public final void startSending()
    {
        // Nothing to send once finishSend or close has dropped the data.
        if(sendData == null)
        {
            return;
        }
        // Any fileSize under 1024, including an unset 0, falls back to 5120; a 12000-byte file
        // then goes as 5120, 5120 and 1760.
        int chunk = fileSize < 1024 ? 5120 : fileSize;
        int length = sendData.length - sendOffset;
        if(length > chunk)
        {
            length = chunk;
        }
        MessageHelper.sendBytesNamed(sendData, sendOffset, length, name);
        sendOffset += length;
        sentBytes += length;
        if(sendOffset >= sendData.length)
        {
            finishSend(0);
        }
    }

    /**
     * 0 sent, 2 stopped by the server, 3 refused by the buddy.
     */
    public final void finishSend(int code)
    {
        // Any code other than 0 and 3 is shown as a failure.
        if(code == 0)
        {
            log.addNotice(Strings.sentLabel() + sendName, 1);
        }
        else
        if(code == 3)
        {
            log.addNotice(name + Strings.declinedSuffix(), 2);
        }
        else
        {
            log.addNotice(Strings.failure(), 2);
        }
        log.scrollToBottom();
        fileTransfer = false;
        sending = false;
        sendData = null;
    }

    /**
     * Bytes past the end of fileData are dropped: with 100 allocated and 90 received, a 20-byte
     * chunk copies 10. fileData must be allocated first.
     */
    public final void appendData(byte[] data)
    {
        int length = data.length;
        if(receivedBytes + length > fileData.length)
        {
            length = fileData.length - receivedBytes;
        }
        System.arraycopy(data, 0, fileData, receivedBytes, length);
        receivedBytes += length;
    }

    /**
     * 0 received whole, 1 failed; the data of a whole file stays for saveFile.
     */
    public final void finishReceive(int code)
    {
        receiving = false;
        if(code == 0)
        {
            log.addNotice(Strings.receivedLabel() + fileName, 1);
        }
        else
        {
            fileData = null;
            log.addNotice(Strings.failure(), 2);
        }
        log.scrollToBottom();
    }

    /**
     * Asks whether to save the received file; yes asks for its name and folder (ConnectAction).
     */
    public final void saveFile(byte[] data, String sender, String fileName, boolean unused)
    {
        // The fileName parameter, not the field, is shown and passed on with the data.
        ScreenManager.getInstance().showConfirm(sender + Strings.fileOffer() + fileName + ". " + Strings.saveLabel() + "?", new ConnectAction(this, fileName, data, sender));
    }

    public final void close()
    {
        fileTransfer = false;
        receiving = false;
        sendData = null;
        fileData = null;
        log.clear();
    }

    /**
     * Empties the log and the chat line.
     */
    public static void prepareReload(Chat chat)
    {
        chat.log.clear();
        chat.input.setText("");
    }

    public static int screenId(Chat chat)
    {
        return chat.typeId;
    }

    public final void paint(Graphics graphics)
    {
        int y = Screen.contentY + 2;
        int x = 4;
        if(avatar != null)
        {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(avatar, x, y, 20);
            x += avatar.getWidth() + 4;
        }
        graphics.setColor(Colors.header());
        TextUtil.drawString(graphics, displayName, x, y, 0);
        super.paint(graphics);
    }

    public final boolean handleInput(boolean[] keys, boolean[] held, int[] codes)
    {
        // The keys still reach super after scrolling, so the focused chat line sees them too.
        if(keys[12])
        {
            log.scroll(-1);
        }
        else
        if(keys[13])
        {
            log.scroll(1);
        }
        return super.handleInput(keys, held, codes);
    }
}
