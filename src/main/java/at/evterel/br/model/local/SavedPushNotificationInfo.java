/*
 * Describes SavedPushNotification to ObjectBox: its names, numeric type id, three property
 * descriptors, id getter and cursor factory. The fields are static and built once, with the single
 * instance passed to each Property. SavedPushNotificationCursor takes its property ids from the
 * Property fields, and the store uses the getters to find the factory and read ids.
 */
package at.evterel.br.model.local;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SavedPushNotification".
 */
public final class SavedPushNotificationInfo implements io.objectbox.EntityInfo<SavedPushNotification> {

    public static final Class<SavedPushNotification> entityClass = SavedPushNotification.class;
    public static final CursorFactory<SavedPushNotification> cursorFactory = new SavedPushNotificationCursor.SavedPushNotificationCursorFactory();
    static final SavedPushNotificationIdGetter idGetter = new SavedPushNotificationIdGetter();

    /**
     * Declared before the static block so it is non-null when the Property constructors there
     * receive it; text order of static initializers guarantees this.
     */
    public final static SavedPushNotificationInfo instance = new SavedPushNotificationInfo();

    public static final Property<SavedPushNotification> idProperty;
    public static final Property<SavedPushNotification> notificationIdProperty;
    public static final Property<SavedPushNotification> apiLinkProperty;

    public final static Property<SavedPushNotification>[] allProperties;

    public final static Property<SavedPushNotification> primaryProperty;

    @Override
    public String getEntityName() {
        return "SavedPushNotification";
    }

    @Override
    public String getDbName() {
        return "SavedPushNotification";
    }

    @Override
    public int getEntityId() {
        // The numeric type id the store uses for SavedPushNotification; each entity info shown
        // here returns its own value.
        return 5;
    }

    @Override
    public Property<SavedPushNotification> getIdProperty() {
        return primaryProperty;
    }

    @Override
    public CursorFactory<SavedPushNotification> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<SavedPushNotification> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<SavedPushNotification>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<SavedPushNotification> getEntityClass() {
        return entityClass;
    }

    /**
     * Returns the id field unchanged, 0 for an object that has not been put yet.
     */
    static final class SavedPushNotificationIdGetter implements IdGetter<SavedPushNotification> {
        @Override
        public long getId(SavedPushNotification object) {
            return object.id;
        }
    }

    static {
        idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
        // notificationId is registered as int.class, while the cursor writes it through a long
        // slot.
        notificationIdProperty = new Property<>(instance, 1, 2, int.class, "notificationId");
        apiLinkProperty = new Property<>(instance, 2, 3, String.class, "apiLink");
        // Order follows the first constructor number. getAllProperties() returns this array itself.
        allProperties = new Property[]{idProperty, notificationIdProperty, apiLinkProperty};
        primaryProperty = idProperty;
    }

}
