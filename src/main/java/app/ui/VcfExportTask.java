/*
 * Exports one contact post to a vCard file in the app's external storage directory on an AsyncTask
 * worker. Only the first item passed is used, and only when its post type is "teammitglied".
 * Title, full name, phones, emails and addresses become work entries on a VCardContact, which
 * VCardComposer turns into text.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Contacts;

import app.feed.PostItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import storage.StorageUtils;
import vcard.VCardComposer;
import vcard.VCardContact;

public class VcfExportTask extends AsyncTask<PostItem, Void, Void> {
    /**
     * Held until onPostExecute, which drops it.
     */
    private Context context;
    private VcfExportCallback callback;

    public VcfExportTask(Context context, VcfExportCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(PostItem... postItems) {
        if (postItems != null && postItems.length > 0) {
            PostItem postItem = postItems[0];
            if ("teammitglied".equals(postItem.getPostType())) {
                // First and last name are joined with no separator, so Ann and Lee give
                // AnnLee.vcf, and two contacts with the same names share one file.
                String fileName = postItem.getFirstname() + postItem.getLastname() + ".vcf";
                File vcfFile = new File(StorageUtils.getExternalDir(context), fileName);
                // Any earlier export with that name is removed before writing.
                if (vcfFile.exists()) {
                    vcfFile.delete();
                }
                try (OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(vcfFile, false))) {
                    VCardComposer builder = new VCardComposer();
                    VCardContact card = new VCardContact();
                    card.title = postItem.getTitle();
                    card.name = postItem.getFirstname() + " " + postItem.getLastname();

                    for (String phone : postItem.getPhones()) {
                        card.addPhone(Contacts.Phones.TYPE_WORK, phone, null, false);
                    }

                    for (String email : postItem.getEmails()) {
                        card.addContactMethod(Contacts.KIND_EMAIL, Contacts.ContactMethods.TYPE_WORK, email, null, false);
                    }

                    for (String address : postItem.getAddresses()) {
                        card.addContactMethod(Contacts.KIND_POSTAL, Contacts.ContactMethods.TYPE_WORK, address, null, false);
                    }
                    bw.write(builder.compose(card, 2));
                    bw.write("\n");
                    bw.close();
                    // onExported runs on the worker thread, not the UI thread, and it is not
                    // called at all after an exception.
                    if (callback != null) {
                        callback.onExported(vcfFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Releases the context once the background work is done.
        context = null;
    }

    public interface VcfExportCallback {
        void onExported(File vcfFile);
    }
}
