package app.flow;

import functions.BlockFunction;
import functions.StepFunction;

/**
 * Static entry points that only delegate to IterableFlows and ValueFlows.
 */
public final class FlowBuilders extends FlowBuilderBase {

    public static FlowSource asFlow(BlockFunction block) {
        return IterableFlows.fromBlock(block);
    }

    public static FlowSource flowOf(Object value, StepFunction block) {
        return ValueFlows.fromSeed(value, block);
    }
}
