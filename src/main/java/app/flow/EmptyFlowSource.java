/*
 * Supplies one shared Sequence with no elements, whose iterator is always Kotlin's EmptyIterator;
 * the private constructor leaves EMPTY as the way to obtain it.
 */
package app.flow;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

import java.util.Iterator;

final class EmptyFlowSource implements Sequence {

    public static final EmptyFlowSource EMPTY = new EmptyFlowSource();

    private EmptyFlowSource() {}

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
