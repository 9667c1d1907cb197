package b;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The list widget of the buddy lists (the chat service's contacts pane, Yahoo pane, conference
 * picker) and of the public list (MainMenu): the entries of an ItemMap group by group, one row each with a status
 * icon, the name and the status text. With grouped set, each group starts with a header row.
 * While mode is groupedMode (the conference picker) FIRE marks and unmarks entries; the marked ids
 * are kept in messages. Otherwise FIRE opens a chat with the entry.
 */
public final class ContactItem extends BaseScreen
{
   /**
    * [0] offline, [1] online.
    */
   public static Image[] statusIcons;
   /**
    * [2] is the avatar ImageCache hands out until the real image arrives; [0] and [1] are the
    * status icons.
    */
   public static Image[] images;
   /**
    * Values for mode; mode starts at 0, the flat list.
    */
   public final int flatMode = 0;
   public final int groupedMode = 1;
   public int mode;
   /**
    * Shows a wait text instead of the rows until the list arrives.
    */
   public boolean loading;
   public ItemMap data = new ItemMap();
   /**
    * Text shown when the list has no entries.
    */
   public String[] infoLines;
   /**
    * Ids marked in the conference picker; null while none is.
    */
   public Vector messages;
   /**
    * The selected entry (null on a group header or an empty list).
    */
   public ItemInfo current;
   private boolean grouped;
   private Vector rows = new Vector();
   /**
    * Row index into rows, kept across rebuilds; first is the top visible row.
    */
   private int selected;
   private int first;

   static
   {
      cinitclone();
   }

   public static void cinitclone()
   {
      // Index 1 is drawn only for status 1; every other status gets the grey dot.
      statusIcons = new Image[]{dot(0x808080), dot(0x00b000)};
      // The placeholder avatar: 16x16 white with a one-pixel grey frame.
      Image avatar = Image.createImage(16, 16);
      Graphics g = avatar.getGraphics();
      g.setColor(0xffffff);
      g.fillRect(0, 0, 16, 16);
      g.setColor(0x808080);
      g.drawRect(0, 0, 15, 15);
      images = new Image[]{statusIcons[0], statusIcons[1], avatar};
   }

   public static void clears()
   {
      statusIcons = null;
      images = null;
   }

   /**
    * The dot sits on a white 9x9 square, so its corners are opaque white, not transparent.
    */
   private static Image dot(int color)
   {
      Image image = Image.createImage(9, 9);
      Graphics g = image.getGraphics();
      g.setColor(0xffffff);
      g.fillRect(0, 0, 9, 9);
      g.setColor(color);
      g.fillArc(0, 0, 8, 8, 0, 360);
      return image;
   }

   /**
    * abs(Integer.MIN_VALUE) stays negative, since its negation overflows.
    */
   public static int abs(int value)
   {
      return value < 0 ? -value : value;
   }

   public ContactItem(int x, int y, int w, int h, boolean grouped)
   {
      setBounds(x, y, w, h);
      this.grouped = grouped;
   }

   public final ItemMap getItems()
   {
      return data;
   }

   public final void setItems(ItemMap items)
   {
      setData(items);
   }

   /**
    * Keeps the chat service's buddy list in the record store, as setBuddyList and addBuddy do.
    */
   public final void save()
   {
      refresh();
      ScreenManager.saveItemMap(data, false, AppConfig.userName);
   }

   public final void setData(ItemMap items)
   {
      // A null map is replaced by an empty one, so data is never null after setData.
      data = items == null ? new ItemMap() : items;
      refresh();
   }

   public final void setGrouped(boolean grouped)
   {
      this.grouped = grouped;
      refresh();
   }

   /**
    * Rebuilds the rows from data, keeping the selection on the same row number.
    */
   public final void refresh()
   {
      // Marks are read again from messages for each entry, so they survive a rebuild; only the row
      // number of the selection is kept, so after a removal it can land on a different entry.
      rows.removeAllElements();
      for(int i = 0; i < data.groups.size(); ++i)
      {
         MessageWriter group = (MessageWriter) data.groups.elementAt(i);
         if(grouped)
         {
            // Header rows have mode 1 and carry the group's entry count, painted as "name (n)".
            ItemInfo header = new ItemInfo();
            header.mode = 1;
            header.label = group.getName();
            header.title = group.getName();
            header.size = group.items.size();
            header.index = i;
            rows.addElement(header);
         }
         for(int j = 0; j < group.items.size(); ++j)
         {
            rows.addElement(entry((ColumnDef) group.items.elementAt(j), group.getName(), j));
         }
      }
      select(selected);
   }

