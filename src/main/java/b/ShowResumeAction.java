/*
 * Runs ConnectScreen.createSettings and nothing else.
 */
package b;
public final class ShowResumeAction implements Action
{

	ShowResumeAction(LevelSelect levelselect)
	{
	}

	public final void execute()
	{
		ConnectScreen.createSettings();
	}
}
