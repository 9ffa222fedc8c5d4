/*
 * Reports only the clicked item's position, not the item itself.
 */
package callback.spec;

/**
 * 列表项点击监听器
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
