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
}
