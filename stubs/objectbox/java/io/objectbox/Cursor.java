// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Writes one entity: the entity's cursor class hands its values to collect313311. */
public abstract class Cursor<T> {
    static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final long cursor;
    private final EntityInfo<T> entityInfo;
    private final BoxStore boxStore;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
        OPEN.put(cursor, this);
    }

    public abstract long getId(T entity);

    /** Stores the entity; returns its id. */
    public abstract long put(T entity);

    /**
     * Stores the values of one whole entity (flags tell that; the stand-in takes every call as
     * that). Each id names the property of the value after it; 0 leaves that value out. Returns
     * keyIfComplete, or a new id when it is 0.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
            int idStr1, String valueStr1, int idStr2, String valueStr2,
            int idStr3, String valueStr3, int idStr4, String valueStr4,
            int idLong1, long valueLong1, int idLong2, long valueLong2, int idLong3, long valueLong3,
            int idInt1, int valueInt1, int idInt2, int valueInt2, int idInt3, int valueInt3,
            int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        Cursor<?> c = OPEN.remove(cursor);
        int[] ids = {idStr1, idStr2, idStr3, idStr4, idLong1, idLong2, idLong3, idInt1, idInt2, idInt3, idFloat1, idDouble1};
        Object[] values = {valueStr1, valueStr2, valueStr3, valueStr4, valueLong1, valueLong2, valueLong3,
                valueInt1, valueInt2, valueInt3, valueFloat1, valueDouble1};
        HashMap<String, Object> row = new HashMap<>();
        for (Property<?> property : c.entityInfo.getAllProperties()) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == property.id) {
                    row.put(property.name, value(property.type, values[i]));
                }
            }
        }
        return c.boxStore.put(c.entityInfo, keyIfComplete, row);
    }

    /** Scalars come as numbers, a boolean as 1 or 0: back to the field's type. */
    private static Object value(Class<?> type, Object value) {
        if (type == boolean.class) {
            return ((Number) value).longValue() != 0;
        }
        if (type == int.class) {
            return ((Number) value).intValue();
        }
        return type == long.class ? (Object) ((Number) value).longValue() : value;
    }
}
