/*
 * Asks the restore question through showConfirm, handing it a RestoreDoneAction to run.
 */
package b;
public final class RestorePurchasesAction implements Action
{

	RestorePurchasesAction(LevelSelect levelselect)
	{
	}

	public final void execute()
	{
		ScreenManager.getInstance().showConfirm(Strings.restoreQuestion(),
				new RestoreDoneAction(this));
	}
}
