/*
 * Provides ObjectBox with the metadata for ReadPost: names, numeric type id, property descriptors,
 * id getter and cursor factory, all static and shared through the single instance. ReadPostCursor
 * takes its property ids from the Property fields here, so the numbers set in the static block are
 * the ones every put uses.
 */
package at.evterel.br.model.local;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ReadPost".
 */
public final class ReadPostInfo implements io.objectbox.EntityInfo<ReadPost> {

    public static final Class<ReadPost> entityClass = ReadPost.class;
    public static final CursorFactory<ReadPost> cursorFactory = new ReadPostCursor.ReadPostCursorFactory();
    static final ReadPostIdGetter idGetter = new ReadPostIdGetter();

    /**
     * Created before the static block runs, so the Property constructors there get a non-null
     * owner.
     */
    public final static ReadPostInfo instance = new ReadPostInfo();

    public static final Property<ReadPost> idProperty;
    public static final Property<ReadPost> pageIdProperty;

    public static final Property<ReadPost> objectIdProperty;
    public static final Property<ReadPost> isReadProperty;

    public final static Property<ReadPost>[] allProperties;

    public final static Property<ReadPost> primaryProperty;

    @Override
    public String getEntityName() {
        return "ReadPost";
    }

    @Override
    public String getDbName() {
        return "ReadPost";
    }

    @Override
    public int getEntityId() {
        // The numeric type id the store uses for ReadPost; each entity info shown here returns its
        // own value.
        return 3;
    }

    @Override
    public Property<ReadPost> getIdProperty() {
        return primaryProperty;
    }

    @Override
    public CursorFactory<ReadPost> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ReadPost> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ReadPost>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<ReadPost> getEntityClass() {
        return entityClass;
    }

    static final class ReadPostIdGetter implements IdGetter<ReadPost> {
        @Override
        public long getId(ReadPost object) {
            return object.id;
        }
    }

    static {
        idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
        // Here the property id, the second number, does not follow the ordinal: pageId has id 4
        // while objectId and isRead have 2 and 3. ReadPostCursor reads these through the id field,
        // so it always uses the numbers set here.
        pageIdProperty = new Property<>(instance, 1, 4, String.class, "pageId");
        objectIdProperty = new Property<>(instance, 2, 2, String.class, "objectId");
        isReadProperty = new Property<>(instance, 3, 3, boolean.class, "isRead");
        // Array order follows the ordinal rather than the property id, so pageId sits at index 1
        // although its id is 4.
        allProperties = new Property[]{idProperty, pageIdProperty, objectIdProperty, isReadProperty};
        primaryProperty = idProperty;
    }

}
