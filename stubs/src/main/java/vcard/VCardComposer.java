// Stand-in for the vCard library the app was built with (not available here): writes a contact as
// vCard text with ez-vcard. Version 1 is vCard 2.1, version 2 is vCard 3.0.
package vcard;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.StructuredName;
import ezvcard.property.VCardProperty;

public class VCardComposer {

    /**
     * The name goes whole into FN and into N's family part.
     */
    public String compose(VCardContact contact, int version) {
        VCard vcard = new VCard();
        if (contact.name != null) {
            vcard.setFormattedName(contact.name);
            StructuredName name = new StructuredName();
            name.setFamily(contact.name);
            vcard.setStructuredName(name);
        }
        if (contact.title != null) vcard.addTitle(contact.title);
        for (VCardProperty property : contact.properties) vcard.addProperty(property);
        return Ezvcard.write(vcard).version(version == 1 ? VCardVersion.V2_1 : VCardVersion.V3_0)
                .prodId(false).go();
    }
}
