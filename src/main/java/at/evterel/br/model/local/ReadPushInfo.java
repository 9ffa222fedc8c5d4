/*
 * Gives ObjectBox the metadata for ReadPush: names, numeric type id, three property descriptors,
 * the id getter and the cursor factory. All of it is static and shared through the single
 * instance. ReadPushCursor reads the objectId and isRead property ids from here, and the store
 * reaches the factory and id getter through the EntityInfo methods.
 */
package at.evterel.br.model.local;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ReadPush".
 */
public final class ReadPushInfo implements io.objectbox.EntityInfo<ReadPush> {

    public static final Class<ReadPush> entityClass = ReadPush.class;
    public static final CursorFactory<ReadPush> cursorFactory = new ReadPushCursor.ReadPushCursorFactory();
    static final ReadPushIdGetter idGetter = new ReadPushIdGetter();

    /**
     * Must be set before the static block, which passes it to every Property constructor; static
     * initializers run in text order.
     */
    public final static ReadPushInfo instance = new ReadPushInfo();

    public static final Property<ReadPush> idProperty;
    public static final Property<ReadPush> objectIdProperty;
    public static final Property<ReadPush> isReadProperty;

    public final static Property<ReadPush>[] allProperties;

    public final static Property<ReadPush> primaryProperty;

    @Override
    public String getEntityName() {
        return "ReadPush";
    }

    @Override
    public String getDbName() {
        return "ReadPush";
    }

    @Override
    public int getEntityId() {
        // The numeric type id the store uses for ReadPush; each entity info in this package
        // returns a different one.
        return 1;
    }

    @Override
    public Property<ReadPush> getIdProperty() {
        return primaryProperty;
    }

    @Override
    public CursorFactory<ReadPush> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ReadPush> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ReadPush>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<ReadPush> getEntityClass() {
        return entityClass;
    }

    /**
     * Returns the id field directly, which stays 0 until a put stores the object.
     */
    static final class ReadPushIdGetter implements IdGetter<ReadPush> {
        @Override
        public long getId(ReadPush object) {
            return object.id;
        }
    }

    static {
        // Arguments are owner, ordinal, property id, type and name; the extra true and name flag
        // the id property.
        idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
        objectIdProperty = new Property<>(instance, 1, 2, String.class, "objectId");
        isReadProperty = new Property<>(instance, 2, 3, boolean.class, "isRead");
        // getAllProperties() returns this array directly, in the order of the first constructor number.
        allProperties = new Property[]{idProperty, objectIdProperty, isReadProperty};
        primaryProperty = idProperty;
    }

}
