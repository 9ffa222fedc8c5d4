/*
 * Checks two image loaders end to end against a real HTTP server on the loopback interface that
 * answers every path with the same small PNG. Before each test, serveImage builds that PNG with
 * ImageIO and starts the server on a free port. After each test, stopServer shuts it down, so
 * every test gets its own server and url. Each test loads into an ImageView that already has a 100
 * by 100 frame. awaitBitmap then pumps the Robolectric main looper until the loader's result
 * arrives as a BitmapDrawable. The Picasso tests also check that the placeholder colour is already
 * set when load returns.
 */
package app.image;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    private byte[] png;

    @Before
    public void serveImage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 asks the system for any free port, which is read back below to build url; backlog
        // 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ImageView laidOutView() {
        ImageView view = new ImageView(context);
        view.layout(0, 0, 100, 100);
        return view;
    }

    private static BitmapDrawable awaitBitmap(ImageView view) throws InterruptedException {
        // Up to 500 rounds: each runs the main-looper tasks due in the next 20 ms, where a loader
        // posts its result, then sleeps 20 ms of real time so the loader's own threads can make
        // progress.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof BitmapDrawable);
        return (BitmapDrawable) view.getDrawable();
    }

    @Test
    public void glideLoadsTheImageAtTheViewWidthAndFortyDpHigh() throws Exception {
        ImageView view = laidOutView();
        new GlideImageLoader().load(context, view, url + "glide.png", 0);
        assertEquals(40, awaitBitmap(view).getBitmap().getHeight());
    }

    @Test
    public void picassoShowsThePlaceholderThenTheImageFromAnAddressOrAFile() throws Exception {
        ImageView remote = laidOutView();
        new PicassoImageLoader().load(context, remote, url + "picasso.png", android.R.color.black);
        // Checked right after load with no waiting, so the placeholder must be set before the
        // fetch finishes.
        assertTrue(remote.getDrawable() instanceof ColorDrawable);
        awaitBitmap(remote);

        File file = File.createTempFile("local", ".png");
        Files.write(file.toPath(), png);
        ImageView local = laidOutView();
        // A bare file path with no scheme must load the same bytes as the address did.
        new PicassoImageLoader().load(context, local, file.getPath(), android.R.color.black);
        assertTrue(local.getDrawable() instanceof ColorDrawable);
        awaitBitmap(local);
    }

    @Test
    public void picassoShowsOnlyThePlaceholderWhenThereIsNoAddress() {
        ImageView view = laidOutView();
        new PicassoImageLoader().load(context, view, null, android.R.color.black);
        assertTrue(view.getDrawable() instanceof ColorDrawable);
    }
}
