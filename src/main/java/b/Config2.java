/*
 * Keeps the client code and two horizontal board offsets in static fields, set by cinitclone from
 * the static block, and builds a request prefix from the client code.
 */
package b;
public final class Config2 {
  public static int clientCode;
  public static int largeBoardX;
  public static int smallBoardX;

  public static void cinitclone() {
    clientCode = 8;
    // Centres a 210-pixel column: width 240 gives (240 - 210) >> 1 = 15. It is computed once at
    // class init, so Screen.screenWidth must already be set.
    largeBoardX = Screen.screenWidth - 210 >> 1;
    // Same centring for a 146-pixel column: width 240 gives (240 - 146) >> 1 = 47.
    smallBoardX = Screen.screenWidth - 146 >> 1;
  }

  /**
   * Maps clientCode to a short name, falling back to CHATAPP for any unlisted code, then appends "
   * PASS ". The value 8 set by cinitclone gives "CHATAPP PASS ", and 0 after clears gives "NA PASS
   * ".
   */
  public static String requestPrefix() {
    String shortName = "CHATAPP";
    if (clientCode == 3700) {
      shortName = "UR";
    } else if (clientCode == 4000) {
      shortName = "T";
    } else if (clientCode == 3900) {
      shortName = "AVI";
    } else if (clientCode == 4100) {
      shortName = "TCHAT";
    } else if (clientCode == 4500) {
      shortName = "VSI";
    } else if (clientCode == 4600) {
      shortName = "VT";
    } else if (clientCode == 4700) {
      shortName = "KCHAT";
    } else if (clientCode == 4800) {
      shortName = "LG";
    } else if (clientCode == 4900) {
      shortName = "ALO";
    } else if (clientCode == 0) {
      shortName = "NA";
    } else if (clientCode == 0) {
      shortName = "PAY";
    } else if (clientCode == 0) {
      shortName = "CPCHATAPP";
    } else if (clientCode == 0) {
      shortName = "CAPP";
    }
    return new StringBuffer().append(shortName).append(" PASS ").toString();
  }

  public static void clears() {
    clientCode = 0;
    largeBoardX = 0;
    smallBoardX = 0;
  }

  static {
    Static.regClass(36);
    cinitclone();
  }
}
