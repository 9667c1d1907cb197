/*
 * Close command of the prompt that runAction shows; it hides the current popup.
 */
package b;
public final class CloseMenuAction implements Action
{
    CloseMenuAction(LevelSelect levelselect)
    {
    }

    public final void execute()
    {
        ScreenManager.getInstance().hidePopup();
    }
}
