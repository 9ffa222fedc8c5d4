package bus;

/**
 * An argument of a type.meta.TypeDescriptor.
 */
public interface Annotations {
}
