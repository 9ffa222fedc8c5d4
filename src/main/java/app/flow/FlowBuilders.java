package app.flow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Static entry points that only delegate to IterableFlows and Kotlin's generateSequence.
 */
public final class FlowBuilders extends FlowBuilderBase {

    public static Sequence asFlow(Function0 block) {
        return IterableFlows.fromBlock(block);
    }

    public static Sequence flowOf(Object value, Function1 block) {
        return SequencesKt.generateSequence(value, block);
    }
}
