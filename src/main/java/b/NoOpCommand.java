/*
 * Action that does nothing; its constructor ignores the screen it is given.
 */
package b;
public final class NoOpCommand implements Action
{

    NoOpCommand(GameRoomScreen gameroomscreen)
    {
    }

    public final void execute()
    {
    }
}
