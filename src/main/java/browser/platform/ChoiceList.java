package browser.platform;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * A List whose implicit select action runs one of its own commands: the first command added
 * becomes selectCommand, unless the caller sets another.
 */
public class ChoiceList extends List {
    /** 2 means the select action is handled as it is and not mapped to selectCommand. */
    public byte mode;
    /** The command to run when the list's implicit select fires. */
    public Command selectCommand;

    public ChoiceList(String title, int listType) {
        super(title, listType);
    }

    public void addCommand(Command cmd) {
        super.addCommand(cmd);
        // Only the first command added becomes selectCommand. A value set before the first
        // addCommand is kept, and later commands leave it unchanged.
        if (this.selectCommand == null) {
            this.selectCommand = cmd;
        }
    }
}
