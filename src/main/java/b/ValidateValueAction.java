/*
 * Runs only when the chat box has text. The amount must parse as a long, lie between lastTimeA and
 * lastTimeB inclusive, and not exceed roundTime. Each failure shows its own notice and leaves the
 * box open. A valid amount is sent with the room and player ids, confirmed, and the box is closed.
 */
package b;
import javax.microedition.lcdui.Image;

/**
 * Menu action that checks the typed amount against the last limits held by ScreenManager and the
 * round time, then sends it.
 */
public final class ValidateValueAction implements Action {
    private RoomScreen owner;

    ValidateValueAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        if (!RoomScreen.getChatBox(owner).getText().equals("")) {
            // The range text is built before parsing, so it shows the limits as they stand when
            // the action runs.
            StringBuffer buffer = new StringBuffer(String.valueOf(ScreenManager.getInstance().lastTimeA)).append(" > ");
            String s = buffer.append(ScreenManager.min(owner.roundTime, ScreenManager.getInstance().lastTimeB)).toString();
            long parseLong;
            try {
                parseLong = Long.parseLong(RoomScreen.getChatBox(owner).getText());
            } catch (Exception ex) {
                // Text that does not parse returns silently, with no notice.
                return;
            }
            // Both bounds are inclusive: with limits 10 and 500, both 10 and 500 pass, while 9 and
            // 501 are rejected.
            if (parseLong < ScreenManager.getInstance().lastTimeA || parseLong > ScreenManager.getInstance().lastTimeB) {
                ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.outOfRangeText())).append("(").append(s).append(")").toString(), (Image) null, 1);
                return;
            }
            // This is checked after the range. A value within the limits but over roundTime, e.g.
            // 400 with roundTime 300, gets the over-limit notice naming 300.
            if (parseLong > owner.roundTime) {
                ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.overLimitText())).append("(").append(owner.roundTime).append(")").toString(), (Image) null, 1);
                return;
            }
            // The amount is sent before the confirmation notice and the close; nothing here waits
            // for a reply.
            MessageHelper.sendPairTime(owner.roomId, AppConfig.playerId, parseLong);
            ScreenManager.getInstance().showNotify(new StringBuffer(String.valueOf(Strings.amountSentText())).append(parseLong).toString(), (Image) null, 0);
            owner.closeMenu(RoomScreen.getChatBox(owner));
        }
    }
}
