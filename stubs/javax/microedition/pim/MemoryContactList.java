package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Part of the PIM stand-in (MicroEmulator 2.0.4 has no PIM API): the in-memory contact list
 * PIM.getInstance() serves. It holds two made-up contacts with one phone number each; only the
 * TEL field is supported. Reading a closed list throws, as on a device.
 */
final class MemoryContactList implements ContactList {

    private final String name;
    private final Vector contacts = new Vector();
    private boolean open;

    MemoryContactList(String name) {
        this.name = name;
        contacts.addElement(new MemoryContact(new String[] { "0900000001" }));
        contacts.addElement(new MemoryContact(new String[] { "0900000002" }));
    }

    String getName() {
        return name;
    }

    void open() {
        open = true;
    }

    public boolean isSupportedField(int field) {
        return field == Contact.TEL;
    }

    public Enumeration items() {
        if (!open) {
            throw new IllegalStateException("list closed");
        }
        return contacts.elements();
    }

    public void close() {
        open = false;
    }

    /** A contact with its phone numbers. */
    static final class MemoryContact implements Contact {

        private final String[] numbers;

        MemoryContact(String[] numbers) {
            this.numbers = numbers;
        }

        public int countValues(int field) {
            return field == TEL ? numbers.length : 0;
        }

        public String getString(int field, int index) {
            if (field != TEL) {
                throw new IllegalArgumentException("field not supported: " + field);
            }
            return numbers[index];
        }
    }
}
