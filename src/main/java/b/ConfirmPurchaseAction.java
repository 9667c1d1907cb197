/*
 * Confirm command of the purchase text dialog: removes the dialog, refocuses the level screen's
 * page, clears busy and sends the typed text.
 */
package b;
public final class ConfirmPurchaseAction implements Action
{

	private OpenPurchaseDialogAction owner;
	private final TextInputScreen dialog;

	ConfirmPurchaseAction(
			OpenPurchaseDialogAction openpurchasedialogaction,
			TextInputScreen textinputscreen)
	{
		owner = openpurchasedialogaction;
		dialog = textinputscreen;
	}

	public final void execute()
	{
		owner.owner.removeItem(dialog);
		owner.owner.focus(owner.owner.page);
		owner.owner.busy = false;
		// The text is read here, before the next line empties the field.
		MessageHelper.sendText(dialog.getText());
		dialog.setText("");
	}
}
