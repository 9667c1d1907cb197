/*
 * Shows a list prompt with a heading carrying the version string, the about text and two contact
 * lines.
 */
package b;
public final class ShowAboutAction implements Action
{

	ShowAboutAction(LevelSelect levelselect)
	{
	}

	public final void execute()
	{
		ScreenManager.getInstance().showPromptList(
				new String[]
				{ "\u2665 Vitalk Love " + "0.75" + " \u2665", Strings.aboutText(),
								"Website: vitalk-love.example", "Email: support@vitalk-love.example" });
	}
}
