package b;
/**
 * Runs after confirmation: clears memory and marks offline.
 */
public final class RestoreDoneAction implements Action
{

	RestoreDoneAction(RestorePurchasesAction restorepurchasesaction)
	{
	}

	public final void execute()
	{
		ChatScreen2.getInstance().logout();
		ChatScreen2.online = false;
	}
}
