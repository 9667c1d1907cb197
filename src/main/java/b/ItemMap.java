package b;

import java.util.Vector;

/**
 * A buddy or room list: its groups, in order. Each group is a MessageWriter in its group role
 * (a name and a Vector of ColumnDef items).
 */
public final class ItemMap {
   public Vector groups = new Vector();

   public final void add(MessageWriter group) {
      this.groups.addElement(group);
   }

   /**
    * Appends the item to the group of that name; the group is created at the end when missing.
    */
   public final void add(String groupName, ColumnDef item) {
      MessageWriter group = null;
      for (int i = 0; i < this.groups.size(); ++i) {
         MessageWriter g = (MessageWriter) this.groups.elementAt(i);
         // Names compare with equals, so case matters, and the first group with that name wins
         // when several share it.
         if (g.getName().equals(groupName)) {
            group = g;
            break;
         }
      }

      if (group == null) {
         group = new MessageWriter(groupName);
         this.groups.addElement(group);
      }

      group.add(item);
   }

   /**
    * Puts the item into the group of that name; an entry with the same id anywhere in the map is
    * replaced (taken out of its group first).
    */
   public final void put(String groupName, ColumnDef item) {
      for (int i = 0; i < this.groups.size(); ++i) {
         Vector items = ((MessageWriter) this.groups.elementAt(i)).items;
         // Walks backwards so removing an entry does not skip the one after it; every entry with
         // that id goes, not just the first.
         for (int j = items.size() - 1; j >= 0; --j) {
            if (((ColumnDef) items.elementAt(j)).getId().equals(item.getId())) {
               items.removeElementAt(j);
            }
         }
      }

      // The item ends up last in the target group, not at its old position.
      this.add(groupName, item);
   }

   /**
    * A name announced on its own (room directory type 15) joins the first group as an online
    * entry, the status every directory entry gets.
    */
   public final void addName(String name) {
      if (this.groups.size() == 0) {
         // An empty map gets an unnamed first group to hold the name.
         this.groups.addElement(new MessageWriter(""));
      }

      ((MessageWriter) this.groups.elementAt(0)).add(new ColumnDef(name, name, 1, "", new int[0], 0, 0));
   }
}
