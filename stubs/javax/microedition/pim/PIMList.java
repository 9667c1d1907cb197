package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for the JSR-75 PIMList (MicroEmulator 2.0.4 has no PIM API): the members
 * browser.platform.ZPIM calls.
 */
public interface PIMList {

    boolean isSupportedField(int field);

    Enumeration items();

    void close();
}
