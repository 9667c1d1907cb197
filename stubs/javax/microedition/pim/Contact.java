package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 Contact (MicroEmulator 2.0.4 has no PIM API). Field 115 (TEL) holds
 * the phone numbers.
 */
public interface Contact extends PIMItem {

    int TEL = 115;
}
