// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
