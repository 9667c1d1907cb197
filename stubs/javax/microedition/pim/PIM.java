package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM entry point, which MicroEmulator 2.0.4 lacks (only FileConnection
 * is in microemu-jsr-75). It has the members browser.platform.ZPIM calls and serves one small
 * in-memory contact list, "Contacts" (see MemoryContactList).
 */
public abstract class PIM {

    private static PIM instance;

    private final MemoryContactList contacts = new MemoryContactList("Contacts");

    protected PIM() {
    }

    public static PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
            };
        }
        return instance;
    }

    /**
     * Names of the lists of the given type; type 1 (contact lists) has the one in-memory list.
     */
    public String[] listPIMLists(int pimListType) {
        if (pimListType == 1) {
            return new String[] { contacts.getName() };
        }
        return new String[0];
    }

    /**
     * Opens the named list of the given type; the mode (read/write) is not checked.
     */
    public PIMList openPIMList(int pimListType, int mode, String name) {
        if (pimListType == 1 && contacts.getName().equals(name)) {
            contacts.open();
            return contacts;
        }
        throw new IllegalArgumentException("no PIM list " + name);
    }
}
