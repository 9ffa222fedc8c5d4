// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.query;

import java.util.List;
import java.util.function.Supplier;

public class Query<T> implements AutoCloseable {
    private final Supplier<List<T>> finder;

    Query(Supplier<List<T>> finder) {
        this.finder = finder;
    }

    /** The number of stored objects that match now. */
    public long count() {
        return finder.get().size();
    }

    /** The stand-in's query holds nothing to free. */
    @Override
    public void close() {
    }
}
