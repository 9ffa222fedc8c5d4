/*
 * Stores ReadPush entities through an ObjectBox cursor. put passes objectId as a string and isRead
 * as 1 or 0 in a long slot under the property ids from ReadPushInfo, then copies the returned id
 * onto the entity. The nested factory builds this cursor for each transaction.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ReadPushCursor extends Cursor<ReadPush> {
    private final static ReadPushInfo.ReadPushIdGetter ID_GETTER = ReadPushInfo.idGetter;

    private final static int __ID_objectId = ReadPushInfo.objectIdProperty.id;
    private final static int __ID_isRead = ReadPushInfo.isReadProperty.id;

    public ReadPushCursor(Transaction tx, long cursorHandle, BoxStore store) {
        super(tx, cursorHandle, ReadPushInfo.instance, store);
    }

    @Override
    public long getId(ReadPush entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ReadPush entity) {
        String objectId = entity.objectId;
        // objectId is the only string, so it fills the first string slot and the remaining three
        // go out with id 0 and null; a null objectId also gets id 0 and is skipped.
        int __id_objectId = objectId != null ? __ID_objectId : 0;
        // stores the entity and returns its id
        long id = Cursor.collect313311(this.cursor, entity.id, 3, __id_objectId, objectId, 0, null, 0, null, 0, null,
                __ID_isRead, entity.isRead ? 1L : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Updating the entity in place means a second put of the same object updates its record.
        entity.id = id;

        return id;
    }

    static final class ReadPushCursorFactory implements CursorFactory<ReadPush> {
        @Override
        public Cursor<ReadPush> createCursor(Transaction tx, long cursorHandle, BoxStore store) {
            return new ReadPushCursor(tx, cursorHandle, store);
        }
    }

}
