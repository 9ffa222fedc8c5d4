/*
 * Builds HTTP requests through the Networking library on top of one shared OkHttpClient with
 * 60-second timeouts. request and getHttpClient create that client on first use, and
 * initHttpClient also passes it to Networking.initialize, so it is set up before request reaches
 * buildRequest. buildRequest picks a builder from the method code and copies each header. It sends
 * the fields as GET parameters, as multipart parts and parameters, or as a query-string body plus
 * parameters, then attaches the callback. isNetworkConnected is a separate check of the active
 * network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import builders.BodyRequestBuilder;
import builders.GetRequestBuilder;
import builders.MultipartRequestBuilder;
import callbacks.RequestCallback;
import networking.Networking;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import requests.HttpRequest;
import requests.RequestHeaders;
import requests.RequestParams;

public class NetworkUtils {

    /**
     * Shared by every request; replaced each time initHttpClient runs.
     */
    protected static OkHttpClient httpClient;

    /**
     * Method codes are 0 GET, 1 multipart POST, 2 PUT, 3 DELETE and 4 PATCH. Any other code
     * returns null without setting the callback. Null fields become an empty RequestParams, and
     * null headers add none.
     */
    private static HttpRequest buildRequest(String url, RequestHeaders headers
            , RequestParams fields
            , final int method, RequestCallback callback) {
        // Shared by the PUT, DELETE and PATCH branches, which all use a BodyRequestBuilder.
        BodyRequestBuilder req;
        HttpRequest call;
        if (null == fields) fields = new RequestParams();

        switch (method) {
            case 0:
                GetRequestBuilder builder = Networking.get().setUrl(url);
                if (null != headers) {
                    for (Map.Entry<String, String> i : headers.asMap().entrySet())
                        builder.addHeader(i.getKey(), i.getValue());
                }

                // GET passes only the text fields through addParameters; binary parts in fields
                // are not sent.
                call = builder.addParameters(fields.getFields()).build();
                break;

            case 1:
                MultipartRequestBuilder multipart = Networking.post();
                if (null != headers) {
                    for (Map.Entry<String, String> i : headers.asMap().entrySet())
                        multipart.addHeader(i.getKey(), i.getValue());
                }

                // Each binary part is added under its map key with its own data and content type,
                // before the URL and the text fields are set.
                if (fields.getBinaryParts().size() > 0) {
                    Iterator<Map.Entry<String, RequestParams.BinaryPart>> it = fields.getBinaryParts().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, RequestParams.BinaryPart> entry = it.next();
                        RequestParams.BinaryPart bin = entry.getValue();
                        multipart.addMultipartPart(entry.getKey(), bin.data, bin.contentType);
                    }
                }
                multipart.setUrl(url);
                Map<String, String> field_data = fields.getFields();
                if (field_data.size() > 0)
                    multipart.addMultipartParameters(field_data);

                call = multipart.build();
                break;

            case 2:
                req = Networking.put().setUrl(url);
                if (null != headers) {
                    for (Map.Entry<String, String> i : headers.asMap().entrySet())
                        req.addHeader(i.getKey(), i.getValue());
                }
                // The body is the text from buildQueryString with no media type, and the same
                // fields also go through addParameters. Example: {a: "x y"} gives the body
                // "?a=x+y&".
                call = req.setBody(RequestBody.create(null, buildQueryString(fields.getFields()))).addParameters(fields.getFields()).build();
                break;

            case 3:
                req = Networking.delete().setUrl(url);
                if (null != headers) {
                    for (Map.Entry<String, String> i : headers.asMap().entrySet())
                        req.addHeader(i.getKey(), i.getValue());
                }
                call = req.setBody(RequestBody.create(null, buildQueryString(fields.getFields()))).addParameters(fields.getFields()).build();
                break;

            case 4:
                req = Networking.patch().setUrl(url);
                if (null != headers) {
                    for (Map.Entry<String, String> i : headers.asMap().entrySet())
                        req.addHeader(i.getKey(), i.getValue());
                }
                call = req.setBody(RequestBody.create(null, buildQueryString(fields.getFields()))).addParameters(fields.getFields()).build();
                break;

            default:
                // 未知的请求方式
                return null;
        }

        call.setCallback(callback);
        return call;
    }

    public static HttpRequest request(
            int method, String url, RequestHeaders headers,
            RequestParams fields, RequestCallback callback) {
        if (null == httpClient) initHttpClient();
        return buildRequest(url, headers, fields, method, callback);
    }

    /**
     * Starts with '?' and ends every pair with '&'. Keys are written as given and values are
     * URL-encoded as UTF-8, in the map's iteration order. Example: {q: "a&b"} gives "?q=a%26b&",
     * and a null or empty map gives "?". A null value makes URLEncoder throw NullPointerException,
     * which is not caught here.
     */
    protected static String buildQueryString(Map<String, String> query) {

        StringBuilder sb = new StringBuilder();
        sb.append("?");
        if (null != query) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                try {
                    sb.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    // Every Java runtime supports UTF-8, so this branch is not expected to run.
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static OkHttpClient getHttpClient() {
        if (null == httpClient) initHttpClient();
        return httpClient;
    }

    public static void initHttpClient() {
        // The call timeout bounds the whole call, while the other three bound connecting, writing
        // and reading.
        httpClient = new OkHttpClient.Builder()
                .callTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Networking.initialize(httpClient);
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only when an active network reports both isConnected and the CONNECTED state; a
            // missing service, no active network or any exception gives false.
            if (connectivityManager != null) {
                NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                if (netWorkInfo != null
                        && netWorkInfo.isConnected()
                        && netWorkInfo.getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
