/*
 * Writes PushMessageLog entities through an ObjectBox cursor. put passes the title and message
 * strings and the timestamp to the native collect call, each under the property id read from
 * PushMessageLogInfo, then copies the id the store returns back onto the entity. The nested
 * factory is what the info class hands to the store so it can build this cursor inside a
 * transaction.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PushMessageLogCursor extends Cursor<PushMessageLog> {
    private final static PushMessageLogInfo.PushMessageLogIdGetter ID_GETTER = PushMessageLogInfo.idGetter;

    private final static int __ID_timestamp = PushMessageLogInfo.timestampProperty.id;
    private final static int __ID_title = PushMessageLogInfo.titleProperty.id;
    private final static int __ID_message = PushMessageLogInfo.messageProperty.id;

    public PushMessageLogCursor(Transaction tx, long cursorHandle, BoxStore store) {
        super(tx, cursorHandle, PushMessageLogInfo.instance, store);
    }

    @Override
    public long getId(PushMessageLog entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(PushMessageLog entity) {
        String title = entity.title;
        // Sending property id 0 leaves that slot unused, so a null title is skipped instead of
        // written; message is handled the same way.
        int __id_title = title != null ? __ID_title : 0;
        String message = entity.message;
        int __id_message = message != null ? __ID_message : 0;

        // stores the entity and returns its id
        long id = Cursor.collect313311(this.cursor, entity.id, 3, __id_title, title, __id_message, message, 0, null, 0, null,
                __ID_timestamp, entity.timestamp, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Updating the entity in place means an object put with id 0 now carries its stored id, so
        // a later put of the same object updates that record.
        entity.id = id;

        return id;
    }

    static final class PushMessageLogCursorFactory implements CursorFactory<PushMessageLog> {
        @Override
        public Cursor<PushMessageLog> createCursor(Transaction tx, long cursorHandle, BoxStore store) {
            return new PushMessageLogCursor(tx, cursorHandle, store);
        }
    }

}
