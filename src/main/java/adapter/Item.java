package adapter;

/**
 * An item of a list as the view listeners get it (view.DragListener, view.ItemClickListener).
 */
public interface Item {
}
