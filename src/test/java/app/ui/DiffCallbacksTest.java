/*
 * Runs DiffUtil with ContactDiffCallback over two PostItem lists and dispatches the result through
 * AdapterUpdateCallback into a PushMessageAdapter. The adapter's observer records each event as
 * text, so the test sees exactly which changes reach the adapter.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.PostItem;
import app.feed.adapter.PushMessageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiffCallbacksTest {

    private static PostItem item(String id, String title, boolean enabled) throws Exception {
        PostItem item = new PostItem(new JSONObject().put("object_id", id).put("title", title));
        item.setEnabled(enabled);
        return item;
    }

    @Test
    public void diffMatchesByIdComparesTheEnabledFlagAndReachesTheAdapter() throws Exception {
        ArrayList<PostItem> before = new ArrayList<>(Arrays.asList(item("a", "A", true), item("b", "B", true)));
        // Against before [a, b]: c and d are new, a keeps its title but is disabled, and b keeps
        // its flag but gets a new title.
        ArrayList<PostItem> after = new ArrayList<>(Arrays.asList(
                item("c", "C", true), item("a", "A", false), item("d", "D", true), item("b", "B edited", true)));

        PushMessageAdapter adapter = new PushMessageAdapter();
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { events.add("insert " + start + "+" + count); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { events.add("change " + start + "+" + count); }
            @Override public void onItemRangeRemoved(int start, int count) { events.add("remove " + start + "+" + count); }
            @Override public void onItemRangeMoved(int from, int to, int count) { events.add("move " + from + ">" + to); }
        });
        AdapterUpdateCallback callback = new AdapterUpdateCallback();
        callback.setAdapter(adapter);
        DiffUtil.calculateDiff(new ContactDiffCallback(before, after)).dispatchUpdatesTo(callback);

        // DiffUtil dispatches from the end: d inserted at 1, a changed at 0 for its flag, then c
        // inserted at 0; b's new title yields no change event, so only the enabled flag counts as
        // content.
        assertEquals(Arrays.asList("insert 1+1", "change 0+1", "insert 0+1"), events);
        // The insert at the top leaves the callback reporting position 0.
        assertEquals(0, callback.getFirstInsertedPosition());
    }
}
