/*
 * Stores ReadCategory entities through an ObjectBox cursor. put passes pageId and objectId as
 * strings and isRead as a long, each under the property id taken from ReadCategoryInfo, and then
 * writes the returned id back to the entity. The nested factory builds this cursor for each
 * transaction the store opens.
 */
package at.evterel.br.model.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ReadCategoryCursor extends Cursor<ReadCategory> {
    private final static ReadCategoryInfo.ReadCategoryIdGetter ID_GETTER = ReadCategoryInfo.idGetter;

    private final static int __ID_pageId = ReadCategoryInfo.pageIdProperty.id;
    private final static int __ID_objectId = ReadCategoryInfo.objectIdProperty.id;
    private final static int __ID_isRead = ReadCategoryInfo.isReadProperty.id;

    public ReadCategoryCursor(Transaction tx, long cursorHandle, BoxStore store) {
        super(tx, cursorHandle, ReadCategoryInfo.instance, store);
    }

    @Override
    public long getId(ReadCategory entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ReadCategory entity) {
        String pageId = entity.pageId;
        // A null pageId sends property id 0, which leaves that string slot unused, so nothing is
        // written for it; objectId gets the same check.
        int __id_pageId = pageId != null ? __ID_pageId : 0;
        String objectId = entity.objectId;
        int __id_objectId = objectId != null ? __ID_objectId : 0;

        // stores the entity and returns its id
        long id = Cursor.collect313311(this.cursor, entity.id, 3, __id_pageId, pageId, __id_objectId, objectId, 0, null, 0, null,
                __ID_isRead, entity.isRead ? 1L : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Because the entity is updated in place, a caller holding it sees the stored id without
        // using the return value, and putting it again updates rather than adds.
        entity.id = id;

        return id;
    }

    static final class ReadCategoryCursorFactory implements CursorFactory<ReadCategory> {
        @Override
        public Cursor<ReadCategory> createCursor(Transaction tx, long cursorHandle, BoxStore store) {
            return new ReadCategoryCursor(tx, cursorHandle, store);
        }
    }

}
