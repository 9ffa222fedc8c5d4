// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** What the store knows of one entity class. */
public interface EntityInfo<T> {
    String getEntityName();
    String getDbName();
    int getEntityId();
    Property<T> getIdProperty();
    CursorFactory<T> getCursorFactory();
    IdGetter<T> getIdGetter();
    Property<T>[] getAllProperties();
    Class<T> getEntityClass();
}
