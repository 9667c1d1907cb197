package b;
/**
 * Shows the version, about text and contact lines.
 */
public final class ShowAboutAction implements Action
{

	ShowAboutAction(LevelSelect levelselect)
	{
	}

	public final void run()
	{
		ScreenManager.getInstance().showInfo(
				new String[]
				{ "\u2665 Vitalk Love " + "0.75" + " \u2665", Texts.aboutText(),
								"Website: vitalk-love.example", "Email: support@vitalk-love.example" });
	}
}
