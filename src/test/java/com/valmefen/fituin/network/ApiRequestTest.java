/*
 * Runs each network request family end to end under Robolectric against a shared server started
 * once per class. A request is built through its static create(...) with a Recorder as listener,
 * and the app's request queue sends it. waitFor then idles the main looper until the Recorder sees
 * a success or error callback, and await fails on any recorded error before casting the result to
 * the expected bean. Tests chain calls where a later request needs an earlier answer: auth before
 * info, device before push registration, upload before post, list and delete. Scene-level requests
 * take a proxied RenderContext that runs tasks inline and counts GL posts in glPosts.
 */
package com.valmefen.fituin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.bean.BasicDevice;
import com.valmefen.fituin.bean.BasicMember;
import com.valmefen.fituin.bean.BasicProductList;
import com.valmefen.fituin.bean.BasicStyleBookDelete;
import com.valmefen.fituin.bean.BasicStyleBookList;
import com.valmefen.fituin.bean.BasicStyleBookPost;
import com.valmefen.fituin.bean.BasicStyleBookUpload;
import com.valmefen.fituin.bean.Brand;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.fituin.bean.StyleBookDetail;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.request.DeviceRequest;
import com.valmefen.fituin.network.request.MemberAuthRequest;
import com.valmefen.fituin.network.request.MemberInfoRequest;
import com.valmefen.fituin.network.request.PushDeviceRegisterRequest;
import com.valmefen.fituin.network.request.PushStartRequest;
import com.valmefen.fituin.scene.fitting.StyleBookPostRequest;
import com.valmefen.fituin.scene.fitting.StyleBookUploadRequest;
import com.valmefen.fituin.scene.shop.ProductListScreen;
import com.valmefen.fituin.scene.stylebook.StyleBookDeleteRequest;
import com.valmefen.fituin.scene.stylebook.StyleBookListRequest;
import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Each request family, created through its create(...) and sent through the app's queue, against
 * the stand-in server; Volley delivers on the main looper, which the tests idle.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * Set anew in setUp for each test and handed out by the proxy's getContext.
     */
    private Application app;
    /**
     * Counts postToGl calls made through renderContext() proxies; JUnit builds a new instance per
     * test method, so each test starts from zero.
     */
    private int glPosts;

    /**
     * Runs once before any test in the class, so every test talks to the same server and sees data
     * left by earlier tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SharedStubServer.ensure();
    }

    @Before
    public void setUp() {
        // Requests must reach the test server: the configured API v2 URL has to begin with the
        // base in the fituin.api.base system property, and the failure message shows the actual
        // URL.
        assertTrue(AppConfig.apiV2Url, AppConfig.apiV2Url.startsWith(System.getProperty("fituin.api.base")));
        app = RuntimeEnvironment.getApplication();
        // The queue must be set up with this test's application before any create(...) call sends
        // a request.
        RequestQueueManager.init(app);
    }

    @Test
    public void memberAuthThenInfo() throws Exception {
        Prefs prefs = Prefs.getInstance(app);
        // A nanoTime suffix makes the WeChat id differ from any other test's id on the shared
        // server.
        prefs.putString("wechat_id", "wx" + System.nanoTime());
        prefs.putString("wechat_token", "token");
        prefs.putString("wechat_name", "Mina");
        prefs.putString("mem_gender", "F");
        Recorder r = new Recorder();
        MemberAuthRequest.create(app, 0, "dev-member", "Pixel", "android 15", "wechat", r);
        BasicMember auth = await(r, BasicMember.class);
        // The start callback gets the same type code, 1006, that the success callback later
        // reports.
        assertEquals(1006, r.started);
        assertEquals(1006, r.type);
        assertEquals("Mina", auth.data.MEM_NICKNAME);
        assertEquals("F", auth.data.MEM_GENDER);
        assertNotNull(auth.token);

        r = new Recorder();
        MemberInfoRequest.create(app, 0, "dev-member", "0", r);
        BasicMember info = await(r, BasicMember.class);
        assertEquals(1005, r.type);
        // Info looked up by the same device id must name the member that auth returned.
        assertEquals(auth.data.MEM_NO, info.data.MEM_NO);
    }

    @Test
    public void deviceThenPushRegisterAndStart() throws Exception {
        Recorder r = new Recorder();
        DeviceRequest.create(app, 0, "uuid-7", "20240101", r);
        BasicDevice device = await(r, BasicDevice.class);
        assertEquals(1002, r.type);
        assertTrue(device.data.DEVICE_NO > 0);
        assertEquals("20240101", device.data.LAST_UPDATE);

        r = new Recorder();
        PushDeviceRegisterRequest.create(app, 0, "uuid-7", "pk-7", r);
        BasicDevice registered = await(r, BasicDevice.class);
        assertEquals(1000, r.type);
        // Registering a push key for the same uuid must return the device number created above,
        // now carrying that key.
        assertEquals(device.data.DEVICE_NO, registered.data.DEVICE_NO);
        assertEquals("pk-7", registered.data.PUSH_KEY);

        r = new Recorder();
        PushStartRequest.create(app, 0, "pk-7", r);
        // Starting push by key alone must resolve to the same device.
        assertEquals(device.data.DEVICE_NO, await(r, BasicDevice.class).data.DEVICE_NO);
        assertEquals(1001, r.type);
    }

    @Test
    public void productListWithRefineFilters() throws Exception {
        RenderContext rc = renderContext();
        ArrayList<String> collections = new ArrayList<String>(Arrays.asList("TOP", "DRESS"));
        Recorder r = new Recorder();
        // Type code 7 comes back as r.type; only the collection filter is set and the other
        // filters are null.
        ProductListScreen.create(rc, 7, 0, null, collections, null, null, r);
        BasicProductList all = await(r, BasicProductList.class);
        assertEquals(7, r.type);
        assertTrue(glPosts > 0);
        assertFalse(all.data.PRODUCT.isEmpty());
        // TOTAL_CNT equal to the list size means every match came back in this one answer.
        assertEquals(all.data.TOTAL_CNT, all.data.PRODUCT.size());
        for (Product p : all.data.PRODUCT) {
            assertEquals("AF", p.CATE);
            assertTrue(p.SUBCATE, collections.contains(p.SUBCATE));
            // Image URLs must be rooted at the same base as the API.
            assertTrue(p.BR_PRD_NUKK_IMG[0].SRC.startsWith(System.getProperty("fituin.api.base")));
            assertNotNull(p.getPoint(0, 0));
        }

        Brand brand = all.data.BRAND.get(0);
        r = new Recorder();
        // Adds a brand filter taken from the first brand of the unfiltered answer, so the result
        // count must equal that brand's BRAND_PRD_CNT.
        ProductListScreen.create(rc, 8, 0, null, collections, new ArrayList<Long>(Collections.singletonList(brand.BRAND_NO)), null, r);
        BasicProductList one = await(r, BasicProductList.class);
        assertEquals(brand.BRAND_PRD_CNT, one.data.PRODUCT.size());
        for (Product p : one.data.PRODUCT) {
            assertEquals(brand.BRAND_NO, p.BRAND_NO);
        }
    }

    @Test
    public void styleBookUploadPostListDelete() throws Exception {
        // The stylebook requests need mem_no and mem_region_id, which signIn writes to Prefs.
        signIn();
        RenderContext rc = renderContext();
        FittingModel model = new FittingModel();
        File jpeg = new File(app.getCacheDir(), "upload_1.temp");
        FileOutputStream out = new FileOutputStream(jpeg);
        // SOI, a 48x64 SOF0 header, EOI: enough for the server to read the size
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 0, 64, 0, 48, 3, 1, 0x22, 0, 2, 0x11, 1,
                3, 0x11, 1, (byte) 0xFF, (byte) 0xD9});
        // Closed before the upload so every byte is on disk when the request reads the file.
        out.close();

        Recorder r = new Recorder();
        assertNotNull(StyleBookUploadRequest.create(rc, 0, model, jpeg.getPath(), r));
        StyleBookDetail detail = await(r, BasicStyleBookUpload.class).data;
        assertEquals(0, r.type);
        // The reported size must match the frame header written above.
        assertEquals(48, detail.WIDTH);
        assertEquals(64, detail.HEIGHT);
        assertNotNull(detail.NEEDLE);

        Product shirt = new Product();
        shirt.FT_PRD_NO = 1001;
        r = new Recorder();
        // The post uses the upload's detail; the returned image URL must contain the upload's
        // NEEDLE, tying the book to that upload.
        StyleBookPostRequest.create(rc, 1, model, detail, new ArrayList<Product>(Collections.singletonList(shirt)), r);
        StyleBook book = await(r, BasicStyleBookPost.class).data;
        assertEquals(1, r.type);
        assertEquals(1001, book.PRODUCT.get(0).FT_PRD_NO);
        assertEquals(book.PRODUCT.get(0).BRAND_NO, book.BRAND.get(0).BRAND_NO);
        assertTrue(book.SL_IMG_URL.SRC.contains(detail.NEEDLE));

        r = new Recorder();
        StyleBookListRequest.create(rc, 0, 0, model, r);
        BasicStyleBookList list = await(r, BasicStyleBookList.class);
        // A freshly signed-in member has posted exactly one book, so the list holds just that one.
        assertEquals(1, list.data.TOTAL_CNT);
        assertEquals(book.SL_SEQ, list.data.STYLEBOOK.get(0).SL_SEQ);

        r = new Recorder();
        StyleBookDeleteRequest.create(rc, 1, book, r);
        assertEquals(book.SL_SEQ, await(r, BasicStyleBookDelete.class).data.SL_SEQ);
        assertTrue(glPosts > 0);
    }

    @Test
    public void errorAnswerReachesErrorHandler() throws Exception {
        Recorder r = new Recorder();
        // No member exists for this device id; waitFor is used instead of await because await
        // would fail on the expected error.
        MemberInfoRequest.create(app, 0, "no-such-device", "0", r);
        waitFor(r);
        assertEquals(1005, r.type);
        assertNull(r.result);
        ErrData err = r.error;
        assertNotNull(err);
        // ErrData carries the HTTP status and the app's own error code separately.
        assertEquals(404, err.httpCode);
        assertEquals(301, err.errCode);
        assertEquals("no member signed in on this device", err.errString);
    }

    /**
     * Signs in by email with a unique address and stores the returned member number and region in
     * Prefs for later stylebook requests.
     */
    private void signIn() throws Exception {
        Prefs prefs = Prefs.getInstance(app);
        prefs.putString("email_id", "mina" + System.nanoTime() + "@example.com");
        Recorder r = new Recorder();
        MemberAuthRequest.create(app, 0, "dev-stylebook", "Pixel", "android 15", "email", r);
        BasicMember.Member member = await(r, BasicMember.class).data;
        prefs.putString("mem_no", member.MEM_NO);
        prefs.putString("mem_region_id", member.MEM_REGION_ID);
    }

    /** A RenderContext whose GL queue runs each task at once, counting them. */
    private RenderContext renderContext() {
        // A dynamic proxy that answers only getContext, postToGl, runOnUiThread, hashCode and
        // equals; any other method throws UnsupportedOperationException, so a request using more
        // of RenderContext fails the test.
        return (RenderContext) Proxy.newProxyInstance(RenderContext.class.getClassLoader(), new Class<?>[] {RenderContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return app;
                        case "postToGl":
                            // Counted first, then run at once on the calling thread, so GL work
                            // finishes before the call returns.
                            glPosts++;
                            ((Runnable) args[0]).run();
                            return null;
                        case "runOnUiThread":
                            ((Runnable) args[0]).run();
                            return null;
                        case "hashCode":
                            // Identity-based, so the proxy equals only itself and keeps a stable
                            // hash.
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static void waitFor(Recorder r) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep between them, about ten seconds plus idle time,
        // before the assertion below fails.
        for (int i = 0; i < 1000 && !r.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // No sleep once the answer has arrived.
            if (!r.done) {
                Thread.sleep(10);
            }
        }
        assertTrue("no answer from the stand-in server", r.done);
    }

    private static <T> T await(Recorder r, Class<T> bean) throws InterruptedException {
        waitFor(r);
        // The message is built only when an error exists, for example "404 no member signed in on
        // this device".
        assertNull(r.error == null ? null : r.error.httpCode + " " + r.error.errString, r.error);
        // cast throws ClassCastException if the result is a different bean type.
        return bean.cast(r.result);
    }

    /**
     * Records the last callback. Fields start at -1, null and false so a missing callback shows up
     * in the assertions; either result callback sets done, the start callback never does.
     */
    private static final class Recorder implements ListListener {
        /**
         * Set only by onNetworkRequestStart, so it stays -1 if the request never started.
         */
        int started = -1;
        int type = -1;
        Object result;
        ErrData error;
        boolean done;

        @Override
        public void onNetworkRequestStart(int type) {
            started = type;
        }

        @Override
        public void onNetworkRequestResultSuccess(int type, Object result) {
            this.type = type;
            this.result = result;
            done = true;
        }

        @Override
        public void onNetworkRequestResultError(int type, ErrData err) {
            this.type = type;
            error = err;
            done = true;
        }
    }
}
