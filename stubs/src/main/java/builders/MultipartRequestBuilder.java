// Stand-in for the HTTP request library the app was built with (not available here): builds a
// multipart/form-data POST of files and text fields.
package builders;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import requests.HttpRequest;

public class MultipartRequestBuilder extends RequestBuilder<MultipartRequestBuilder> {

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasParts;

    public MultipartRequestBuilder(OkHttpClient client) {
        super(client);
    }

    /**
     * The file goes up under its getName().
     */
    public MultipartRequestBuilder addMultipartPart(String name, File file, String contentType) {
        body.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
        hasParts = true;
        return this;
    }

    public MultipartRequestBuilder addMultipartParameters(Map<String, String> parameters) {
        for (Map.Entry<String, String> entry : parameters.entrySet())
            body.addFormDataPart(entry.getKey(), entry.getValue());
        hasParts |= !parameters.isEmpty();
        return this;
    }

    /**
     * Without any part the POST goes with an empty body (a multipart body needs one part).
     */
    public HttpRequest build() {
        return build("POST", hasParts ? body.build() : RequestBody.create(null, new byte[0]));
    }
}
