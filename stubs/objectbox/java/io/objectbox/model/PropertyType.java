// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.model;

public final class PropertyType {
    public static final int Bool = 1;
    public static final int Int = 2;
    public static final int Long = 3;
    public static final int String = 4;
}
