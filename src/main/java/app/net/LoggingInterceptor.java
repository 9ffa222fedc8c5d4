package app.net;

import java.io.IOException;

import app.util.Logger2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The timing covers only chain.proceed, not the logging below.
        long t1 = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long t2 = System.currentTimeMillis();

        String requestBody = "";
        RequestBody body = request.body();
        if(body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            requestBody = buffer.readUtf8();
        }

        // peekBody copies at most 1024 * 1024 = 1,048,576 bytes, so the caller can still read the
        // real body. Header values and body contents may carry keys, tokens or form data, so only
        // the header names and the body sizes are logged.
        ResponseBody responseBody = response.peekBody(1024 * 1024);
        if (response.isSuccessful()) {
            Logger2.info("[--> " + request.method() + " " + response.code() + " " + request.url() + " (" + (t2 - t1) + "ms)]");
            Logger2.info("[--> headers: " + request.headers().names() + "]");
            Logger2.info("[--> body: " + requestBody.length() + " chars]");
            Logger2.info("[<-- resp: " + responseBody.contentLength() + " bytes]\n");
        } else {
            // Failed requests are logged without their headers.
            Logger2.error("[--> " + request.method() + " " + response.code() + " " + request.url() + " (" + (t2 - t1) + "ms)]");
            Logger2.error("[--> body: " + requestBody.length() + " chars]");
            Logger2.error("[<-- resp: " + responseBody.contentLength() + " bytes]\n");
        }

        return response;
    }

}
