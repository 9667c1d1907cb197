package browser.platform;

import b.cn.uc.util.TextUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public class ZPIM {

    /**
     * Collects the phone numbers of all contacts reachable through javax.microedition.pim.
     */
    public static void collectContacts(Hashtable sink) {
        try {
            String[] pimLists = PIM.getInstance().listPIMLists(1);
            for (int i = 0; i < pimLists.length; i++) {
                ContactList contactList = null;
                try {
                    contactList = (ContactList) PIM.getInstance().openPIMList(1, 1, pimLists[i]);
                    if (contactList.isSupportedField(Contact.TEL)) {
                        Enumeration items = contactList.items();
                        while (items.hasMoreElements()) {
                            try {
                                String phoneNumber = "";
                                Contact contactItem = (Contact) items.nextElement();
                                int valueCount = contactItem.countValues(Contact.TEL);
                                for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                                    try {
                                        phoneNumber = contactItem.getString(Contact.TEL, valueIndex);
                                    } catch (SecurityException e) {
                                        throw e;
                                    } catch (Exception e) {}
                                    if (TextUtil.isNotEmpty(phoneNumber)) {
                                        sink.put(phoneNumber, phoneNumber);
                                    }
                                }
                            } catch (SecurityException e) {
                                throw e;
                            } catch (Exception e) {}
                        }
                        contactList.close();
                    }
                } catch (SecurityException e) {
                    throw e;
                } catch (Exception e) {}
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Throwable e) {
            return;
        }
    }
}
