package app.flow;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;

/**
 * A source that calls the block for a new iterator each time it is iterated.
 */
final class IterableFlows {

    static Sequence fromBlock(Function0 block) {
        return () -> (Iterator) block.invoke();
    }
}
