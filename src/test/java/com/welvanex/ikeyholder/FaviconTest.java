package com.welvanex.ikeyholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welvanex.Commons.Utils;

import net.sf.image4j.codec.ico.ICOEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Favicons as the key list's rows load them: download, cache, default art and refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class FaviconTest extends AppTestBase {
    HttpServer server;
    /**
     * Requests are handled on the server's thread, so the count is atomic.
     */
    final AtomicInteger downloads = new AtomicInteger();
    Context context;

    @Before
    public void serveAnIcon() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The 16-pixel size is what getIntrinsicWidth later checks to prove the downloaded icon is
        // the one shown.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, 0xFF2E7D32);
        ByteArrayOutputStream ico = new ByteArrayOutputStream();
        ICOEncoder.write(image, ico);
        final byte[] body = ico.toByteArray();

        // Port 0 picks a free port, which the tests read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/favicon.ico", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to 500 rounds of 10 ms, so a load that never sets an image returns null.
     */
    Drawable load(iKey key) throws InterruptedException {
        ImageView view = new ImageView(context);
        iKeyICOManager.loadICO(view, key.getTitle(), key.getFaviconUrl());
        // the row has no image until the favicon or the default art is set
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    @Test
    public void iconIsDownloadedCachedAndRefreshed() throws Exception {
        iKey site = new iKey("site", "me", "pw", "http://127.0.0.1:" + server.getAddress().getPort() + "/login");
        Drawable shown = load(site);
        assertEquals(16, shown.getIntrinsicWidth());
        // A resource id of -1 means the drawable was not made from a resource, so this is the
        // downloaded icon and not the default art.
        assertEquals(-1, shadowOf(shown).getCreatedFromResId());
        assertTrue(Utils.fileExists(context, "ikhsite.ico"));

        assertEquals(16, load(site).getIntrinsicWidth());
        // The second load is served from the cache file, so the server was hit only once.
        assertEquals(1, downloads.get());

        iKeyICOManager.refresh(context, "site");
        assertFalse(Utils.fileExists(context, "ikhsite.ico"));
    }

    @Test
    public void noAddressOrAFailedOneShowsTheDefault() throws Exception {
        assertEquals("http://mail.example/favicon.ico", new iKey("mail", "me", "pw", "mail.example/inbox").getFaviconUrl());
        assertEquals(R.drawable.ikey_dft_fav, shadowOf(load(new iKey("none", "me", "pw", ""))).getCreatedFromResId());

        int closed;
        // The socket is bound and then closed, so nothing listens on that port when the favicon is
        // fetched.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Drawable shown = load(new iKey("gone", "me", "pw", "http://127.0.0.1:" + closed));
        assertEquals(R.drawable.ikey_dft_fav, shadowOf(shown).getCreatedFromResId());
        // A failed download leaves no cache file behind.
        assertFalse(Utils.fileExists(context, "ikhgone.ico"));
    }
}
