// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.model;

public final class PropertyFlags {
    public static final int ID = 1;
    public static final int NOT_NULL = 2;
}