   private ItemInfo entry(ColumnDef node, String group, int index)
   {
      ItemInfo info = new ItemInfo();
      info.node = node;
      info.path = node.getId();
      // A null name becomes "", and the title then falls back to the id.
      info.nickname = node.getName() == null ? "" : node.getName();
      info.title = info.nickname.equals("") ? node.getId() : info.nickname;
      info.label = group;
      info.index = index;
      info.values = node.avatar;
      info.selected = messages != null && messages.contains(node.getId());
      info.status = new ItemInfo.Status();
      // avatar[0] is the image id; -1 when there is no avatar, which stops getSelected and
      // findBuddy from loading an image.
      info.status.id = node.avatar != null && node.avatar.length > 0 ? node.avatar[0] : -1;
      return info;
   }

   private void select(int row)
   {
      // Clamps to 0..size-1; with no rows this gives 0 and current stays null.
      if(row >= rows.size())
      {
         row = rows.size() - 1;
      }
      if(row < 0)
      {
         row = 0;
      }
      selected = row;
      current = null;
      if(row < rows.size() && ((ItemInfo) rows.elementAt(row)).mode == 0)
      {
         current = (ItemInfo) rows.elementAt(row);
      }
      // Scrolls so the selection stays in view: with 5 visible rows, selected 7 and first 0, first
      // becomes 3.
      int visible = visibleRows();
      if(selected < first)
      {
         first = selected;
      }
      if(selected >= first + visible)
      {
         first = selected - visible + 1;
      }
   }

   public final ItemInfo getSelected()
   {
      if(current != null && current.status.id >= 0)
      {
         // The image is fetched again on every call.
         current.image = ImageCache.getImage(current.status.id);
      }
      return current;
   }

   private ColumnDef find(String name)
   {
      for(int i = 0; i < data.groups.size(); ++i)
      {
         Vector items = ((MessageWriter) data.groups.elementAt(i)).items;
         for(int j = 0; j < items.size(); ++j)
         {
            // Returns the first match in group order; an entry with a null id throws here.
            if(((ColumnDef) items.elementAt(j)).getId().equals(name))
            {
               return (ColumnDef) items.elementAt(j);
            }
         }
      }
      return null;
   }

   /**
    * The entry of that id with its avatar, or null when the name is not in the list.
    */
   public final ItemInfo findBuddy(String name)
   {
      ColumnDef node = find(name);
      if(node == null)
      {
         return null;
      }
      // Built outside rows, so its group is empty and its index 0.
      ItemInfo info = entry(node, "", 0);
      if(info.status.id >= 0)
      {
         info.image = ImageCache.getImage(info.status.id);
      }
      return info;
   }

   public final void remove(String name)
   {
      for(int i = 0; i < data.groups.size(); ++i)
      {
         Vector items = ((MessageWriter) data.groups.elementAt(i)).items;
         // Walks backwards so removeElementAt does not skip the next item; every entry with that
         // id is removed, in every group, and emptied groups stay.
         for(int j = items.size() - 1; j >= 0; --j)
         {
            if(((ColumnDef) items.elementAt(j)).getId().equals(name))
            {
               items.removeElementAt(j);
            }
         }
      }
      refresh();
   }

   public final void setStatusText(String name, String text)
   {
      // No refresh: rows hold the node itself and paint reads statusText from it, so the change
      // shows on the next paint.
      ColumnDef node = find(name);
      if(node != null)
      {
         node.statusText = text;
      }
   }

   /**
    * Returns true when the name is in the list.
    */
   public final boolean setOnline(String name, int state)
   {
      ColumnDef node = find(name);
      if(node == null)
      {
         return false;
      }
      // Rows hold the node itself, so the new status shows on the next paint without a rebuild.
      node.status = state;
      return true;
   }

   public final void setNickname(String name, String nickname)
   {
      ColumnDef node = find(name);
      if(node != null)
      {
         node.setName(nickname);
         // A rebuild is needed here because the title is copied into the row when it is built.
         refresh();
      }
   }

   public final void move(String name, String group)
   {
      ColumnDef node = find(name);
      if(node != null)
      {
         data.put(group, node);
         refresh();
      }
   }

   /**
    * A group of that name is renamed; else the buddy of that name goes to the group.
    */
   public final void changeGroup(String name, String group)
   {
      for(int i = 0; i < data.groups.size(); ++i)
      {
         // Group names are checked before buddies, so an id equal to a group name renames that
         // group instead of moving the buddy.
         MessageWriter old = (MessageWriter) data.groups.elementAt(i);
         if(old.getName().equals(name))
         {
            // The new group takes over the old item Vector and the same position.
            MessageWriter renamed = new MessageWriter(group);
            renamed.items = old.items;
            data.groups.setElementAt(renamed, i);
            refresh();
            return;
         }
      }
      move(name, group);
   }

   public final String[] getGroupNames()
   {
      String[] names = new String[data.groups.size()];
      for(int i = 0; i < names.length; ++i)
      {
         names[i] = ((MessageWriter) data.groups.elementAt(i)).getName();
      }
      return names;
   }

