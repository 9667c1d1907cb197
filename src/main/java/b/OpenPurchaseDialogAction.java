package b;
/**
 * Opens a text box above the bottom bar and marks the screen busy so grid keys stop.
 */
public final class OpenPurchaseDialogAction implements Action
{

	final LevelSelect owner;

	OpenPurchaseDialogAction(LevelSelect levelselect)
	{
		owner = levelselect;
	}

	public final void run()
	{
		owner.busy = true;
		// Box holds up to 250 characters.
		TextInputScreen textinputscreen = new TextInputScreen("", 250, 0);
		textinputscreen.showFocus = false;
		textinputscreen.setBounds(0, ScreenMetrics.height - ScreenManager.fsHeight - (Fonts.lineHeight << 1) + 5,
				ScreenMetrics.width - 1, Fonts.lineHeight + 6);
		textinputscreen.leftCommand = new Command(Texts.confirmLabel(),
						new ConfirmPurchaseAction(this, textinputscreen));
		textinputscreen.rightCommand = new Command(Texts.cancelLabel(), new CancelPurchaseAction(
				this, textinputscreen));
		owner.addChild(textinputscreen);
		owner.focusChild(textinputscreen);
	}
}
