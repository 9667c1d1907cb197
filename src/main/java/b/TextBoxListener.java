/*
 * Returns from the system TextBox to the game canvas. On a command labelled Strings.ok() it copies
 * the box's string into the owning TextInputScreen through setText, and any other command drops
 * the edit. Either way it shows TextInputScreen.canvas again in full-screen mode.
 */
package b;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener
    implements CommandListener
{

    TextBoxListener(TextInputScreen textinputscreen, TextBox textbox)
    {
        owner = textinputscreen;
        editor = textbox;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        String s = command.getLabel();
        if(s.equals(Strings.ok()))
        {
            owner.setText(editor.getString());
        }
        Display.getDisplay(TextInputScreen.midlet).setCurrent(TextInputScreen.canvas);
        TextInputScreen.canvas.setFullScreenMode(true);
    }

    private TextInputScreen owner;
    private final TextBox editor;
}
