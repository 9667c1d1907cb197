/*
 * Logs out through ScreenManager, then marks the manager offline.
 */
package b;
public final class RestoreDoneAction implements Action
{

	RestoreDoneAction(RestorePurchasesAction restorepurchasesaction)
	{
	}

	public final void execute()
	{
		ScreenManager.getInstance().logout();
		ScreenManager.online = false;
	}
}
