/*
 * Supplies ObjectBox with the metadata for ReadCategory: entity and database names, numeric type
 * id, the four property descriptors and the shared id getter and cursor factory. All members are
 * static and built once. ReadCategoryCursor reads the property ids from the Property fields, and
 * the store reaches the rest through the EntityInfo getters.
 */
package at.evterel.br.model.local;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ReadCategory".
 */
public final class ReadCategoryInfo implements io.objectbox.EntityInfo<ReadCategory> {

    public static final Class<ReadCategory> entityClass = ReadCategory.class;
    public static final CursorFactory<ReadCategory> cursorFactory = new ReadCategoryCursor.ReadCategoryCursorFactory();
    static final ReadCategoryIdGetter idGetter = new ReadCategoryIdGetter();

    /**
     * Declared ahead of the static block, so it is already set when the Property constructors
     * below receive it; text order of static initializers decides this.
     */
    public final static ReadCategoryInfo instance = new ReadCategoryInfo();

    public static final Property<ReadCategory> idProperty;
    public static final Property<ReadCategory> pageIdProperty;

    public static final Property<ReadCategory> objectIdProperty;
    public static final Property<ReadCategory> isReadProperty;

    public final static Property<ReadCategory>[] allProperties;

    public final static Property<ReadCategory> primaryProperty;

    @Override
    public String getEntityName() {
        return "ReadCategory";
    }

    @Override
    public String getDbName() {
        return "ReadCategory";
    }

    @Override
    public int getEntityId() {
        // The numeric type id the store uses for ReadCategory; each entity info in this package
        // returns a different value.
        return 4;
    }

    @Override
    public Property<ReadCategory> getIdProperty() {
        return primaryProperty;
    }

    @Override
    public CursorFactory<ReadCategory> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ReadCategory> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ReadCategory>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<ReadCategory> getEntityClass() {
        return entityClass;
    }

    /**
     * Returns the id field as it stands, 0 until a put writes the stored id back.
     */
    static final class ReadCategoryIdGetter implements IdGetter<ReadCategory> {
        @Override
        public long getId(ReadCategory object) {
            return object.id;
        }
    }

    static {
        idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
        pageIdProperty = new Property<>(instance, 1, 2, String.class, "pageId");
        objectIdProperty = new Property<>(instance, 2, 3, String.class, "objectId");
        // isRead is registered as boolean, while the cursor writes it as 1 or 0 in a long slot.
        isReadProperty = new Property<>(instance, 3, 4, boolean.class, "isRead");
        // Array order matches the first constructor number, and getAllProperties() returns it directly.
        allProperties = new Property[]{idProperty, pageIdProperty, objectIdProperty, isReadProperty};
        primaryProperty = idProperty;
    }

}
