/*
 * Holds per-player display state for a room: the chat user, a position that starts at (75, 53),
 * and an avatar image.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemState {
    public Image icon;
    public int index;
    public long timestamp;
    public int minValue;
    public int maxValue;
    Vector entries;
    int x;
    int y;
    public ChatUser data;
    final RoomScreen owner;

    public ItemState(RoomScreen owner, ChatUser data) {
        this.owner = owner;
        x = 75;
        y = 53;
        this.data = data;
        // data must be non-null here, because the avatar id is read from it to look up the icon.
        icon = ImageCache.getImage(this.data.avatarId);
    }
}
