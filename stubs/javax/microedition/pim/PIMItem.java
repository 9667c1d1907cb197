package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIMItem (MicroEmulator 2.0.4 has no PIM API): the members
 * browser.platform.ZPIM calls.
 */
public interface PIMItem {

    int countValues(int field);

    String getString(int field, int index);
}
