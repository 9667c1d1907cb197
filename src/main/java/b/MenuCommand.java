package b;

/**
 * A soft-key or menu command: a label, the action it runs and, for a menu entry that opens a
 * further menu, that submenu. The static builders add labelled widgets to a form screen as rows
 * (Screen.addRow), one under the other, starting topMargin below the content top.
 */
public final class MenuCommand
{

    public String label;
    public Action action;
    /** Runs instead of action and leaves the menus open; nothing sets it yet. */
    public Action directAction;
    public Menu submenu;

    public MenuCommand(String label, Action action)
    {
        this.label = label;
        this.action = action;
    }

    private static void addRow(Screen form, BaseScreen item, int height)
    {
        // The height is set before form.addRow, so the row is added with its final height.
        item.height = height;
        form.addRow(item);
    }

    /**
     * A label row, then a text field (inputMode 0 text, 1 numeric, 2 password); returns the field.
     */
    public static TextInputScreen addTextField(Screen form, String label, int inputMode)
    {
        addRow(form, new InputBox(label), TextUtil.fontHeight);
        // Starts empty; 100 and inputMode are passed through as given.
        TextInputScreen field = new TextInputScreen("", 100, inputMode);
        // Input rows are fontHeight + 6 high, the same as choices and default-height buttons.
        addRow(form, field, TextUtil.fontHeight + 6);
        return field;
    }

    /**
     * Alias of addTextField.
     */
    public static TextInputScreen newInput(Screen form, String label, int inputMode)
    {
        return addTextField(form, label, inputMode);
    }

    /**
     * A label row, then a choice of the options; returns the choice.
     */
    public static ChoiceItem addChoice(Screen form, String label, String[] options)
    {
        addRow(form, new InputBox(label), TextUtil.fontHeight);
        ChoiceItem choice = new ChoiceItem(options, 0, 0, 0, TextUtil.fontHeight + 6);
        addRow(form, choice, TextUtil.fontHeight + 6);
        return choice;
    }

    public static ChoiceItem newChoice(Screen form, String label, String[] options)
    {
        return addChoice(form, label, options);
    }

    /**
     * A text row of the given width (0 or less: the width between the margins), as many lines
     * high as the text needs at that width.
     */
    public static InputBox addLabel(Screen form, String text, int width)
    {
        InputBox box = new InputBox(text);
        // Example: contentWidth 176 and leftMargin 4 give 176 - 8 = 168.
        box.width = width > 0 ? width : Screen.contentWidth - (form.leftMargin << 1);
        // Example: text that wraps to 3 lines at fontHeight 14 gets a row 42 high.
        addRow(form, box, TextUtil.wrap(text, box.width).length * TextUtil.fontHeight);
        return box;
    }

    /**
     * A button row at x that runs the action; y - topMargin is the gap above it (callers pass
     * topMargin + gap). A width or height of 0 or less fits the label.
     */
    public static Drawing addButton(Screen form, String label, int width, Action action, int x, int y, int height)
    {
        // Example: width 0 and a label 40 wide give a button 56 wide.
        Drawing button = new Drawing(label, x, 0, width > 0 ? width : TextUtil.stringWidth(label) + 16, 0);
        button.setAction(action);
        // Example: y 20 with form.topMargin 4 leaves a gap of 16 above the button.
        button.topMargin = y - form.topMargin;
        addRow(form, button, height > 0 ? height : TextUtil.fontHeight + 6);
        // left is set after addRow, so x holds even if addRow assigns left.
        button.left = x;
        return button;
    }
}
