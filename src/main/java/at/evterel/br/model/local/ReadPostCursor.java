/*
 * Writes ReadPost entities through an ObjectBox cursor. put hands pageId and objectId as strings
 * and isRead as 1 or 0 in a long slot to the native collect call, using property ids read from
 * ReadPostInfo, and then copies the returned id onto the entity. The nested factory creates this
 * cursor per transaction.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ReadPostCursor extends Cursor<ReadPost> {
    private final static ReadPostInfo.ReadPostIdGetter ID_GETTER = ReadPostInfo.idGetter;

    private final static int __ID_pageId = ReadPostInfo.pageIdProperty.id;
    private final static int __ID_objectId = ReadPostInfo.objectIdProperty.id;
    private final static int __ID_isRead = ReadPostInfo.isReadProperty.id;

    public ReadPostCursor(Transaction tx, long cursorHandle, BoxStore store) {
        super(tx, cursorHandle, ReadPostInfo.instance, store);
    }

    @Override
    public long getId(ReadPost entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ReadPost entity) {
        String pageId = entity.pageId;
        // A null pageId is passed with property id 0, leaving that slot unused so no value is
        // written; objectId follows the same rule.
        int __id_pageId = pageId != null ? __ID_pageId : 0;
        String objectId = entity.objectId;
        int __id_objectId = objectId != null ? __ID_objectId : 0;
        // stores the entity and returns its id
        long id = Cursor.collect313311(this.cursor, entity.id, 3, __id_pageId, pageId, __id_objectId, objectId, 0, null, 0, null,
                __ID_isRead, entity.isRead ? 1L : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back lets the same object be put again as an update instead of a new
        // record.
        entity.id = id;

        return id;
    }

    static final class ReadPostCursorFactory implements CursorFactory<ReadPost> {
        @Override
        public Cursor<ReadPost> createCursor(Transaction tx, long cursorHandle, BoxStore store) {
            return new ReadPostCursor(tx, cursorHandle, store);
        }
    }

}
