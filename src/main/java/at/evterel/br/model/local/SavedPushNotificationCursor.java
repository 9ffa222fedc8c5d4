/*
 * Writes SavedPushNotification entities through an ObjectBox cursor. put passes apiLink as a
 * string and notificationId as a number under the property ids from SavedPushNotificationInfo,
 * then stores the returned id on the entity. The nested factory builds this cursor for each
 * transaction.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SavedPushNotificationCursor extends Cursor<SavedPushNotification> {
    private final static SavedPushNotificationInfo.SavedPushNotificationIdGetter ID_GETTER = SavedPushNotificationInfo.idGetter;

    private final static int __ID_notificationId = SavedPushNotificationInfo.notificationIdProperty.id;
    private final static int __ID_apiLink = SavedPushNotificationInfo.apiLinkProperty.id;

    public SavedPushNotificationCursor(Transaction tx, long cursorHandle, BoxStore store) {
        super(tx, cursorHandle, SavedPushNotificationInfo.instance, store);
    }

    @Override
    public long getId(SavedPushNotification entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(SavedPushNotification entity) {
        String apiLink = entity.apiLink;
        // apiLink is the only string and fills the first string slot, skipped with id 0 when null;
        // notificationId is an int but goes into a long slot, widened without loss.
        int __id_apiLink = apiLink != null ? __ID_apiLink : 0;

        // stores the entity and returns its id
        long id = Cursor.collect313311(this.cursor, entity.id, 3, __id_apiLink, apiLink, 0, null, 0, null, 0, null,
                __ID_notificationId, entity.notificationId, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back makes a later put of the same object update its record instead of
        // adding one.
        entity.id = id;

        return id;
    }

    static final class SavedPushNotificationCursorFactory implements CursorFactory<SavedPushNotification> {
        @Override
        public Cursor<SavedPushNotification> createCursor(Transaction tx, long cursorHandle, BoxStore store) {
            return new SavedPushNotificationCursor(tx, cursorHandle, store);
        }
    }

}
