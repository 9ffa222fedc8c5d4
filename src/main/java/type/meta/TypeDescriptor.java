/*
 * Describes a type by its raw class, owner descriptor and arguments.
 */
package type.meta;

import bus.Annotations;

/**
 * 描述类型
 */
public interface TypeDescriptor {

    TypeDescriptor getOwner();

    Class<?> getRawType();

    Annotations[] getArguments();
}
