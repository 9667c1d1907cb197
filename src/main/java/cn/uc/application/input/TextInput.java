/*
 * Provides a single shared text editor for page form fields, with two front ends: an inline box
 * drawn over the page and fed by keypad multi-tap, and a full-screen LCDUI TextBox, plus a
 * clipboard list screen. showAt saves the window's soft keys and menu, sizes the box from the
 * focused node and scrolls the page to it. handleKey, dispatchCommand and handleCommand then edit
 * the shared StringBuffer and caret, paint and paintCaret draw them, and close commits the text to
 * the page and restores what showAt saved. blinkCursor is an endless loop that ends pending
 * multi-tap characters after idle periods and blinks the caret; while the box is hidden it waits
 * on this object, which showAt notifies. open and commandAction drive the TextBox and clipboard
 * screens, using the history stack to return to the previous screen.
 */
package cn.uc.application.input;

import b.Static;
import files.application.app.AppSettings;
import files.application.app.BackgroundJob;
import files.application.app.StringTable;
import app.html.LayoutBox;
import app.html.Page;
import browser.platform.ChoiceList;
import browser.platform.DevicePlatform;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import b.cn.uc.util.TextUtil;

import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Receives the commands of every TextBox and list screen it creates, since each one registers this
 * object as its listener.
 */
public final class TextInput implements CommandListener {
    /**
     * Bit 1 marks the inline box as shown: showAt sets it, close resets the whole byte to 0, and
     * isVisible tests it.
     */
    private byte flags = (byte) 0;
    /**
     * 1 while the character before the caret is a multi-tap letter that further presses of the
     * same key may still replace; 0 once it is final. Every assignment in this class uses only
     * these two values.
     */
    private byte caseMode = (byte) 0;
    /**
     * Insertion index into text, kept between 0 and text.length(); showAt and setText put it at
     * the end.
     */
    private int caretPos = 0;
    /**
     * Horizontal pixel shift applied to the text in paint so the caret stays within the box; 0
     * when the text before the caret fits.
     */
    private int scrollOffset = 0;
    private Thread cursorThread;
    private StringBuffer text;
    private Menu optionMenu;
    private MenuItem clearCommand;
    private MenuItem backspaceCommand;
    private MenuItem okSoftKey;
    /**
     * Screen rectangle of the inline box as x, y, width, height, set by showAt and dropped by
     * close.
     */
    private short[] bounds;
    private int fontId;
    /**
     * Raw key of the previous handleKey call; a different key starts a new multi-tap cycle.
     */
    private int lastKey;
    /**
     * One-element counter of presses on the current key, taken modulo the key's row length to pick
     * the multi-tap letter.
     */
    private short[] keyIndex;
    /**
     * Counts blinkCursor passes without a key; handleKey resets it to 0.
     */
    private byte idleTicks;
    /**
     * Toggled between -1 and 1 by blinkCursor; paint draws the caret line only at 1.
     */
    private int cursorVisible;
    /**
     * Result of the page scroll call in showAt, returned by isEnabled.
     */
    private boolean visible;
    private boolean keyChanged;
    /**
     * Row n lists the characters for digit key n in order, ending with the digit itself; built in
     * cinitclone.
     */
    private static char[][] lowerKeyTable;
    private static char[][] upperKeyTable;
    private int maxLength;
    /**
     * Constraint word passed to the full-screen TextBox; 65536 (TextField.PASSWORD) also makes
     * paint show asterisks.
     */
    private int inputMode;
    /**
     * 0 selects lowerKeyTable, 1 selects upperKeyTable; handleCommand(4) toggles it.
     */
    private byte letterCase;
    /**
     * Commands of the full-screen TextBox, created together in open when okCommand is null and
     * nulled together by clearCommands.
     */
    private Command okCommand;
    private Command optionsCommand;
    private Command clearTextCommand;
    private Command cancelCommand;
    private Command fullEditCommand;
    /**
     * Screens to return to from the clipboard screens; showClipboard and cases 602 and 604 push,
     * cases 600, 603, 605 and 606 pop.
     */
    private Stack history;
    private AppContext navigator;
    /**
     * Left and right commands and the menu of the window, saved by showAt before buildMenu
     * replaces them and restored by close.
     */
    private MenuItem savedFont;
    private MenuItem savedColor;
    private Menu savedState;
    private static TextInput instance;

    private TextInput() {
        this.cursorThread = null;
        this.text = null;
        this.optionMenu = null;
        this.clearCommand = null;
        this.backspaceCommand = null;
        this.okSoftKey = null;
        this.lastKey = 0;
        this.keyIndex = new short[]{(short) 0};
        this.idleTicks = (byte) 0;
        this.cursorVisible = -1;
        this.visible = true;
        this.keyChanged = false;
        this.letterCase = (byte) 0;
        this.history = new Stack();
        this.navigator = AppContext.getInstance();
        this.savedFont = null;
        this.savedColor = null;
        this.savedState = null;
    }

    /**
     * Returns the instance made by cinitclone, or null after clears.
     */
    public static TextInput get() {
        return instance;
    }

    public final boolean isVisible() {
        return TextUtil.hasFlag(this.flags, 1);
    }

