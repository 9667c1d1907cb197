/*
 * Reads a whole-number amount from the room's chat box and checks it against the player's call
 * amount and money, showing a notice if it falls outside. An accepted amount is reported to the
 * room, and the box is then closed. An empty box does nothing, and text that fails to parse as a
 * long is dropped with no notice.
 */
package b;
import javax.microedition.lcdui.Image;

public final class ApplyRangeAction implements Action {
    private RoomScreen owner;
    private final ItemState range;

    ApplyRangeAction(RoomScreen owner, ItemState range) {
        this.owner = owner;
        this.range = range;
    }

    public final void execute() {
        if (!RoomScreen.getChatBox(owner).getText().equals("")) {
            long parseLong;
            try {
                parseLong = Long.parseLong(RoomScreen.getChatBox(owner).getText());
            } catch (Exception ex) {
                return;
            }
            // Both bounds are inclusive, so a value equal to the call amount or to the money is
            // accepted.
            if (parseLong < range.data.callAmount) {
                ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.belowMinimumText())).append(range.data.callAmount).toString(), (Image) null, 1);
                return;
            }
            if (parseLong > range.data.money) {
                ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.aboveMaximumText())).append(range.data.money).toString(), (Image) null, 1);
                return;
            }
            // Exact bounds go out as fixed codes with no amount: the call amount as code 0 and all
            // the money as code 3. A value strictly between, e.g. 250 with bounds 100 and 1000,
            // goes as code 1 with 250.
            if (parseLong == range.data.callAmount) {
                owner.reportScore(0, 0L);
            } else if (parseLong == range.data.money) {
                owner.reportScore(3, 0L);
            } else {
                owner.reportScore(1, parseLong);
            }
            owner.closeMenu(RoomScreen.getChatBox(owner));
        }
    }
}
