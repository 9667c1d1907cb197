/*
 * Holds a card view's state in static fields and draws it. The constructor builds one ChatUser per
 * name from the parallel arrays. It then rotates the list so that the entry named
 * AppConfig.userName comes first and becomes currentItem, and numbers every entry by its new
 * position. handleKey moves a selection over currentItem's cards and sets their hovered and dimmed
 * flags. paint draws every entry plus a hand image under the selected card. The static block sets
 * the starting flags through cinitclone, and clears nulls everything, including the image, so the
 * next construction loads it again.
 */
package b;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClockState extends BaseScreen {
  public static long userId;
  public static Vector items;
  public static boolean ready;
  public static boolean active;
  public static boolean showHand;
  public static String label;
  public static int pendingCount;
  public static int turnTime;
  private static ChatUser currentItem;
  private static Image handImage;
  public static int selectedIndex;
  /**
   * Extra vertical offset of the hand image: 10 after code 13 dims a card, and back to 0 when code
   * 12 undims it.
   */
  private int handY;

  public static void cinitclone() {
    active = false;
    showHand = false;
    label = null;
    pendingCount = 0;
    selectedIndex = 0;
  }

  public ClockState(long userId, String[] names, long[] times,
      boolean[] flags, int[] ranks) {
    this.handY = 0;
    CardView.loadImages();
    // The image is static, so it is loaded once and shared by later instances. On IOException the
    // trace is printed and the image stays null, so the next construction tries again.
    if (handImage == null) {
      try {
        handImage = Image.createImage("/hand.png");
      } catch (IOException ex) {
        IOException error = ex;
        error.printStackTrace();
      }
    }

    // Assigning through this still sets the static fields, so every instance shares one userId and
    // one items vector.
    this.userId = userId;
    this.items = new Vector();

    // names sets the count, so times, flags and ranks must each be at least as long, or indexing
    // throws ArrayIndexOutOfBoundsException.
    for (byte index = 0; index < names.length; index++) {
      ChatUser item = new ChatUser();
      item.name = names[index];
      item.money = times[index];
      item.ready = flags[index];
      item.level = ranks[index];
      this.items.addElement(item);
    }

    this.items = rotateToCurrent(this.items);

    // Index and rank both take the position after rotation, so the logged-in user gets 0 and the
    // others keep their cyclic order: names A, B, C with user B become B, C, A numbered 0, 1, 2.
    for (byte index = 0; index < this.items.size(); index++) {
      ChatUser item = (ChatUser) this.items.elementAt(index);
      item.setIndex(index);
      item.setRank(index);
    }
  }

  // Moves entries to the end until the logged-in user's entry comes first.
  private static Vector rotateToCurrent(Vector items) {
    // Precondition: items is non-empty and holds an entry whose name equals AppConfig.userName.
    // Each pass tests element 0 and moves it to the end, so the passed vector itself is reordered
    // and returned.
    while (true) {
      ChatUser item;
      while ((item = (ChatUser) items.elementAt(0)).name.equals(AppConfig.userName)) {
        currentItem = item;
        return items;
      }
      items.removeElement(item);
      items.addElement(item);
    }
  }

  public static ChatUser getCurrentItem() {
    return currentItem;
  }

  public final boolean handleKey(int range) {
    boolean flag = true;
    CardView card = null;
    // card stays null when currentItem has no cards, and selectedIndex must be a valid index into
    // currentItem.cards or elementAt throws.
    if (currentItem.cards.size() > 0) {
      card = (CardView) currentItem.cards.elementAt(selectedIndex);
    }

    // The result is false when the key changed the selection or a card's flags. It is true
    // otherwise: when inactive, when clamped at an edge, for unlisted codes, and always for code
    // 13.
    switch (range) {
      case 13:
        if (active) {
          flag = true;
          // A card that is not hovered becomes dimmed and the hand drops 10 pixels; a hovered one
          // only loses its hover.
          if (!card.hovered) {
            card.dimmed = true;
            handY = 10;
          } else {
            card.hovered = false;
          }
        }
        break;
      case 14:
        if (!active) {
          break;
        }
        // With a dimmed card the selection wraps. setCardState gets true for the card being left,
        // and index 0 moves to the last card. Without one, the index stops at 0 and the key
        // reports true.
        if (card.dimmed) {
          currentItem.setCardState(selectedIndex, true);
          selectedIndex--;
          if (selectedIndex < 0) {
            selectedIndex = currentItem.cards.size() - 1;
          }
          flag = false;
        } else if (--selectedIndex < 0) {
          selectedIndex = 0;
        } else {
          flag = false;
        }
        break;
      case 15:
        if (!active) {
          break;
        }
        // Mirror of code 14: setCardState gets false and the index wraps from the last card to 0
        // (with 3 cards, 2 becomes 0). Without a dimmed card, it stops at the last card.
        if (card.dimmed) {
          currentItem.setCardState(selectedIndex, false);
          selectedIndex++;
          if (selectedIndex > currentItem.cards.size() - 1) {
            selectedIndex = 0;
          }
          flag = false;
        } else if (++selectedIndex > currentItem.cards.size() - 1) {
          selectedIndex = currentItem.cards.size() - 1;
        } else {
          flag = false;
        }
        break;
      case 12:
        if (active) {
          // Only the selected card changes state: a dimmed one is undimmed and the hand returns to
          // offset 0, otherwise it becomes hovered. Every other card loses hover, so at most one
          // card is hovered afterwards.
          for (int index = 0; index < currentItem.cards.size(); index++) {
            CardView item = (CardView) currentItem.cards.elementAt(index);
            if (index == selectedIndex) {
              if (item.dimmed) {
                item.dimmed = false;
                handY = 0;
              } else {
                item.hovered = true;
              }
            } else {
              item.hovered = false;
            }
          }
          flag = false;
        }
        break;
    }

    return flag;
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.drawString(new StringBuffer().append(Strings.balanceLabel()).append(this.userId)
        .append(" $Huni").toString(), 0, 0 - TextUtil.fontHeight, 0);
    for (byte index = 0; index < items.size(); index++) {
      ChatUser item = (ChatUser) items.elementAt(index);
      if (item != null) {
        item.drawAt(g, item.drawX, item.drawY);
      }
    }

    // The hand sits 4 pixels right of currentItem's origin plus 15 per card, and 12 pixels down
    // plus handY: selectedIndex 2 with a dimmed card gives offsets 34 and 22.
    if (showHand) {
      g.drawImage(handImage, currentItem.originX + 4 + selectedIndex * 15,
          currentItem.originY + 12 + handY, 0);
    }
  }

  public final void update() {
  }

  /**
   * Unlike cinitclone, this also clears userId, items, ready, turnTime, currentItem and the hand
   * image.
   */
  public static void clears() {
    userId = 0L;
    items = null;
    ready = false;
    active = false;
    showHand = false;
    label = null;
    pendingCount = 0;
    turnTime = 0;
    currentItem = null;
    handImage = null;
    selectedIndex = 0;
  }

  static {
    Static.regClass(32);
    cinitclone();
  }
}
