/*
 * Holds one seat's state for GameRoomScreen: the entry it shows, the avatar looked up from the
 * entry's priority, its cards in tokens, and x/y, which paint sets each frame.
 */
package b;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SeatSlot
{
    public int x;
    public int y;
    public Image image;
    public StoredSetting entry;
    /**
     * Left null here; setRoom and addPlayer assign an empty Vector right after construction.
     */
    Vector tokens;
    public long timer;
    private int spareA;
    private int spareB;
    final GameRoomScreen owner;

    public SeatSlot(GameRoomScreen gameroomscreen, StoredSetting storedsetting)
    {
        owner = gameroomscreen;
        timer = 0L;
        spareA = 0;
        spareB = 0;
        entry = storedsetting;
        image = ImageCache.getImage(entry.priority);
    }
}
