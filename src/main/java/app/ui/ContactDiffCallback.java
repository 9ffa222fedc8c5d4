package app.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.feed.PostItem;
import app.util.Logger2;

import java.util.ArrayList;

/**
 * Items are matched by objectId, and only a change in the enabled flag counts as changed content.
 * Edits to any other field do not trigger a change update.
 */
public class ContactDiffCallback extends DiffUtil.Callback {

    private final ArrayList<PostItem> oldList;
    private final ArrayList<PostItem> newList;

    // Constructor to receive the old and new lists
    public ContactDiffCallback(ArrayList<PostItem> oldList, ArrayList<PostItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    // Return the size of the old list
    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    // Return the size of the new list
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    // Decide whether two items represent the same object
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        PostItem oldObject = oldList.get(oldItemPosition);
        PostItem newObject = newList.get(newItemPosition);
        Logger2.log("areItemsSame: " + (oldObject.isEnabled() == newObject.isEnabled()));
        // Check if the object ids are the same
        return oldObject.getObjectId().equals(newObject.getObjectId());
    }

    // Decide whether the data contained in the items is the same
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        PostItem oldObject = oldList.get(oldItemPosition);
        PostItem newObject = newList.get(newItemPosition);
        Logger2.log("areContentsTheSame: " + (oldObject.isEnabled() == newObject.isEnabled()));
        // Only the enabled state is compared
        return oldObject.isEnabled() == newObject.isEnabled();
    }
}
