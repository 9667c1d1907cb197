/*
 * Checks an amount typed into the result screen's menu against the board's selected entry, using
 * the entry's score, its best score and the time left. An accepted amount is stored in the shared
 * pendingCount and confirmed with a notice, and the screen returns to the board. Otherwise an
 * out-of-range notice shows the allowed range.
 */
package b;
import javax.microedition.lcdui.Image;

public final class SubmitCodeAction implements Action {
    private ResultScreen owner;

    SubmitCodeAction(ResultScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        // turnInfo is refreshed from the board selection on every run, before parsing, so the
        // range text always reflects the current row.
        owner.turnInfo = owner.board.getSelected();
        StringBuffer buffer = new StringBuffer(String.valueOf(owner.turnInfo.score)).append("$ - ");
        String s = buffer.append(ScreenManager.min(owner.timeLeft, owner.turnInfo.bestScore)).append("$").toString();
        long parseLong;
        try {
            parseLong = Long.parseLong(ResultScreen.getMenu(owner).getText());
        } catch (Exception ex) {
            // Text that does not parse returns with no notice and leaves the menu open.
            return;
        }
        // Both range checks must pass; failing either one falls through to the same out-of-range
        // notice.
        if (ScreenManager.inRange(parseLong, owner.turnInfo.score, owner.timeLeft)) {
            if (ScreenManager.inRange(parseLong, owner.turnInfo.score, owner.turnInfo.bestScore)) {
                ResultScreen.pendingCount = parseLong;
                ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.amountAcceptedText())).append(ResultScreen.pendingCount).toString(), (Image) null, 0);
                owner.closeMenu(ResultScreen.getMenu(owner));
                owner.showBoard(owner.board);
                return;
            }
        }
        ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.outOfRangeText())).append("(").append(s).append(")").toString(), (Image) null, 1);
    }
}
