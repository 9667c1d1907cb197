/*
 * Cancel command of the purchase text dialog: removes the dialog from the level screen, refocuses
 * that screen's page, empties the text and clears busy.
 */
package b;
public final class CancelPurchaseAction implements Action
{

	private OpenPurchaseDialogAction owner;
	private final TextInputScreen dialog;

	CancelPurchaseAction(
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
		dialog.setText("");
		owner.owner.busy = false;
	}
}
