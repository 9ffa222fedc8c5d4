package callback.spec;

import app.feed.PostItem;

/**
 * 返回结果监听器
 */
public interface ResultListener {
    /**
     * Reports a list position, the PostItem there and an action code.
     */
    void onResult(int position, PostItem post, int action);
}
