package b;
/**
 * Runs after confirmation: clears memory and marks offline.
 */
public final class RestoreDoneAction implements Action
{

	RestoreDoneAction(RestorePurchasesAction restorepurchasesaction)
	{
	}

	public final void run()
	{
		ScreenManager.getInstance().resetMemory();
		ScreenManager.online = false;
	}
}
