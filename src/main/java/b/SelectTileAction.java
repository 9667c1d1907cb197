/*
 * Centre-key command that runs the selected tile once, clearing its flag first so repeated presses
 * do nothing until the flag is set again.
 */
package b;
public final class SelectTileAction implements Action
{

	private LevelSelect owner;

	SelectTileAction(LevelSelect levelselect)
	{
		owner = levelselect;
	}

	public final void execute()
	{
		int tile = owner.selectedRow * owner.columns + owner.selectedCol;
		if (owner.unlocked[tile])
		{
			owner.unlocked[tile] = false;
			owner.runAction(tile);
		}
	}
}
