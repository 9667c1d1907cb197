/*
 * Opens the owning screen's menu through ScreenManager; the screen uses this as its left command.
 */
package b;
public final class PlayTileAction implements Action
{

	private LevelSelect owner;

	PlayTileAction(LevelSelect levelselect)
	{
		owner = levelselect;
	}

	public final void execute()
	{
		ScreenManager.getInstance().openMenu(owner.menu,
				1);
	}
}
