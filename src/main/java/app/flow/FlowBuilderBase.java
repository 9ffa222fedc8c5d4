package app.flow;

/**
 * Base of FlowBuilders; it holds no members of its own.
 */
public abstract class FlowBuilderBase {
}
