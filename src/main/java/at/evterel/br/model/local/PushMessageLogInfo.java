/*
 * Describes the PushMessageLog entity to ObjectBox: its names, numeric type id, property
 * descriptors, id accessor and cursor factory. Everything is static and shared through the single
 * instance. PushMessageLogCursor reads its property ids from the Property fields here, and the
 * store reaches the factory and id getter through the overridden getters.
 */
package at.evterel.br.model.local;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PushMessageLog".
 */
public final class PushMessageLogInfo implements io.objectbox.EntityInfo<PushMessageLog> {

    public static final Class<PushMessageLog> entityClass = PushMessageLog.class;
    public static final CursorFactory<PushMessageLog> cursorFactory = new PushMessageLogCursor.PushMessageLogCursorFactory();
    static final PushMessageLogIdGetter idGetter = new PushMessageLogIdGetter();

    /**
     * Static initializers run in text order, so instance exists before the static block below
     * passes it to each Property constructor; moving this line under that block would hand them
     * null.
     */
    public final static PushMessageLogInfo instance = new PushMessageLogInfo();

    public static final Property<PushMessageLog> idProperty;
    public static final Property<PushMessageLog> timestampProperty;
    public static final Property<PushMessageLog> titleProperty;
    public static final Property<PushMessageLog> messageProperty;

    public final static Property<PushMessageLog>[] allProperties;

    public final static Property<PushMessageLog> primaryProperty;

    @Override
    public String getEntityName() {
        return "PushMessageLog";
    }

    @Override
    public String getDbName() {
        return "PushMessageLog";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public Property<PushMessageLog> getIdProperty() {
        return primaryProperty;
    }

    @Override
    public CursorFactory<PushMessageLog> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<PushMessageLog> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<PushMessageLog>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<PushMessageLog> getEntityClass() {
        return entityClass;
    }

    /**
     * Reads the public id field directly, so the value is whatever the last put wrote back, or 0
     * for an object not yet stored.
     */
    static final class PushMessageLogIdGetter implements IdGetter<PushMessageLog> {
        @Override
        public long getId(PushMessageLog object) {
            return object.id;
        }
    }

    static {
        // Arguments are the owning info, the position in allProperties, the property id, the Java
        // type and the name; the trailing true and name mark this as the id property.
        idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
        timestampProperty = new Property<>(instance, 1, 2, long.class, "timestamp");
        titleProperty = new Property<>(instance, 2, 3, String.class, "title");
        messageProperty = new Property<>(instance, 3, 4, String.class, "message");
        // Order follows the first constructor number. getAllProperties() returns this same array.
        allProperties = new Property[]{idProperty, timestampProperty, titleProperty, messageProperty};
        primaryProperty = idProperty;
    }

}
