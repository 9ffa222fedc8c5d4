/*
 * Maps a class to the TypeDescriptor that describes it.
 */
package type.meta;

/**
 * 描述类型查找
 */
public interface DescriptorLookup {

    TypeDescriptor lookup(Class<?> forClass);
}
