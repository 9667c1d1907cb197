/*
 * Sends an observing request with false for the item on the current page, then records that item's
 * name as the joined table id.
 */
package b;

public final class SaveServerChoiceAction implements Action {
	private PageGridScreen screen;

	SaveServerChoiceAction(PageGridScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		MessageHelper.sendPlayerObserving(PageGridScreen.items[this.screen.getPageIndex()].name, AppConfig.userId,
				false);
		ScreenManager.getInstance().joinedTableId = PageGridScreen.items[this.screen.getPageIndex()].name;
	}
}
