// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox.annotation;

/** Marks a class whose objects the store keeps. */
public @interface Entity {
}
