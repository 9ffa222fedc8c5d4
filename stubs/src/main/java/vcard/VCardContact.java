// Stand-in for the vCard library the app was built with (not available here): one contact to
// write, its phones, e-mail and postal addresses kept as ez-vcard properties. Type codes are
// those of Android's old Contacts API: phones 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax,
// 6 pager; contact methods kind 1 e-mail, 2 postal, type 1 home, 2 work; 0 takes the label.
package vcard;

import java.util.ArrayList;
import java.util.List;

import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

public class VCardContact {

    public String title;
    public String name;
    final List<VCardProperty> properties = new ArrayList<>();

    public void addPhone(int type, String data, String label, boolean isPrimary) {
        Telephone phone = new Telephone(data);
        List<TelephoneType> types = phone.getTypes();
        switch (type) {
            case 0: if (label != null) types.add(TelephoneType.get(label)); break;
            case 1: types.add(TelephoneType.HOME); break;
            case 2: types.add(TelephoneType.CELL); break;
            case 3: types.add(TelephoneType.WORK); break;
            case 4: types.add(TelephoneType.FAX); types.add(TelephoneType.WORK); break;
            case 5: types.add(TelephoneType.FAX); types.add(TelephoneType.HOME); break;
            case 6: types.add(TelephoneType.PAGER); break;
        }
        if (isPrimary) phone.setPref(1);
        properties.add(phone);
    }

    /**
     * A postal address is one text; it goes in the street part of the address.
     */
    public void addContactMethod(int kind, int type, String data, String label, boolean isPrimary) {
        String typeName = type == 1 ? "home" : type == 2 ? "work" : type == 0 ? label : null;
        if (kind == 1) {
            Email email = new Email(data);
            if (typeName != null) email.getTypes().add(EmailType.get(typeName));
            if (isPrimary) email.setPref(1);
            properties.add(email);
        } else if (kind == 2) {
            Address address = new Address();
            address.setStreetAddress(data);
            if (typeName != null) address.getTypes().add(AddressType.get(typeName));
            if (isPrimary) address.setPref(1);
            properties.add(address);
        }
    }
}
