package executor;

/**
 * Handed to ExecutorFactory.newService; the default factory does not read it.
 */
public interface ExecutorPolicy {
}
