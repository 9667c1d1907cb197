package b;

/**
 * A tab that asks for one line of text: the prompt, the input field, and OK on the right soft key.
 */
public final class InputDialog extends Screen
{
    public TextInputScreen input;

    public InputDialog(String s, String prompt)
    {
        title = s;
        topMargin = 10;
        addRow(new InputBox(prompt));
        input = new TextInputScreen("", 100, 0);
        // The field is six pixels taller than a text line, leaving room around the typed text.
        input.height = TextUtil.fontHeight + 6;
        addRow(input);
        // Focus starts on the field so keys go straight to typing.
        focus(input);
    }

    public final void setOkAction(Action action)
    {
        // Each call replaces the earlier OK command.
        rightCommand = new MenuCommand(Strings.ok(), action);
    }
}
