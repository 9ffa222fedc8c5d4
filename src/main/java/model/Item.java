package model;

/**
 * The item that view.ItemTransformer maps.
 */
public interface Item {
}
