package b;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The one text-entry form of the client (e.g. the name of a received file): setup fills it, OK runs
 * okAction, Back returns to the canvas. screen is the form to show.
 */
public final class Forms implements CommandListener {
    private static Forms instance;
    /**
     * Static, so the form set up last is the one shown by whoever displays it next.
     */
    public static Displayable screen;
    public TextField input;
    public Action okAction;
    private final Command okCommand;
    private final Command backCommand;

    private Forms() {
        okCommand = new Command(Strings.ok(), Command.OK, 1);
        backCommand = new Command(Strings.backLabel(), Command.BACK, 1);
    }

    public static Forms getInstance() {
        if (instance == null) {
            instance = new Forms();
        }
        return instance;
    }

    /**
     * A new form with the title and one text field of the label and text (any characters).
     */
    public final void setup(String title, String label, String text, int unused) {
        // A new Form on every call, so no field or text from an earlier use is left behind.
        Form form = new Form(title);
        // Input is limited to 100 characters.
        input = new TextField(label, text, 100, TextField.ANY);
        form.append(input);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        // Reset on every setup, so the caller must set okAction after setup; until then OK acts
        // like Back.
        okAction = null;
        screen = form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand && okAction != null) {
            okAction.execute();
        } else {
            ScreenManager.showFullscreen();
        }
    }
}
