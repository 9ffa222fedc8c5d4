/*
 * Forwards each change that DiffUtil reports to a PushMessageAdapter as the matching RecyclerView
 * notify call. It also remembers the lowest position where items were inserted, so the caller can
 * act on it after the diff is dispatched. setAdapter must run before dispatching.
 */
package app.ui;

import androidx.recyclerview.widget.ListUpdateCallback;

import app.feed.adapter.PushMessageAdapter;

public class AdapterUpdateCallback implements ListUpdateCallback {
    /**
     * -1 means nothing has been inserted yet, and the value is never reset.
     */
    int firstInsertedPosition = -1;
    PushMessageAdapter adapter = null;

    public void setAdapter(PushMessageAdapter adapter) {
        this.adapter = adapter;
    }

    public int getFirstInsertedPosition() {
        return this.firstInsertedPosition;
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }

    @Override
    public void onInserted(int position, int count) {
        // Keeps the minimum: inserts at 5 and then at 2 leave 2.
        if (this.firstInsertedPosition == -1 || this.firstInsertedPosition > position) {
            this.firstInsertedPosition = position;
        }
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }
}