   /**
    * The server's group list (MessageHelper entries: code, name, values): each group missing from
    * the list is added, empty, so it can be chosen for a buddy.
    */
   public final void setGroups(Vector groups)
   {
      for(int i = 0; i < groups.size(); ++i)
      {
         String name = ((MessageHelper) groups.elementAt(i)).name;
         int j = data.groups.size();
         // j ends at -1 when no group has that name. No refresh follows, so new groups reach rows
         // only at the next rebuild.
         while(--j >= 0 && !((MessageWriter) data.groups.elementAt(j)).getName().equals(name))
         {
         }
         if(j < 0)
         {
            data.add(new MessageWriter(name));
         }
      }
   }

   /**
    * The ids marked in the conference picker.
    */
   public final String[] selectedItems()
   {
      // Empty array when nothing is marked; the order is the order of marking.
      String[] names = new String[messages == null ? 0 : messages.size()];
      for(int i = 0; i < names.length; ++i)
      {
         names[i] = (String) messages.elementAt(i);
      }
      return names;
   }

   private int rowHeight()
   {
      // With a 14-pixel font a row is 18 pixels, so a height of 100 shows 5 rows.
      return TextUtil.fontHeight + 4;
   }

   private int visibleRows()
   {
      // At least one row, even when height is smaller than a row.
      int n = height / rowHeight();
      return n < 1 ? 1 : n;
   }

   public boolean handleKey(int key)
   {
      // Returns false when the selection moved; at either end and for other keys it returns true.
      if(key == 12 && selected > 0)
      {
         select(selected - 1);
         return false;
      }
      if(key == 13 && selected < rows.size() - 1)
      {
         select(selected + 1);
         return false;
      }
      return true;
   }

   public void onSelect(int key)
   {
      // Header rows and empty lists leave current null, so selecting does nothing there.
      if(current == null)
      {
         return;
      }
      if(mode == groupedMode)
      {
         if(messages == null)
         {
            messages = new Vector();
         }
         if(messages.contains(current.path))
         {
            messages.removeElement(current.path);
         }
         else
         {
            messages.addElement(current.path);
         }
         // The row flag flips together with messages, so both agree until the next refresh
         // rebuilds it from messages.
         current.selected = !current.selected;
      }
      else
      if(owner instanceof CallPane)
      {
         ((CallPane) owner).openChat(current.path);
      }
      else
      {
         ScreenManager.getInstance().chatPane.open(current.path);
      }
   }

   public void paint(Graphics g)
   {
      g.setColor(0xffffff);
      g.fillRect(left, top, width, height);
      g.setColor(Colors.border());
      g.drawRect(left, top, width - 1, height - 1);
      int h = rowHeight();
      // While loading, neither the rows nor infoLines are drawn.
      if(loading)
      {
         g.setColor(Colors.foreground());
         TextUtil.drawString(g, "...", left + (width >> 1), top + 4, 1);
         return;
      }
      if(rows.size() == 0 && infoLines != null)
      {
         g.setColor(Colors.foreground());
         for(int i = 0; i < infoLines.length; ++i)
         {
            TextUtil.drawString(g, infoLines[i], left + (width >> 1), top + 4 + i * TextUtil.fontHeight, 1);
         }
         return;
      }
      int visible = visibleRows();
      for(int i = first; i < rows.size() && i < first + visible; ++i)
      {
         ItemInfo row = (ItemInfo) rows.elementAt(i);
         int y = top + (i - first) * h;
         // The highlight shows only while the widget has focus; otherwise the selected row looks
         // like the others.
         if(i == selected && isFocused())
         {
            g.setColor(Colors.selectionFill());
            g.fillRect(left + 1, y + 1, width - 2, h);
            g.setColor(Colors.selectionBorder());
            g.drawRect(left + 1, y + 1, width - 3, h - 1);
         }
         if(row.mode == 1)
         {
            if(i != selected || !isFocused())
            {
               g.setColor(Colors.headerBackground());
               g.fillRect(left + 1, y + 1, width - 2, h);
            }
            g.setColor(Colors.foreground());
            TextUtil.drawString(g, row.title + " (" + row.size + ")", left + 4, y + 3, 0);
            continue;
         }
         ColumnDef node = row.node;
         int x = left + 4;
         if(mode == groupedMode)
         {
            g.setColor(Colors.foreground());
            TextUtil.drawString(g, row.selected ? "[x]" : "[ ]", x, y + 3, 0);
            x += TextUtil.stringWidth("[x] ");
         }
         g.drawImage(statusIcons[node.status == 1 ? 1 : 0], x, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
         // Skips the 9-pixel icon plus a 3-pixel gap.
         x += 12;
         // color 0 means the theme foreground, so pure black 0x000000 cannot be chosen as an
         // entry's own colour.
         g.setColor(node.color != 0 ? node.color : Colors.foreground());
         String text = row.title;
         if(node.statusText != null && node.statusText.length() > 0)
         {
            text = text + " - " + node.statusText;
         }
         TextUtil.drawString(g, text, x, y + 3, 0);
      }
   }
}
