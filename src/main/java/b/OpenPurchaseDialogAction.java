/*
 * Opens a one-line text dialog near the bottom of the level screen and marks that screen busy so
 * tile input stops. Its confirm and cancel commands receive this action and the dialog, and reach
 * the screen through owner.
 */
package b;
public final class OpenPurchaseDialogAction implements Action
{

	final LevelSelect owner;

	OpenPurchaseDialogAction(LevelSelect levelselect)
	{
		owner = levelselect;
	}

	public final void execute()
	{
		owner.busy = true;
		TextInputScreen textinputscreen = new TextInputScreen("", 250, 0);
		textinputscreen.showFocus = false;
		textinputscreen.setBounds(0, Screen.screenHeight - ScreenManager.fsHeight - (TextUtil.fontHeight << 1) + 5,
				Screen.screenWidth - 1, TextUtil.fontHeight + 6);
		textinputscreen.leftCommand = new MenuCommand(Strings.confirmLabel(),
						new ConfirmPurchaseAction(this, textinputscreen));
		textinputscreen.rightCommand = new MenuCommand(Strings.cancelLabel(), new CancelPurchaseAction(
				this, textinputscreen));
		owner.addItem(textinputscreen);
		owner.focus(textinputscreen);
	}
}
