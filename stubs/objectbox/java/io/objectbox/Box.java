// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryCondition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The stored objects of one entity class. */
public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    /** Inserts the object (id 0: it gets a new id) or overwrites the one with its id; returns the id. */
    public long put(T entity) {
        synchronized (store) {
            return info.getCursorFactory().createCursor(null, Cursor.HANDLES.incrementAndGet(), store).put(entity);
        }
    }

    public QueryBuilder<T> query(QueryCondition<T> condition) {
        return new QueryBuilder<>(() -> find(condition));
    }

    /** All stored objects, in id order. */
    public List<T> getAll() {
        return find(null);
    }

    public void removeAll() {
        store.removeAll(info);
    }

    private List<T> find(QueryCondition<T> condition) {
        List<T> found = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> row : store.rows(info).values()) {
                if (condition == null || condition.matches(row)) {
                    found.add(read(row));
                }
            }
        }
        return found;
    }

    /** Makes the object with its no-argument constructor and sets each property's field. */
    private T read(Map<String, Object> row) {
        try {
            T entity = info.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Field field = info.getEntityClass().getDeclaredField(property.name);
                field.setAccessible(true);
                field.set(entity, row.get(property.name));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
