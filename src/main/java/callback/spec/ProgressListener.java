/*
 * Callback that reports progress as a current value against a maximum.
 */
package callback.spec;

/**
 * 进度监听器
 */
public interface ProgressListener {
    void onProgress(int progress, int max);
}
