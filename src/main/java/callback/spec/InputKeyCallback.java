/*
 * Lets the caller react separately to cancel and to confirm; neither passes data.
 */
package callback.spec;

/**
 * 输入密钥回调
 */
public interface InputKeyCallback {
    void onCancel();

    void onConfirm();
}
