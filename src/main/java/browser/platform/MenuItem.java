package browser.platform;

import javax.microedition.lcdui.Command;

/**
 * A soft-key or menu command, known to its handlers by its id.
 */
public class MenuItem extends Command {
    /** The command code the handlers switch on. */
    public short id;
    /** The target a command carries with it (e.g. the URL of a broadcast button), else null. */
    public String url;

    public MenuItem(String label, short id) {
        // A plain screen command of priority 1. Handlers tell commands apart by id, not by type.
        this(label, id, Command.SCREEN, 1);
    }

    public MenuItem(String label, short id, String url) {
        this(label, id);
        this.url = url;
    }

    public MenuItem(String label, short id, int commandType, int priority) {
        super(label, commandType, priority);
        this.id = id;
    }
}
