// Stand-in for the HTTP request library the app was built with (not available here): the headers
// to send with a request.
package requests;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public Map<String, String> asMap() {
        return headers;
    }
}
