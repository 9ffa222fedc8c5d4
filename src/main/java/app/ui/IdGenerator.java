/*
 * Returns increasing ints starting at 1, kept distinct across threads by the atomic counter.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        return counter.incrementAndGet();
    }
}
