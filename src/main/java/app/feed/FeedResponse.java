/*
 * Parses one feed page from JSON into counts, a name, optional tracking data, and two lists of
 * PostItem: regular items and sticky items. The source object is kept in raw. prependItems adds
 * earlier items in front of the regular list, and the getters hand out the live lists.
 */
package app.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedResponse {
	private JSONObject raw = null;
	private String name = "";
	private int total = 0, result = 0;
	private ArrayList<PostItem> stickyItems = new ArrayList<PostItem>(), items = new ArrayList<PostItem>();
	private TrackingInfo tracking;
	
	public FeedResponse(JSONObject obj) {
		// With a null object, raw and tracking stay null and both lists stay empty.
		if (obj == null) return;
		raw = obj;
		//counts
		JSONObject count = obj.optJSONObject("count");
		if (count != null) {
			total = count.optInt("total", 0);
			result = count.optInt("result", 0);
		}
		//name
		name = obj.optString("name", "");
		//tracking
		JSONObject json = obj.optJSONObject("tracking");
		// tracking stays null when the key is absent or is not an object.
		if (json != null)
			tracking = new TrackingInfo(json);
		//array of items
		JSONArray arr = obj.optJSONArray("items");
		if (arr != null) {
			int l = arr.length();
			// optJSONObject gives null for an element that is not an object, and that null is
			// passed to PostItem.
			for (int i = 0; i < l; i++)
				items.add(new PostItem(arr.optJSONObject(i)));
		}
		//array of sticky items
		arr = obj.optJSONArray("sticky_items");
		if (arr != null) {
			int l = arr.length();
			for (int i = 0; i < l; i++)
				stickyItems.add(new PostItem(arr.optJSONObject(i)));
		}
	}
	public void prependItems(ArrayList<PostItem> arr) {
		// The new items keep their own order at the front: items [c,d] plus prepended [a,b] gives
		// [a,b,c,d].
		items.addAll(0, arr);
	}
    public ArrayList<PostItem> getStickyItems() { return stickyItems; }
    public ArrayList<PostItem> getItems() { return items; }
    public int getTotal() { return total; }

}
