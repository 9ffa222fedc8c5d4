// Stand-in for the HTTP request library the app was built with (not available here): the text
// fields and files of a request, in the order they were put.
package requests;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, BinaryPart> binaryParts = new LinkedHashMap<>();

    /**
     * A null key or value is left out; a key put again takes the new value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) fields.put(key, value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void add(String key, String value) {
        put(key, value);
    }

    /**
     * The file is sent under fileName, with the content type its extension gives.
     */
    public void addFile(String key, String fileName, File file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        binaryParts.put(key, new BinaryPart(new NamedFile(file, fileName),
                contentType != null ? contentType : "application/octet-stream"));
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Map<String, BinaryPart> getBinaryParts() {
        return binaryParts;
    }

    /**
     * The fields as a URL query without the "?", e.g. "a=x+y&b=1".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        return sb.toString();
    }

    public static class BinaryPart {
        public final File data;
        public final String contentType;

        BinaryPart(File data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /**
     * The file on disk, named for the upload as the caller asked.
     */
    private static class NamedFile extends File {
        private final String name;

        NamedFile(File file, String name) {
            super(file.getPath());
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
