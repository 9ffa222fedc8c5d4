// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.query;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/** A test on a stored object's values (property name to value). */
public class QueryCondition<T> {
    private final Predicate<Map<String, Object>> test;

    /** The object's value of the property equals value. */
    public QueryCondition(String property, Object value) {
        this(row -> Objects.equals(row.get(property), value));
    }

    private QueryCondition(Predicate<Map<String, Object>> test) {
        this.test = test;
    }

    public QueryCondition<T> and(QueryCondition<T> other) {
        return new QueryCondition<>(row -> matches(row) && other.matches(row));
    }

    public boolean matches(Map<String, Object> row) {
        return test.test(row);
    }
}
