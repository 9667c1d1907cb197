package b;
/**
 * Data holder for one list entry; fields are set by other code.
 */
public final class ItemInfo
{
   int mode;
   int index;
   String path;
   ColumnDef node;
   int size;
   boolean selected;
   public String title;

   String label;
   String extra;
   public int[] values;
   /**
    * Filled by ContactItem for a buddy entry: its avatar image (null while it has none), its
    * nickname, and in status the avatar's image id.
    */
   public javax.microedition.lcdui.Image image;
   public String nickname;
   public Status status;

   public static final class Status
   {
      public int id;
   }
}
