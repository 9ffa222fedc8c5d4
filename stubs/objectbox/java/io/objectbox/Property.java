// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import io.objectbox.query.QueryCondition;

/** One stored field of an entity: its property id, Java type and field name. */
public class Property<T> {
    public final int id;
    public final Class<?> type;
    public final String name;
    public final boolean isId;

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
    }

    /** Matches the objects whose value is this one (case sensitive). */
    public QueryCondition<T> equal(String value) {
        return new QueryCondition<>(name, value);
    }

    public QueryCondition<T> equal(boolean value) {
        return new QueryCondition<>(name, value);
    }
}
