/*
 * Callback for a click and a long click on an adapter Item, with its view and position.
 */
package view;

import android.view.View;

import adapter.Item;

public interface ItemClickListener {
    void onItemClicked(Item item, View view, int position);

    void onItemLongClicked(Item item, View view, int position);
}
