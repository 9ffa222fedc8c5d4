// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.model;

public final class EntityFlags {
    public static final int USE_NO_ARG_CONSTRUCTOR = 1;
}
