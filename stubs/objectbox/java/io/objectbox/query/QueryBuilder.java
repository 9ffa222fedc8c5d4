// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.query;

import java.util.List;
import java.util.function.Supplier;

public class QueryBuilder<T> {
    private final Supplier<List<T>> finder;

    /** finder: the stored objects that match, looked up at each call. */
    public QueryBuilder(Supplier<List<T>> finder) {
        this.finder = finder;
    }

    public Query<T> build() {
        return new Query<>(finder);
    }
}