    /**
     * Draws the inline box only while it is shown: a filled background and outline inside a clip
     * pushed for the box, the text shifted by scrollOffset, the pending multi-tap character on a
     * highlight, and the caret line. Any exception during drawing is swallowed, so popClip still
     * runs.
     */
    public final void paint(GraphicsContext gc) {
        if (isVisible()) {
            gc.pushClip();
            gc.graphics.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
            try {
                gc.setColor(16711585);
                gc.graphics.fillRect(this.bounds[0] + 1, this.bounds[1] + 1, this.bounds[2] - 2, this.bounds[3] - 2);
                gc.setColor(AppSettings.settingsValues[148]);
                gc.drawRoundedRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 0, false);
                // Left edge of the box; characters ending before it are skipped but still advance
                // charX.
                short clipRight = this.bounds[0];
                // Usable text width after the 5-pixel margins on each side.
                int dx = this.bounds[2] - 10;
                int caretWidth = 0;
                if (this.caretPos > 0) {
                    caretWidth = TextUtil.stringWidth(this.fontId, this.text.toString().substring(0, this.caretPos));
                }
                // keep the caret inside the visible part of the box
                if (this.scrollOffset + caretWidth < dx && caretWidth < dx) {
                    // If an earlier shift left the caret before the left edge, it is moved back to
                    // the edge; otherwise text that fits is drawn unshifted.
                    if (this.scrollOffset + caretWidth < 0) {
                        this.scrollOffset = -caretWidth;
                    } else if (caretWidth < dx) {
                        this.scrollOffset = 0;
                    }
                } else {
                    // The caret would pass the right margin, so the text shifts left until the
                    // caret lands dx pixels in. Example: width 100 gives dx 90; with 120 pixels
                    // before the caret, scrollOffset becomes -30, the text starts at x+5-30 and
                    // the caret sits at x+95.
                    this.scrollOffset = dx - caretWidth;
                }
                int charX = this.bounds[0] + this.scrollOffset + 5;
                int fontHeight = TextUtil.fontHeight(this.fontId);
                // Centres the text vertically: a 20-pixel box with a 14-pixel font gives
                // (20-14+1)>>1 = 3 pixels from the top.
                int caretY = this.bounds[1] + ((this.bounds[3] - fontHeight + 1) >> 1);
                // Stays at this fallback if the character before the caret is never drawn;
                // otherwise it is set from charX after that character.
                int caretX = 5;
                int len = this.text == null ? 0 : this.text.length();
                gc.setFontIndex(this.fontId);
                for (int i = 0; i < len; i++) {
                    char revealed;
                    // 65536 is TextField.PASSWORD, so masked input is drawn as asterisks.
                    if (this.inputMode == 65536) {
                        revealed = '*';
                    } else {
                        revealed = this.text.charAt(i);
                    }
                    // the character still being composed is shown even in password mode
                    if (i == this.caretPos - 1 && this.caseMode == (byte) 1) {
                        revealed = this.text.charAt(i);
                    }
                    int bx = TextUtil.charWidth(this.fontId, revealed);
                    if (charX + bx < clipRight) {
                        charX += bx;
                    } else {
                        gc.setColor(AppSettings.settingsValues[170]);
                        // The pending multi-tap character is drawn on a highlight in its own
                        // colours.
                        if (i == this.caretPos - 1 && this.caseMode == (byte) 1) {
                            gc.setColor(AppSettings.settingsValues[173]);
                            gc.graphics.fillRect(charX, caretY, bx, fontHeight);
                            gc.setColor(AppSettings.settingsValues[171]);
                            revealed = this.text.charAt(i);
                        }
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the top is shifted by this
                        // font's entry in TextUtil.baselineOffsets.
                        gc.graphics.drawChar(revealed, charX, caretY + TextUtil.baselineOffsets[this.fontId], 20);
                        charX += bx;
                        if (i == this.caretPos - 1) {
                            caretX = charX - 1;
                        }
                    }
                }
                // With the caret at the start, it is placed at the left margin regardless of
                // scrolling.
                if (this.caretPos == 0) {
                    caretX = this.bounds[0] + 5;
                }
                caretX++;
                // The caret line is hidden while a multi-tap character is pending, since that
                // character is already highlighted.
                if (this.caseMode != (byte) 1 && this.cursorVisible == 1) {
                    gc.setColor(AppSettings.settingsValues[186]);
                    gc.graphics.drawLine(caretX, caretY, caretX, caretY + fontHeight);
                }
            } catch (Throwable th) {
            }
            gc.popClip();
        }
    }

    /**
     * Rebuilds the option menu with ids 1 to 5, the same values handleCommand switches on; the
     * case entry's label depends on letterCase, so a toggle rebuilds the menu. The three soft-key
     * items are created only when null: close nulls clearCommand and backspaceCommand, but
     * okSoftKey lives across sessions. updateSoftKeys then installs the pair that matches the
     * current text.
     */
    private void buildMenu() {
        if (this.optionMenu != null) {
            this.optionMenu.clear();
        }
        this.optionMenu = new Menu(5, -119, this.navigator);
        this.optionMenu.addItem(StringTable.get(145), (byte) 1, null);
        this.optionMenu.addItem(StringTable.get(381), (byte) 2, null);
        this.optionMenu.addItem(StringTable.get(13), (byte) 3, null);
        this.optionMenu.addItem(StringTable.get(this.letterCase == (byte) 1 ? 411 : 410), (byte) 4, null);
        this.optionMenu.addItem(StringTable.get(18), (byte) 5, null);
        if (this.okSoftKey == null) {
            this.okSoftKey = new MenuItem(StringTable.get(3), (short) -1);
        }
        if (this.clearCommand == null) {
            this.clearCommand = new MenuItem(StringTable.get(18), (short) -1);
        }
        this.navigator.getWindow().setMenu(this.optionMenu);
        if (this.backspaceCommand == null) {
            this.backspaceCommand = new MenuItem(StringTable.get(8), (short) -1);
        }
        updateSoftKeys();
    }

    /**
     * Forgets the TextBox commands so that the next open creates a fresh set.
     */
    private void clearCommands() {
        this.okCommand = null;
        this.optionsCommand = null;
        this.clearTextCommand = null;
        this.cancelCommand = null;
        this.fullEditCommand = null;
    }

    /**
     * Runs an option-menu action by id: 1 commits and closes, 2 opens the clipboard, 3 moves the
     * text to a full-screen TextBox with the same length and constraints, 4 toggles letter case
     * and rebuilds the menu to relabel it, 5 empties the text and 6 deletes one character. Other
     * ids do nothing.
     */
    public final void handleCommand(int input) {
        switch (input) {
            case 1:
                close();
                return;
            case 2:
                showClipboard();
                return;
            case 3:
                open(this.text.toString(), this.maxLength, this.inputMode);
                return;
            case 4:
                if (this.letterCase == (byte) 0) {
                    this.letterCase = (byte) 1;
                } else {
                    this.letterCase = (byte) 0;
                }
                buildMenu();
                return;
            case 5:
                setText("");
                return;
            case 6:
                deleteChar();
                break;
        }
    }

    /**
     * Replaces the whole buffer, moves the caret to the end and ends any pending multi-tap
     * character, then refreshes the soft keys, since an empty or non-empty text decides the
     * right-hand command.
     */
    private void setText(String str) {
        this.text.setLength(0);
        this.text.append(str);
        this.caretPos = this.text.length();
        this.caseMode = (byte) 0;
        updateSoftKeys();
        this.navigator.refresh();
    }

    /**
     * Delivers edited text and returns to the main screen. When the full-screen TextBox is current
     * and the inline box is still shown, the text goes back into the inline buffer so editing
     * continues there; otherwise it becomes the value of the page's focused element.
     */
    private void commitText(String value) {
        if (this.navigator.display.getCurrent() instanceof TextBox) {
            if (isVisible()) {
                setText(value);
            } else {
                this.navigator.getWindow().getPage().setFocusValue(value.toCharArray());
            }
            this.navigator.showMainScreen();
            return;
        }
        this.navigator.getWindow().getPage().setFocusValue(value.toCharArray());
        this.navigator.showMainScreen();
    }

    /**
     * Handles navigation and confirm codes after translateKey and returns false for any other
     * code, so handleKey can treat it as text. Codes 2 and 5 move the caret one step and wrap: on
     * "abc" with the caret at 0, code 2 moves it to 3, and at 3 code 5 moves it to 0. Codes 1, 6,
     * 8, 10 and 13 close the box, committing the text; 42 opens the full-screen editor. Any
     * handled key ends a pending multi-tap character.
     */
    private boolean handleEditKey(int key) {
        // The first switch only filters: codes not listed here are left to the caller.
        switch (key) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 10:
            case 13:
            case 42:
                break;
            default:
                return false;
        }
        switch (key) {
            case 1:
            case 6:
                close();
                break;
            case 2:
            case 5:
                if (key == 2) {
                    this.caretPos--;
                    if (this.caretPos < 0) {
                        this.caretPos = this.text.length();
                    }
                } else {
                    this.caretPos++;
                    if (this.caretPos > this.text.length()) {
                        this.caretPos = 0;
                    }
                }
                this.caseMode = (byte) 0;
                break;
            case 8:
            case 10:
            case 13:
                handleCommand(1);
                this.caseMode = (byte) 0;
                break;
            case 42:
                handleCommand(3);
                break;
        }
        this.caseMode = (byte) 0;
        this.navigator.repaint();
        return true;
    }

    /**
     * Entry point for key events while the inline box is shown; easyKey values other than 1 and 2
     * only cause the final repaint. Deletion codes are handled first, then soft keys and keys for
     * an open menu go to the navigator, then caret and confirm codes go to handleEditKey, and the
     * rest become text. A new key code starts a new multi-tap cycle; the same code again replaces
     * the pending character with the next one in its table row.
     */
    public final void handleKey(int eventType, int easyKey) {
        // Computed before lastKey is overwritten; true when this key differs from the previous
        // one.
        boolean selectKey = this.lastKey != eventType;
        // Any key restarts the idle count that blinkCursor uses to end a pending character.
        this.idleTicks = (byte) 0;
        this.keyChanged = this.lastKey != eventType;
        this.lastKey = eventType;
        int i = this.navigator.translateKey(eventType, false);
        // While the right soft key shows clearCommand, code -7 is remapped to -8 so it deletes
        // like the delete codes below.
        if (i == -7 && this.navigator.getWindow().getActiveCommand() == this.clearCommand) {
            i = -8;
        }
        switch (easyKey) {
            case 1:
            case 2:
                // When the right soft key shows backspaceCommand, a held key's repeat (easyKey 2) is
                // dropped. The press has already closed the input through dispatchCommand.
                if (easyKey == 2 && i == -7 && this.navigator.getWindow().getActiveCommand() == this.backspaceCommand) {
                    return;
                }
                if (i == -8 || i == 127) {
                    deleteChar();
                    break;
                }
                boolean z;
                // Soft-key codes, and any key arriving while the window menu is active, go to the
                // navigator and are not inserted.
                if (i == -6 || i == -7 || this.navigator.getWindow().getMenu().active == (byte) 1) {
                    this.navigator.dispatchKey(i);
                    z = true;
                } else {
                    z = false;
                }
                if (!(z || handleEditKey(i))) {
                    // Length gate: below maxLength any key may add; at maxLength only another
                    // press of the same key may cycle the pending last character. Example:
                    // maxLength 3 and "ab" plus a pending 'c' from key 2; pressing 2 again gives
                    // '2', while pressing 3 is refused and ends the pending character.
                    if (this.text.length() <= this.maxLength && (this.text.length() != this.maxLength || this.caseMode != (byte) 0)
                            && (this.text.length() != this.maxLength || !this.keyChanged)) {
                        // ASCII codes for '0' to '9'; any other printable ASCII from space to '~'
                        // counts as a literal character.
                        boolean numberPressed = i >= 48 && i < 58;
                        boolean validChar = !numberPressed && i >= 32 && i <= 126;
                        if (numberPressed || validChar) {
                            // digits are entered as-is on devices with a full keyboard
                            boolean literalChar = validChar || (numberPressed && DevicePlatform.hasCapability6());
                            char[][] table = this.letterCase == (byte) 0 ? lowerKeyTable : upperKeyTable;
                            if (easyKey != 1 && !literalChar) {
                                // held key: jump to the digit at the end of the key's letters
                                if (easyKey == 2 && this.caseMode == (byte) 1) {
                                    // The last entry of the key's row is the digit itself, for
                                    // example '2' for key 2.
                                    char defaultChar = table[i - 48][table[i - 48].length - 1];
                                    char startingChar = this.text.charAt(this.caretPos - 1);
                                    this.text.setCharAt(this.caretPos - 1, defaultChar);
                                    updateSoftKeys();
                                    // Dirty flags are raised only when the held key actually
                                    // changed the character.
                                    if (startingChar != defaultChar) {
                                        this.navigator.dirtyFlags |= 516;
                                    }
                                    this.caseMode = (byte) 1;
                                }
                            } else {
                                // A new key starts its cycle at the row's first entry.
                                if (selectKey) {
                                    this.keyIndex[0] = (short) 0;
                                }
                                // multi-tap: each press of the same key cycles through its letters
                                char c = literalChar ? (char) i : table[i - 48][this.keyIndex[0]++ % table[i - 48].length];
                                // Masks the counter to 0..127 so it never overflows the short.
                                this.keyIndex[0] &= 127;
                                // The first press inserts at the caret and advances it; later
                                // presses of the same key overwrite the character before the
                                // caret. Key 2 in lower case pressed five times gives 'a', 'b',
                                // 'c', '2', then 'a' again.
                                if (this.caseMode == (byte) 1 && !selectKey && !literalChar) {
                                    this.text.setCharAt(this.caretPos - 1, c);
                                } else if (this.text.length() < this.maxLength) {
                                    this.text.insert(this.caretPos, c);
                                    this.caretPos++;
                                    this.keyChanged = false;
                                }
                                // Literal characters are final at once; multi-tap letters stay
                                // pending until another key, a delete or idle time ends them.
                                this.caseMode = literalChar ? (byte) 0 : (byte) 1;
                                updateSoftKeys();
                                this.navigator.dirtyFlags |= 516;
                            }
                            this.navigator.repaint();
                        }
                        break;
                    }
                    // Refused at maxLength: the pending character ends so the next key starts
                    // fresh.
                    this.caseMode = (byte) 0;
                }
                break;
            default:
                break;
        }
        this.navigator.repaint();
    }

    /**
     * Handles commands from every screen this class creates. MenuItem ids 600 to 606 come from the
     * clipboard list and its entry editor, and the method returns after handling them; plain
     * Commands are then matched by identity against the five TextBox commands from open. An
     * exception in the first part shows the main screen and still falls through to the second
     * part.
     */
    public final void commandAction(Command command, Displayable displayable) {
        try {
            // A List's implicit select command has an empty label and the SCREEN type (1); it is
            // replaced by the list's own selectCommand unless the list's mode is 2.
            if (command.getLabel().length() == 0 && command.getCommandType() == 1 && (displayable instanceof ChoiceList)
                    && ((ChoiceList) displayable).mode != (byte) 2) {
                command = ((ChoiceList) displayable).selectCommand;
            }
            if (command instanceof MenuItem) {
                MenuItem cmd = (MenuItem) command;
                switch (cmd.id) {
                    // Paste: inserts the selected entry into the screen beneath the list on
                    // history, either into a TextBox at its caret or into the inline buffer at
                    // caretPos.
                    case 600: {
                        List tList = (List) displayable;
                        int selected = tList.getSelectedIndex();
                        if (selected != -1) {
                            String item = (String) AppContext.clipboard.elementAt(selected);
                            Displayable prevItem = (Displayable) this.history.pop();
                            try {
                                if (prevItem instanceof TextBox) {
                                    TextBox tBox = (TextBox) prevItem;
                                    try {
                                        // Free space in the TextBox. A longer entry raises an
                                        // alert, and the TextBox is pushed back so later list
                                        // commands still find it on history.
                                        int maxSize = tBox.getMaxSize() - tBox.size();
                                        if (item.length() > maxSize) {
                                            this.navigator.showAlert(StringTable.get(127));
                                            this.history.push(prevItem);
                                            return;
                                        }
                                        tBox.insert(item, tBox.getCaretPosition());
                                    } catch (Exception e) {
                                        // If inserting at the caret throws, the entry is appended
                                        // at the end instead.
                                        tBox.setString(new StringBuffer().append(tBox.getString()).append(item).toString());
                                    }
                                } else {
                                    // Same room check for the inline buffer: with maxLength 20 and
                                    // 15 characters, a 6-character entry exceeds the 5 free and is
                                    // refused.
                                    int maxSize = this.maxLength - this.text.length();
                                    if (item.length() > maxSize) {
                                        this.navigator.showAlert(StringTable.get(127));
                                        this.history.push(prevItem);
                                        return;
                                    }
                                    this.text.insert(this.caretPos, item);
                                    this.caretPos += item.length();
                                    this.caseMode = (byte) 0;
                                }
                            } catch (Exception e2) {
                                this.navigator.showError();
                                return;
                            }
                            this.navigator.display.setCurrent(prevItem);
                            return;
                        }
                        // With no selection, the list simply returns to the previous screen.
                        this.navigator.display.setCurrent((Displayable) this.history.pop());
                        return;
                    }
                    // Removes the entry from both AppContext.clipboard and the list so their
                    // indices stay aligned.
                    case 601: {
                        int selected = ((List) displayable).getSelectedIndex();
                        if (selected != -1) {
                            AppContext.clipboard.removeElementAt(selected);
                            ((List) displayable).delete(selected);
                            return;
                        }
                        break;
                    }
                    // Clear all: the list is pushed before a confirmation whose answer goes to
                    // navigator.dialogListener; an empty clipboard does nothing.
                    case 602:
                        if (!AppContext.clipboard.isEmpty()) {
                            this.history.push((List) displayable);
                            TextUtil.showConfirm(this.navigator.display, StringTable.get(143), displayable, 0, 0,
                                    this.navigator.dialogListener);
                            return;
                        }
                        break;
                    case 603:
                        // Back: returns to the screen that showClipboard saved.
                        this.navigator.display.setCurrent((Displayable) this.history.pop());
                        return;
                    // Opens the selected entry in a TextBox titled with its index, sized to the
                    // entry plus 512 characters but no more than the platform cacheSize. The list
                    // is pushed so that 605 and 606 can return to it.
                    case 604: {
                        int selected = ((List) displayable).getSelectedIndex();
                        if (selected == -1) {
                            this.navigator.showAlert(StringTable.get(73));
                            return;
                        }
                        this.history.push(displayable);
                        String item = (String) AppContext.clipboard.elementAt(selected);
                        String title = new StringBuffer().append("[").append(selected).append("]").toString();
                        TextBox viewTexts = new TextBox(title, item, Math.min(item.length() + 512, DevicePlatform.getInstance().cacheSize), 0);
                        viewTexts.addCommand(new MenuItem(StringTable.get(28), (short) 605));
                        viewTexts.addCommand(new MenuItem(StringTable.get(8), (short) 606, 3, 3));
                        viewTexts.setCommandListener(this);
                        this.navigator.display.setCurrent(viewTexts);
                        return;
                    }
                    // Saves the edited entry: an empty text deletes it; otherwise the clipboard
                    // entry is replaced and the list label is cut to 100 characters, as in
                    // showClipboard.
                    case 605: {
                        TextBox eOb = (TextBox) displayable;
                        String str = eOb.getTitle();
                        String enterStr = eOb.getString();
                        // the title holds the entry's index as "[n]"
                        int selInd = Integer.parseInt(str.substring(1, str.length() - 1));
                        List mItem = (List) this.history.pop();
                        if (TextUtil.isEmpty(enterStr)) {
                            AppContext.clipboard.removeElementAt(selInd);
                            mItem.delete(selInd);
                        } else {
                            AppContext.clipboard.setElementAt(enterStr, selInd);
                            if (enterStr.length() > 100) {
                                enterStr = enterStr.substring(0, 100);
                            }
                            mItem.set(selInd, enterStr, null);
                        }
                        this.navigator.display.setCurrent(mItem);
                        return;
                    }
                    case 606:
                        this.navigator.display.setCurrent((List) this.history.pop());
                        break;
                    default:
                        break;
                }
                return;
            }
        } catch (Exception e3) {
            this.navigator.showMainScreen();
        }
        try {
            // Second part: commands of the full-screen TextBox built by open.
            if (displayable instanceof TextBox) {
                TextBox eOb2 = (TextBox) displayable;
                String enterStr2 = eOb2.getString();
                if (command == this.okCommand) {
                    commitText(enterStr2);
                    // After committing to the page, the TextBox commands are dropped so that open
                    // recreates them; while the inline box is still shown they are kept.
                    if (!isVisible()) {
                        clearCommands();
                    }
                } else if (command == this.cancelCommand) {
                    this.navigator.showMainScreen();
                } else if (command == this.clearTextCommand) {
                    eOb2.setString("");
                } else if (command == this.optionsCommand) {
                    showClipboard();
                } else if (command == this.fullEditCommand) {
                    this.navigator.openText(enterStr2, (Displayable) null);
                }
                this.navigator.refresh();
            } else if (command == this.cancelCommand) {
                this.navigator.showMainScreen();
            }
        } catch (Exception e32) {
            this.navigator.showMainScreen();
        }
    }

    /**
     * Sets the inline box's soft keys: okSoftKey on the left, and on the right backspaceCommand
     * when the text is null or empty, clearCommand otherwise. dispatchCommand closes the box for
     * the first and deletes a character for the second, so an empty field offers leaving instead
     * of deleting.
     */
    private final void updateSoftKeys() {
        if (this.text == null || this.text.length() <= 0) {
            this.navigator.getWindow().setCommands(this.okSoftKey, this.backspaceCommand);
            this.navigator.dirtyFlags |= 8;
        } else {
            this.navigator.getWindow().setCommands(this.okSoftKey, this.clearCommand);
            this.navigator.dirtyFlags |= 8;
        }
        this.navigator.repaint();
    }

    /**
     * Removes the character before the caret and steps the caret back, never below 0; at caret 0
     * nothing is removed. Any pending multi-tap character ends, and updateSoftKeys runs because an
     * emptied buffer switches the right-hand command.
     */
    private void deleteChar() {
        if (this.caseMode == (byte) 0 || this.caseMode == (byte) 1) {
            if (this.caretPos - 1 >= 0) {
                this.text.deleteCharAt(this.caretPos - 1);
            }
            this.caretPos--;
            if (this.caretPos < 0) {
                this.caretPos = 0;
            }
            this.navigator.dirtyFlags |= 512;
        }
        this.caseMode = (byte) 0;
        updateSoftKeys();
        this.navigator.repaint();
    }

    /**
     * Pushes the current screen, then shows the clipboard as an implicit list (type 3), with each
     * entry cut to 100 characters and the first one selected. On an empty clipboard the push still
     * happens, but only an alert is shown. The list's commands carry ids 600 to 604, handled in
     * commandAction.
     */
    private final void showClipboard() {
        this.history.push(this.navigator.display.getCurrent());
        if (AppContext.clipboard.size() == 0) {
            this.navigator.showAlert(StringTable.get(73));
            return;
        }
        int i;
        ChoiceList promptList = new ChoiceList(StringTable.get(74), 3);
        for (i = 0; i < AppContext.clipboard.size(); i++) {
            String sub = TextUtil.toDisplayText((String) AppContext.clipboard.elementAt(i));
            if (sub.length() > 100) {
                sub = sub.substring(0, 100);
            }
            promptList.append(sub, null);
        }
        promptList.setSelectedIndex(0, true);
        promptList.addCommand(new MenuItem(StringTable.get(28), (short) 600, 4, 1));
        promptList.addCommand(new MenuItem(StringTable.get(13), (short) 604, 4, 1));
        promptList.addCommand(new MenuItem(StringTable.get(18), (short) 601, 4, 1));
        promptList.addCommand(new MenuItem(StringTable.get(19), (short) 602, 4, 1));
        promptList.addCommand(new MenuItem(StringTable.get(8), (short) 603, 3, 1));
        promptList.setCommandListener(this);
        this.navigator.display.setCurrent(promptList);
    }

    /**
     * Shows a full-screen TextBox with the given text, length and TextField constraints and
     * attaches the shared commands; the full-edit command is left out when the PASSWORD bit 65536
     * is set. TextBox rejects text that breaks its constraints or size with
     * IllegalArgumentException; only a NUMERIC (2) box is retried, after stripping non-digits, and
     * any other failure shows an error.
     */
    public final void open(String initialText, int maxLength, int flags) {
        TextBox textBox = null;
        if (this.okCommand == null) {
            this.okCommand = new Command(StringTable.get(145), 4, 1);
            this.optionsCommand = new Command(StringTable.get(381), 4, 3);
            this.clearTextCommand = new Command(StringTable.get(18), 4, 3);
            this.cancelCommand = new Command(StringTable.get(146), 3, 99);
            this.fullEditCommand = new Command(StringTable.get(2), 4, 3);
        }
        try {
            textBox = new TextBox(StringTable.get(128), initialText, maxLength, flags);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // numeric box: drop the characters it does not accept and retry
            if ((flags & 2) != 0) {
                StringBuffer stringBuf = new StringBuffer(initialText);
                int i = 0;
                // Deleting at i shifts the next character into i, so i is stepped back before the
                // increment. Example: "a1b2" becomes "12".
                while (i < stringBuf.length()) {
                    if (stringBuf.charAt(i) < '0' || stringBuf.charAt(i) > '9') {
                        stringBuf.deleteCharAt(i);
                        i--;
                    }
                    i++;
                }
                initialText = stringBuf.toString();
                // Keeps the inline buffer in step with the stripped text.
                if (isVisible()) {
                    setText(stringBuf.toString());
                }
                textBox = new TextBox(StringTable.get(128), initialText, maxLength, flags);
            }
        }
        if (textBox == null) {
            this.navigator.showError();
            return;
        }
        textBox.addCommand(this.okCommand);
        textBox.addCommand(this.optionsCommand);
        textBox.addCommand(this.clearTextCommand);
        textBox.addCommand(this.cancelCommand);
        if ((65536 & flags) == 0) {
            textBox.addCommand(this.fullEditCommand);
        }
        textBox.setCommandListener(this);
        this.navigator.display.setCurrent(textBox);
    }

    /**
     * Opens the inline box over the page's cursor node unless it is already shown. The page is
     * scrolled so the node keeps a margin above or below the view, then the node's position is
     * read again and converted to screen coordinates for bounds. The window's commands and menu
     * are saved before buildMenu replaces them, and the caret starts at the end of inputText.
     */
    public final void showAt(String inputText, int maxLength, int inputMode, byte[] tagData) {
        if (!isVisible()) {
            Page page = this.navigator.getWindow().getPage();
            int[] values = new int[2];
            page.nodeBounds(page.cursorNode, tagData, values);
            short inputWidth = (short) LayoutBox.getScaledWidth(tagData, page);
            short inputHeight = (short) LayoutBox.getScaledHeight(tagData, page);
            this.fontId = LayoutBox.getLineWidth(page, LayoutBox.getTagIndex(tagData));
            // Margin is the font height plus 6. Example: a 14-pixel font gives 20; with viewTop
            // 100 and the node at 105, 105 < 120, so the page moves by -((20+4)-(105-100)) = -19.
            int posY = (TextUtil.fontHeight(this.fontId) + 4) + 2;
            boolean flip = true;
            // scroll the page so that the input box is fully visible
            if (values[1] < page.viewTop + posY) {
                flip = page.hasEntry(0, -((posY + 4) - (values[1] - page.viewTop)));
                page.viewTop = page.contentTop;
            } else if (values[1] + posY > page.viewTop + page.viewHeight) {
                flip = page.hasEntry(0, (values[1] - (page.viewTop + page.viewHeight)) + posY + 4);
                page.viewTop = page.contentTop;
            }
            instance.visible = flip;
            // Bounds are read again because the page may have scrolled.
            page.nodeBounds(page.cursorNode, tagData, values);
            this.navigator.enterMode(262144);
            CardWindow t = this.navigator.getWindow();
            this.savedFont = t.getLeftCommand();
            this.savedColor = t.getRightCommand();
            this.savedState = t.getMenu();
            this.flags = (byte) (this.flags | 1);
            this.maxLength = maxLength;
            this.inputMode = inputMode;
            // A font id of -1 from the layout falls back to the default font.
            if (this.fontId == -1) {
                this.fontId = AppContext.defaultFont;
            }
            this.text = new StringBuffer(inputText);
            this.caretPos = this.text.length();
            page = this.navigator.getWindow().getPage();
            values = CardWindow.toScreen(this.navigator.getWindow().getViewport(), page, values[0], values[1]);
            this.bounds = new short[4];
            this.bounds[0] = (short) values[0];
            this.bounds[1] = (short) values[1];
            this.bounds[2] = inputWidth;
            this.bounds[3] = inputHeight;
            buildMenu();
            // The background job is created only once; later openings wake a thread blocked in
            // wait on this object, as blinkCursor is while the box is hidden.
            if (this.cursorThread == null) {
                this.cursorThread = new BackgroundJob(24, this);
                this.cursorThread.start();
            } else {
                synchronized (this) {
                    notify();
                }
            }
            this.navigator.dirtyFlags |= 62;
            this.navigator.repaint();
        }
    }

    /**
     * Commits the text, then drops the session's buffer, bounds, soft-key items and TextBox
     * commands, and restores the window's saved menu and commands. All editing state returns to
     * its initial values; text is null afterwards, so handleKey and paintCaret need showAt to run
     * first.
     */
    private void close() {
        commitText(this.text.toString());
        this.navigator.dirtyFlags = TextUtil.clearBits(this.navigator.dirtyFlags, 512);
        this.text.setLength(0);
        this.text = null;
        this.optionMenu = null;
        this.clearCommand = null;
        this.backspaceCommand = null;
        this.bounds = null;
        clearCommands();
        this.navigator.getWindow().setMenu(this.savedState);
        this.navigator.getWindow().setCommands(this.savedFont, this.savedColor);
        this.flags = (byte) 0;
        this.caseMode = (byte) 0;
        this.caretPos = 0;
        this.scrollOffset = 0;
        this.navigator.pressedKey = 0;
        this.lastKey = 0;
        this.keyIndex[0] = (short) 0;
        this.idleTicks = (byte) 0;
        this.navigator.refresh();
    }

    public static boolean isTouchOnly() {
        if (DevicePlatform.lacksCapability7() && !DevicePlatform.hasCapability1()) {
            return true;
        }
        return false;
    }

    /**
     * Endless loop that never returns and swallows every Throwable. A change in
     * navigator.keyCounter only records the new count. Otherwise idleTicks rises by one per pass
     * while no key is held, and at 2 it is set to -1, the multi-tap counter resets, a pending
     * character becomes final and cursorVisible flips. From -1 the count takes four passes to flip
     * again, so with the 200 ms sleep an idle caret flips about every 800 ms. While the box is
     * hidden the loop waits on this object until notified.
     */
    public final void blinkCursor() {
        int tick = this.navigator.keyCounter;
        while (true) {
            try {
                if (tick != this.navigator.keyCounter) {
                    tick = this.navigator.keyCounter;
                } else if (this.idleTicks >= (byte) 2) {
                    // no key for a while: finish the pending multi-tap character and toggle the caret
                    this.idleTicks = (byte) -1;
                    this.keyIndex[0] = (short) 0;
                    if (this.caseMode == (byte) 1) {
                        this.caseMode = (byte) 0;
                        this.navigator.dirtyFlags |= 4;
                    }
                    this.cursorVisible = -this.cursorVisible;
                } else if (this.navigator.pressedKey == 0) {
                    this.idleTicks = (byte) (this.idleTicks + 1);
                }
                this.navigator.dirtyFlags |= 512;
                this.navigator.repaint();
                if (isVisible()) {
                    Thread.sleep(200L);
                } else {
                    synchronized (this) {
                        wait();
                    }
                }
            } catch (Throwable caretThreadException) {
            }
        }
    }

    /**
     * Draws the input-mode label "abc" or "ABC", centred vertically within charDWidth pixels. On
     * devices without hasCapability6, while a multi-tap character is pending, it also draws a box
     * listing the letters of the key in lastKey with the pending character highlighted. Nothing is
     * drawn when charDWidth is 0 or the text is longer than maxLength.
     */
    public final void paintCaret(GraphicsContext gc, int charDWidth) {
        if (charDWidth != 0 && this.text.length() <= this.maxLength) {
            char[][] t;
            String modeText;
            if (this.letterCase == (byte) 0) {
                t = lowerKeyTable;
                modeText = "abc";
            } else {
                t = upperKeyTable;
                modeText = "ABC";
            }
            byte dFontId = AppContext.defaultFont;
            int keyRow = this.lastKey - 48;
            int arrowWidth = TextUtil.indicatorWidth(dFontId);
            int charHeight = TextUtil.fontHeight(dFontId) + 2;
            int modeX = arrowWidth + 6;
            int midY = (charDWidth - charHeight) >> 1;
            gc.setColor(AppSettings.settingsValues[188]);
            gc.setFontIndex(AppContext.defaultFont);
            gc.graphics.drawString(modeText, modeX, 1 + midY, 20);
            // show the letters of the pressed key with the current one highlighted
            if (!DevicePlatform.hasCapability6() && this.caseMode == (byte) 1) {
                int wheelWidth = TextUtil.charsWidth(dFontId, t[keyRow]) + 6;
                char currentChar = this.text.charAt(this.caretPos - 1);
                // Right-aligned, leaving two indicator widths at the screen edge.
                int wheelX = (AppContext.screenWidth - wheelWidth) - (arrowWidth << 1);
                gc.setColor(AppSettings.settingsValues[187]);
                gc.drawRoundedRect(wheelX, midY, wheelWidth, charHeight, 0, false);
                gc.graphics.fillRect(wheelX + 1, midY + 1, wheelWidth - 2, charHeight - 2);
                wheelX += 3;
                int i = 0;
                while (i < t[keyRow].length) {
                    gc.setColor(AppSettings.settingsValues[188]);
                    if (currentChar == t[keyRow][i]) {
                        gc.setColor(AppSettings.settingsValues[189]);
                        gc.graphics.fillRect(wheelX, 1 + midY, TextUtil.charWidth(dFontId, t[keyRow][i]), charHeight - 2);
                        gc.setColor(AppSettings.settingsValues[188]);
                    }
                    gc.graphics.drawChar(t[keyRow][i], wheelX, (1 + midY) + TextUtil.baselineOffsets[AppContext.defaultFont], 20);
                    wheelX += TextUtil.charWidth(dFontId, t[keyRow][i]);
                    i++;
                }
            }
        }
    }

    /**
     * Routes soft-key items: backspaceCommand closes the box, clearCommand deletes a character,
     * okSoftKey opens the option menu, and anything else goes to the window's own handler.
     */
    public final void dispatchCommand(MenuItem item) {
        if (item == this.backspaceCommand) {
            close();
        } else if (item == this.clearCommand) {
            deleteChar();
        } else if (item == this.okSoftKey) {
            this.optionMenu.open(this.navigator.getWindow());
            this.navigator.refresh();
        } else {
            this.navigator.getWindow().handleCommand(item);
        }
    }

    /**
     * Returns the value the page scroll call gave in showAt, not the flag that isVisible tests.
     */
    public final boolean isEnabled() {
        return this.visible;
    }

    /**
     * Builds both multi-tap tables, indexed by digit and with the digit last in each row for the
     * held-key jump, then creates the single instance.
     */
    public static void cinitclone() {
        lowerKeyTable = new char[][]{new char[]{' ', '0'}, new char[]{'.', '?', '!', ',', ':', '-', '\'', '(', ')', '\"', '@', '1'}, new char[]{'a', 'b', 'c', '2'}, new char[]{'d', 'e', 'f', '3'}, new char[]{'g', 'h', 'i', '4'}, new char[]{'j', 'k', 'l', '5'}, new char[]{'m', 'n', 'o', '6'}, new char[]{'p', 'q', 'r', 's', '7'}, new char[]{'t', 'u', 'v', '8'}, new char[]{'w', 'x', 'y', 'z', '9'}};
        upperKeyTable = new char[][]{new char[]{' ', '0'}, new char[]{'.', '?', '!', ',', ':', '-', '\'', '(', ')', '\"', '@', '1'}, new char[]{'A', 'B', 'C', '2'}, new char[]{'D', 'E', 'F', '3'}, new char[]{'G', 'H', 'I', '4'}, new char[]{'J', 'K', 'L', '5'}, new char[]{'M', 'N', 'O', '6'}, new char[]{'P', 'Q', 'R', 'S', '7'}, new char[]{'T', 'U', 'V', '8'}, new char[]{'W', 'X', 'Y', 'Z', '9'}};
        instance = new TextInput();
    }

    /**
     * Releases the tables and the instance; get returns null until cinitclone runs again.
     */
    public static void clears() {
        lowerKeyTable = null;
        upperKeyTable = null;
        instance = null;
    }

    static {
        // Class setup runs cinitclone, so the tables and the instance exist on first use.
        Static.regClass(19);
        cinitclone();
    }
}
