/*
 * Base type for a transform that maps one model Item to another.
 */
package view;

import model.Item;

public abstract class ItemTransformer {
    public abstract Item transform(Item input);
}
