package app.flow;

import iteration.EmptyIteratorHolder;

import java.util.Iterator;

/**
 * Stateless source that yields nothing; share the single EMPTY instance rather than creating new
 * ones.
 */
final class EmptyFlowSource implements FlowSource {

    public static final EmptyFlowSource EMPTY = new EmptyFlowSource();

    private EmptyFlowSource() {}

    @Override
    public Iterator iterator() {
        return EmptyIteratorHolder.INSTANCE;
    }
}
