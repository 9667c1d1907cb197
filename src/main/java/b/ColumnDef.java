package b;

/**
 * One entry of a buddy or room list (a buddy of the chat service, a Yahoo buddy, a public
 * room/person). The dispatchers build it from the wire and ScreenManager keeps it in the lists'
 * groups and in RMS.
 * The extension block (mode .. maxBet) follows the entry in messages 1017, 1026 and the room
 * directory's type 6.
 */
public final class ColumnDef {
   private String id;
   private String name;
   public int status;
   public String statusText;
   public int[] avatar;
   public int number;
   public int index;
   public int color;
   public byte mode;
   public String note;
   public int maxPlayers;
   public int minPlayers;
   public byte speed;
   public byte level;
   public byte style;
   public byte option;
   public int minBet;
   public int maxBet;

   /**
    * Leaves id and name null; ContactItem compares getId() with equals, so an entry needs an id
    * before it joins a list.
    */
   public ColumnDef() {
   }

   /**
    * note, color and the extension block keep their defaults; color 0 makes ContactItem draw the
    * name in the theme foreground.
    */
   public ColumnDef(String id, String name, int status, String statusText, int[] avatar, int number, int index) {
      this.id = id;
      this.name = name;
      this.status = status;
      this.statusText = statusText;
      this.avatar = avatar;
      this.number = number;
      this.index = index;
   }

   public final String getId() {
      return this.id;
   }

   public final void setId(String id) {
      this.id = id;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }
}
