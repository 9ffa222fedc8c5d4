// Stand-in for the HTTP request library the app was built with (not available here): what a
// started request reports back.
package callbacks;

import okhttp3.Call;
import okhttp3.Response;

public interface RequestCallback {

    void onFailure(Call call, Exception exception);

    /**
     * Any HTTP status; responseBody is the whole body.
     */
    void onResponse(Call call, Response response, byte[] responseBody);
}
