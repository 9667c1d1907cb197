package b;

/**
 * The name list the server sends as message 113 (a count, then the names). Nothing in the client
 * reads it yet.
 */
public final class NameList {
   /**
    * Stays null until a list is set. Nothing here gives it an empty default.
    */
   public static String[] names;
}
