/*
 * Sends an observing flag of true for the local player, naming the grid item at the owner's
 * current page index.
 */
package b;
public final class PlayModeAction implements Action {
    private PageGridScreen owner;

    PlayModeAction(PageGridScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        MessageHelper.sendPlayerObserving(PageGridScreen.items[owner.getPageIndex()].name, AppConfig.playerId, true);
    }
}
