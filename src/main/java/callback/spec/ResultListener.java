package callback.spec;

import app.feed.PostItem;

/**
 * 返回结果监听器
 */
public interface ResultListener {
    /**
     * Reports a result code together with a PostItem and its list position.
     */
    void onResult(int resultCode, PostItem data, int position);
}
