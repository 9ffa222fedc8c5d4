// Stands in for ObjectBox on Arm, where its native library is not available.
package io.objectbox;

/** The stand-in writes each put at once; its cursors get no transaction. */
public class Transaction {
}
