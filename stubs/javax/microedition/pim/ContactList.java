package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 ContactList (MicroEmulator 2.0.4 has no PIM API); a PIMList of
 * Contact items.
 */
public interface ContactList extends PIMList {
}
