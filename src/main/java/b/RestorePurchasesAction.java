package b;
/**
 * Asks for confirmation before restoring.
 */
public final class RestorePurchasesAction implements Action
{

	RestorePurchasesAction(LevelSelect levelselect)
	{
	}

	public final void run()
	{
		ScreenManager.getInstance().showConfirm(Texts.restoreQuestion(),
				new RestoreDoneAction(this));
	}
}
