/*
 * Callback for the start, move and end of a drag on an adapter Item, with its view and position.
 * Each method returns a boolean.
 */
package view;

import android.view.View;

import adapter.Item;

public interface DragListener {
    boolean onDragStart(Item item, View view, int position);
    boolean onDragMove(Item item, View view, int position);
    boolean onDragEnd(Item item, View view, int position);
}
